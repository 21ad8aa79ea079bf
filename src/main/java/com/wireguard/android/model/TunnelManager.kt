package com.wireguard.android.model

import android.content.SharedPreferences
import com.wireguard.android.Application
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.util.QetraApiClient
import com.wireguard.android.util.qetraSendLogout
import com.wireguard.config.Config
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

class TunnelManager(private val preferences: SharedPreferences) {
    val tunnels = ArrayList<ObservableTunnel>()

    /** Fetches the config from the server, then adds a tunnel named after [description]. */
    suspend fun create(description: String, server: String, username: String, password: String): ObservableTunnel {
        val login = ObservableTunnel.ServerLogin(server, username, password)
        return ObservableTunnel(description, fetchConfig(login), login).also { tunnels.add(it) }
    }

    suspend fun setTunnelState(tunnel: ObservableTunnel, state: Tunnel.State): Tunnel.State =
        SetTunnelStateBlock(tunnel, state, this).invoke(Application.getCoroutineScope())

    /** Null for a tunnel with no server login; else a fresh config, which becomes the tunnel's own. */
    suspend fun fetchQetraConfig(tunnel: ObservableTunnel): Config? {
        val login = tunnel.login ?: return null
        return fetchConfig(login).also { tunnel.config = it }
    }

    /** Reports the session to the gateway the tunnel named [name] was created from. */
    suspend fun notifyQetraSession(state: Tunnel.State, config: Config, name: String) {
        val gateway = tunnels.find { it.name == name }?.login?.server ?: return
        val assignedIp = config.address?.substringBefore('/') ?: return
        val remoteIp = config.endpoint?.substringBeforeLast(':') ?: return
        withContext(Dispatchers.IO) {
            if (state == Tunnel.State.UP) {
                QetraApiClient.sendTcpSession(gateway, "vpn vpn_client --login --type=qetra --ipaddr=$assignedIp --remote=$remoteIp")
            } else {
                qetraSendLogout(gateway, assignedIp, remoteIp).getOrThrow()
            }
        }
    }

    fun setLastUsedTunnel(tunnel: ObservableTunnel) {
        preferences.edit().putString(KEY_LAST_USED_TUNNEL, tunnel.name).apply()
    }

    fun saveState() {
        val running = tunnels.filter { it.state == Tunnel.State.UP }.map { it.name }.toSet()
        preferences.edit().putStringSet(KEY_RUNNING_TUNNELS, running).apply()
    }

    /** A session with the login; when the gateway answers OTP, a second one with the code. */
    private suspend fun fetchConfig(login: ObservableTunnel.ServerLogin): Config {
        var reply = getConfigSession(login, null)
        if (reply.trim() == "OTP") {
            val request = QetraApiClient.OtpRequest(CompletableDeferred())
            emitOtpRequest(request)
            reply = getConfigSession(login, awaitOtpCode(request.deferred))
        }
        if (reply.startsWith("ERROR")) throw IOException(reply.trim())
        return parseConfig(reply)
    }

    /** The password goes last: the gateway reads it to the end of the line, spaces included. */
    private suspend fun getConfigSession(login: ObservableTunnel.ServerLogin, otp: String?) = withContext(Dispatchers.IO) {
        val otpArgument = if (otp == null) "" else " --otp=$otp"
        QetraApiClient.sendTcpSession(
            login.server,
            "vpn vpn_client --getconfig --type=qetra --username=${login.username}$otpArgument --password=${login.password}"
        )
    }

    companion object {
        const val KEY_LAST_USED_TUNNEL = "last_used_tunnel"
        const val KEY_RUNNING_TUNNELS = "running_tunnels"
    }
}
