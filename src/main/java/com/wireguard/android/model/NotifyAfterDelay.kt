package com.wireguard.android.model

import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config

import kotlinx.coroutines.delay

import kotlin.jvm.internal.Ref

/**
 * usedConfig.element is read only after the 1.5-second delay, so a value replaced during the wait
 * is reported.
 */
internal suspend fun notifyAfterDelay(
    manager: TunnelManager,
    usedConfig: Ref.ObjectRef<Config>,
    tunnel: ObservableTunnel
) {
    delay(1_500)
    // Failures while reporting the session are ignored.
    runCatching {
        manager.notifyQetraSession(Tunnel.State.UP, usedConfig.element, tunnel.name)
    }
}
