package com.wireguard.android.model

import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config

/** A tunnel in the list; [login] is the server login it was created from, if any. */
class ObservableTunnel(
    override val name: String,
    internal var config: Config,
    internal val login: ServerLogin?
) : Tunnel {
    class ServerLogin(val server: String, val username: String, val password: String)

    var state = Tunnel.State.DOWN
        private set

    suspend fun getConfigAsync(): Config = config

    fun onStateChanged(state: Tunnel.State) {
        this.state = state
    }
}
