/*
 * Sets the tunnel's state on the application backend with the given config and returns the state
 * the backend reports.
 */
package com.wireguard.android.model

import com.wireguard.android.Application
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config

internal suspend fun setStateOnBackend(
    tunnel: ObservableTunnel,
    state: Tunnel.State,
    config: Config
): Tunnel.State = Application.getBackend().setState(tunnel, state, config)
