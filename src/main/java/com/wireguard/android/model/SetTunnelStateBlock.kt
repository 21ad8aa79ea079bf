/*
 * Changes an ObservableTunnel's state on the backend and reports the outcome. invoke resolves
 * TOGGLE against the current state and picks a config, trying manager.fetchQetraConfig first when
 * going UP. It then calls setStateOnBackend on the IO dispatcher and passes the resulting state to
 * the tunnel and to manager.saveState. Any failure is held until after that reporting and then
 * rethrown.
 */
package com.wireguard.android.model

import com.wireguard.android.backend.Tunnel
import com.wireguard.android.util.applicationScope
import com.wireguard.config.Config
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SetTunnelStateBlock(
    private val tunnel: ObservableTunnel,
    private val state: Tunnel.State,
    private val manager: TunnelManager
) {
    suspend fun invoke(scope: CoroutineScope): Tunnel.State {
        var newState = tunnel.state
        var throwable: Throwable? = null

        var usedConfig: Config? = null

        try {
            // TOGGLE example: a tunnel currently UP becomes DOWN, while any other current state
            // becomes UP.
            val effectiveState = if (state == Tunnel.State.TOGGLE) {
                if (tunnel.state == Tunnel.State.UP) Tunnel.State.DOWN else Tunnel.State.UP
            } else {
                state
            }
            val config = if (effectiveState == Tunnel.State.UP) {
                // A null from fetchQetraConfig falls back to the tunnel's own config.
                manager.fetchQetraConfig(tunnel) ?: tunnel.getConfigAsync()
            } else {
                tunnel.getConfigAsync()
            }
            usedConfig = config

            if (effectiveState == Tunnel.State.DOWN) {
                // A failed session notification must not keep the tunnel from going down.
                runCatching {
                    manager.notifyQetraSession(Tunnel.State.DOWN, config, tunnel.name)
                }
            }

            newState = withContext(Dispatchers.IO) {
                setStateOnBackend(
                    tunnel = tunnel,
                    state = effectiveState,
                    config = config
                )
            }

            if (newState == Tunnel.State.UP) {
                manager.setLastUsedTunnel(tunnel)
            }
        } catch (e: Throwable) {
            throwable = e
        }

        // This runs even when a step above threw. If the failure came before setStateOnBackend
        // returned, listeners and the saved state get the tunnel's prior state.
        tunnel.onStateChanged(newState)
        manager.saveState()

        if (throwable == null && newState == Tunnel.State.UP) {
            // Only a successful change to UP gets here, and invoke returns without waiting for
            // notifyAfterDelay.
            scope.applicationScope.launch { notifyAfterDelay(manager, usedConfig, tunnel) }
        }

        // The error is rethrown only after the state has been saved, so callers still see the
        // failure.
        throwable?.let { throw it }
        return newState
    }
}
