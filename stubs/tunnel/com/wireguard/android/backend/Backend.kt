// Plain stand-in for the device's VPN service that the tunnel library drives: it only keeps which
// tunnels are up, so the app's code runs without a VPN device.
package com.wireguard.android.backend

import com.wireguard.config.Config

class Backend {
    private val running = HashSet<Tunnel>()

    /** Brings [tunnel] to [state], resolving TOGGLE against what is up, and returns that state. */
    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config): Tunnel.State = synchronized(running) {
        val target = if (state == Tunnel.State.TOGGLE) {
            if (tunnel in running) Tunnel.State.DOWN else Tunnel.State.UP
        } else {
            state
        }
        if (target == Tunnel.State.UP) running.add(tunnel) else running.remove(tunnel)
        target
    }
}
