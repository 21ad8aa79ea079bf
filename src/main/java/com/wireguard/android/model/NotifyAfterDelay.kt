package com.wireguard.android.model

import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config

import kotlinx.coroutines.delay

/**
 * Reports the session as up, with the config the tunnel came up on, once 1.5 seconds have passed.
 */
internal suspend fun notifyAfterDelay(
    manager: TunnelManager,
    usedConfig: Config?,
    tunnel: ObservableTunnel
) {
    delay(1_500)
    // Failures while reporting the session are ignored.
    runCatching {
        manager.notifyQetraSession(Tunnel.State.UP, usedConfig!!, tunnel.name)
    }
}
