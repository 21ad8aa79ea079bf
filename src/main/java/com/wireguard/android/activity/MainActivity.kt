/*
 * Builds the screen in code: a vertical list with one switch per tunnel, then an add button. The
 * button opens a bottom sheet, which opens the server login dialog, whose fragment result goes to
 * TunnelManager.create before the list is rebuilt. While the activity is started, every
 * one-time-code request from QetraApiClient.otpRequestFlow is kept in otpRequest and shown in an
 * OtpDialogFragment, whose result completes that request's deferred so the waiting config fetch
 * can go on. Failures from creating a tunnel or switching it are shown as a toast.
 */
package com.wireguard.android.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.wireguard.android.Application
import com.wireguard.android.R
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.databinding.AddTunnelsBottomSheetBinding
import com.wireguard.android.fragment.OtpDialogFragment
import com.wireguard.android.fragment.ServerLoginDialogFragment
import com.wireguard.android.model.ObservableTunnel
import com.wireguard.android.util.QetraApiClient
import kotlinx.coroutines.launch

/** The tunnel list, a switch per tunnel, and an add button that creates a tunnel from a server login. */
class MainActivity : AppCompatActivity() {
    /**
     * A getter, so each use reads the manager from Application afresh rather than holding it from
     * construction.
     */
    private val manager get() = Application.getTunnelManager()
    private lateinit var tunnelList: LinearLayout
    /**
     * Only the most recent request is kept, and the OTP dialog's result is delivered to it.
     */
    private var otpRequest: QetraApiClient.OtpRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tunnelList = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val addButton = MaterialButton(this).apply {
            setText(R.string.add_tunnel)
            setOnClickListener { showAddSheet() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(tunnelList)
            addView(addButton)
        })
        showTunnels()

        supportFragmentManager.setFragmentResultListener(ServerLoginDialogFragment.REQUEST_KEY, this) { _, result ->
            createTunnel(result)
        }
        supportFragmentManager.setFragmentResultListener(OtpDialogFragment.REQUEST_KEY, this) { _, result ->
            otpRequest?.deferred?.complete(result.getString(OtpDialogFragment.KEY_OTP)!!)
        }
        // Collection runs only while the activity is at least started, so the dialog is shown to a
        // visible screen.
        lifecycleScope.launchWhenStarted {
            QetraApiClient.otpRequestFlow.collect {
                otpRequest = it
                OtpDialogFragment().show(supportFragmentManager, null)
            }
        }
    }

    private fun showAddSheet() {
        val sheet = BottomSheetDialog(this)
        val binding = AddTunnelsBottomSheetBinding.inflate(layoutInflater)
        binding.createFromServer.setOnClickListener {
            sheet.dismiss()
            ServerLoginDialogFragment.newInstance().show(supportFragmentManager, null)
        }
        sheet.setContentView(binding.root)
        sheet.show()
    }

    /**
     * A failed fetch throws before anything is added; for example, a refused password surfaces as
     * a toast reading "ERROR wrong username or password" and the list stays as it was.
     */
    private fun createTunnel(result: Bundle) = lifecycleScope.launch {
        try {
            manager.create(
                result.getString(ServerLoginDialogFragment.KEY_DESCRIPTION)!!,
                result.getString(ServerLoginDialogFragment.KEY_SERVER)!!,
                result.getString(ServerLoginDialogFragment.KEY_USERNAME)!!,
                result.getString(ServerLoginDialogFragment.KEY_PASSWORD)!!
            )
            showTunnels()
        } catch (e: Exception) {
            showError(e)
        }
    }

    private fun showTunnels() {
        // The list is rebuilt from scratch, so the old switches must go first or each tunnel would
        // appear twice.
        tunnelList.removeAllViews()
        for (tunnel in manager.tunnels) {
            tunnelList.addView(SwitchMaterial(this).apply {
                text = tunnel.name
                isChecked = tunnel.state == Tunnel.State.UP
                // The click arrives after the switch has flipped itself, so isChecked here is the
                // state the user asked for.
                setOnClickListener { setTunnelState(this, tunnel) }
            })
        }
    }

    private fun setTunnelState(switch: SwitchMaterial, tunnel: ObservableTunnel) = lifecycleScope.launch {
        try {
            manager.setTunnelState(tunnel, if (switch.isChecked) Tunnel.State.UP else Tunnel.State.DOWN)
        } catch (e: Exception) {
            showError(e)
        }
        // Runs after success and after failure alike, so the switch ends up matching the tunnel's
        // actual state; for example, a failed bring-up leaves the tunnel DOWN and the switch goes
        // back off.
        switch.isChecked = tunnel.state == Tunnel.State.UP
    }

    private fun showError(e: Exception) {
        // An exception with no message falls back to toString, which at least names its class.
        Toast.makeText(this, e.message ?: e.toString(), Toast.LENGTH_LONG).show()
    }
}
