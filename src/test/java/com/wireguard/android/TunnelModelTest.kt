/*
 * Calls TunnelManager and parseConfig directly, without the UI, and checks their results through
 * the tunnel objects and the "tunnels" preferences that MainActivity also uses. It covers a tunnel
 * with no server login, a failed config fetch, config parsing, and that each view binding finds
 * the views of its layout. No gateway listens during these tests.
 */
package com.wireguard.android

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.wireguard.android.activity.MainActivity
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.databinding.AddTunnelsBottomSheetBinding
import com.wireguard.android.databinding.DialogOtpBinding
import com.wireguard.android.databinding.DialogServerLoginBinding
import com.wireguard.android.model.ObservableTunnel
import com.wireguard.android.model.TunnelManager
import com.wireguard.android.model.parseConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ConnectException

/** The tunnel-state block's fallback and failure paths, config parsing and the view bindings. */
@RunWith(RobolectricTestRunner::class)
class TunnelModelTest {
    /**
     * The Address line carries a trailing "# assigned" comment that parsing must drop, and a blank
     * line separates the two sections.
     */
    private val configText = "[Interface]\nPrivateKey = a2V5\nAddress = 10.8.0.9/32 # assigned\n\n[Peer]\nEndpoint = 192.0.2.1:51820\n"
    private val manager get() = Application.getTunnelManager()
    private val preferences get() = RuntimeEnvironment.getApplication().getSharedPreferences("tunnels", 0)

    @Test
    fun tunnelWithoutServerLoginComesUpOnItsOwnConfig() = runBlocking {
        val tunnel = ObservableTunnel("home", parseConfig(configText), null)
        manager.tunnels.add(tunnel)
        // With a null login no gateway is contacted, so the tunnel comes up on the config it was
        // built with, and its name is saved as the last used tunnel.
        assertEquals(Tunnel.State.UP, manager.setTunnelState(tunnel, Tunnel.State.UP))
        assertEquals(Tunnel.State.UP, tunnel.state)
        assertEquals("home", preferences.getString(TunnelManager.KEY_LAST_USED_TUNNEL, null))
        // TOGGLE on a tunnel that is UP resolves to DOWN, and the running set is then saved as
        // empty.
        assertEquals(Tunnel.State.DOWN, manager.setTunnelState(tunnel, Tunnel.State.TOGGLE))
        assertEquals(emptySet<String>(), preferences.getStringSet(TunnelManager.KEY_RUNNING_TUNNELS, null))
        // A toggle follows the state it worked out from the tunnel, even when the backend differs.
        Application.getBackend().setState(tunnel, Tunnel.State.UP, tunnel.config)
        assertEquals(Tunnel.State.UP, manager.setTunnelState(tunnel, Tunnel.State.TOGGLE))
    }

    @Test
    fun failedFetchKeepsAndSavesThePriorStateThenRethrows() {
        // No gateway listens here, so the fetch for going up fails.
        val tunnel = ObservableTunnel("office", parseConfig(configText), ObservableTunnel.ServerLogin("127.0.0.1", "alice", "pw"))
        manager.tunnels.add(tunnel)
        assertThrows(ConnectException::class.java) { runBlocking { manager.setTunnelState(tunnel, Tunnel.State.UP) } }
        // After the failure the tunnel keeps its prior DOWN state, the running set is saved as
        // empty, and no last used tunnel is written.
        assertEquals(Tunnel.State.DOWN, tunnel.state)
        assertEquals(emptySet<String>(), preferences.getStringSet(TunnelManager.KEY_RUNNING_TUNNELS, null))
        assertEquals(null, preferences.getString(TunnelManager.KEY_LAST_USED_TUNNEL, null))
    }

    @Test
    fun parseConfigReadsSectionsAndRefusesOtherText() {
        val config = parseConfig(configText)
        assertEquals("10.8.0.9/32", config.address)
        assertEquals("192.0.2.1:51820", config.endpoint)
        // Each case throws IllegalArgumentException: text with no [Interface] section, a line that
        // is neither a section nor a key/value pair, and a gateway error reply, which is read as a
        // non-config line because no section has been opened.
        assertThrows(IllegalArgumentException::class.java) { parseConfig("[Peer]\nEndpoint = 192.0.2.1:51820") }
        assertThrows(IllegalArgumentException::class.java) { parseConfig("[Interface]\nnot a pair") }
        assertThrows(IllegalArgumentException::class.java) { parseConfig("ERROR wrong one-time code") }
    }

    @Test
    fun bindingsFindEveryViewInTheirLayouts() {
        val inflater = LayoutInflater.from(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val sheet = AddTunnelsBottomSheetBinding.inflate(inflater)
        // Each assertion checks that a binding field is the same view object that sits inside its
        // parent in the inflated layout.
        assertSame(sheet.root, sheet.createFromServer.parent as ConstraintLayout)
        val otp = DialogOtpBinding.inflate(inflater)
        assertSame(otp.etOtp, otp.tilOtp.editText)
        val login = DialogServerLoginBinding.inflate(inflater)
        assertSame(login.etPassword, login.tilPassword.editText)
        assertSame(login.etDescription, login.tilDescription.editText)
    }
}
