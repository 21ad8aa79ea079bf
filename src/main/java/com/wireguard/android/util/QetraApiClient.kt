package com.wireguard.android.util

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import java.net.Socket

/** Talks to the gateway: one command line per TCP connection. */
object QetraApiClient {
    const val GATEWAY_PORT = 7000

    /** The gateway has sent a one-time code; the screen completes [deferred] with it. */
    class OtpRequest(val deferred: CompletableDeferred<String>)

    /** Without a buffer, emit waits until each collecting screen has taken the request. */
    val otpRequestFlow = MutableSharedFlow<OtpRequest>()

    /** Blocking: sends [command] and returns the reply, read until the gateway closes. */
    fun sendTcpSession(ip: String, command: String): String = Socket(ip, GATEWAY_PORT).use { socket ->
        socket.getOutputStream().write("$command\n".toByteArray())
        socket.getInputStream().bufferedReader().readText()
    }
}
