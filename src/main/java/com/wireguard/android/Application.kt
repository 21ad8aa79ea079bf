/*
 * Creates one Backend, one app-wide coroutine scope and, in onCreate, the TunnelManager over the
 * private "tunnels" preferences, and exposes all three through static getters that fail with
 * UninitializedPropertyAccessException if called before onCreate has stored the instance.
 */
package com.wireguard.android

import android.content.Context
import com.wireguard.android.backend.Backend
import com.wireguard.android.model.TunnelManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class Application : android.app.Application() {
    private val backend = Backend()
    /**
     * The SupervisorJob keeps one failed child from cancelling the others, and Main.immediate runs
     * work at once when the caller is already on the main thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private lateinit var tunnelManager: TunnelManager

    override fun onCreate() {
        super.onCreate()
        instance = this
        tunnelManager = TunnelManager(getSharedPreferences("tunnels", Context.MODE_PRIVATE))
    }

    companion object {
        private lateinit var instance: Application

        fun getBackend() = instance.backend

        fun getCoroutineScope() = instance.coroutineScope

        fun getTunnelManager() = instance.tunnelManager
    }
}
