/*
 * Drives MainActivity under Robolectric as a user would, against a Gateway from the qetra package
 * listening on the loopback address at QetraApiClient.GATEWAY_PORT. The gateway prints each
 * one-time code and each login or logout notice to gatewayLog, and the tests read the codes from
 * there to answer the OTP dialog. Network calls run on IO threads while results come back on the
 * main looper, so waitUntil alternates between idling that looper and sleeping. Each test shares
 * state with the app through the Application singleton and the "tunnels" preferences.
 */
package com.wireguard.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.wireguard.android.activity.MainActivity
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.fragment.OtpDialogFragment
import com.wireguard.android.fragment.ServerLoginDialogFragment
import com.wireguard.android.model.TunnelManager
import com.wireguard.android.model.awaitOtpCode
import com.wireguard.android.model.emitOtpRequest
import com.wireguard.android.util.QetraApiClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qetra.Gateway
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/** The jobs as a user runs them from MainActivity, against the gateway stand-in on this machine. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Written through an autoflushing PrintStream, so every printed line is visible to toString at
     * once.
     */
    private val gatewayLog = ByteArrayOutputStream()
    /**
     * Set only by openLoginDialog; tests that never log in leave it unset.
     */
    private lateinit var gateway: Gateway
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Closing the server socket ends Gateway.run's loop and frees the port for the next test.
        if (::gateway.isInitialized) gateway.close()
    }

    /**
     * The content view's first child is the layout MainActivity set: child 0 holds the tunnel
     * switches and child 1 is the add button.
     */
    private val root get() = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
    private val rows get() = root.getChildAt(0) as ViewGroup

    /**
     * Idling the main looper runs posted work such as coroutine resumptions; the short sleep
     * leaves time for IO threads. The check fails with "timed out" after 10 seconds.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * Waits until a fragment of type T has a showing dialog, then takes the most recently added
     * one, so a second OTP dialog is found rather than an earlier one. The cast assumes the
     * fragment builds an AlertDialog.
     */
    private inline fun <reified T : DialogFragment> dialog(): AlertDialog {
        waitUntil { activity.supportFragmentManager.fragments.any { it is T && it.dialog?.isShowing == true } }
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().last().dialog as AlertDialog
    }

    private fun AlertDialog.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)

    private fun AlertDialog.error(id: Int) = findViewById<TextInputLayout>(id)!!.error

    private fun AlertDialog.save() = getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /** Starts the gateway too: only the tests that log in need it. */
    private fun openLoginDialog(): AlertDialog {
        // The user's password ends in a space. Gateway compares everything after " --password="
        // exactly, so that space decides whether a login passes.
        gateway = Gateway(QetraApiClient.GATEWAY_PORT, PrintStream(gatewayLog, true), "alice:open sesame ")
        // A daemon thread, so a gateway that is never closed cannot keep the test JVM running.
        Thread(gateway).apply { isDaemon = true }.start()
        (root.getChildAt(1) as Button).performClick()
        // The latest dialog is the bottom sheet that the add button just opened.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.create_from_server)!!.performClick()
        return dialog<ServerLoginDialogFragment>()
    }

    private fun login(dialog: AlertDialog, password: String) {
        dialog.type(R.id.et_description, "Office")
        dialog.type(R.id.et_server, "127.0.0.1")
        dialog.type(R.id.et_username, "alice")
        dialog.type(R.id.et_password, password)
        dialog.save()
    }

    private fun answerOtp() {
        val otp = dialog<OtpDialogFragment>()
        // Gateway logs "code for <user>: <six digits>" and each new request replaces the stored
        // code, so only the newest code in the log is valid.
        val code = Regex("code for alice: (\\d+)").findAll(gatewayLog.toString()).last().groupValues[1]
        otp.type(R.id.et_otp, code)
        otp.save()
    }

    @Test
    fun startShowsEmptyListAndAddButton() {
        assertEquals(0, rows.childCount)
        assertEquals(activity.getString(R.string.add_tunnel), (root.getChildAt(1) as Button).text.toString())
    }

    @Test
    fun createFromServerAsksForTheCodeAndAddsTheTunnel() {
        // With only a description filled in, saving flags the empty server field, leaves the
        // description field clear and keeps the dialog open.
        val login = openLoginDialog()
        login.type(R.id.et_description, "Office")
        login.save()
        assertEquals(activity.getString(R.string.field_required), login.error(R.id.til_server).toString())
        assertNull(login.error(R.id.til_description))
        assertTrue(login.isShowing)

        login(login, "open sesame ")
        answerOtp()
        waitUntil { rows.childCount == 1 }
        assertEquals("Office", (rows.getChildAt(0) as SwitchMaterial).text.toString())
    }

    @Test
    fun refusedPasswordShowsTheGatewayErrorAndAddsNothing() {
        // Without its trailing space the password does not match, so the gateway's ERROR reply
        // comes back as the exception message and no tunnel is added.
        login(openLoginDialog(), "open sesame")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("ERROR wrong username or password", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows.childCount)
    }

    @Test
    fun switchBringsTheTunnelUpAndDown() {
        login(openLoginDialog(), "open sesame ")
        answerOtp()
        waitUntil { rows.childCount == 1 }
        val switch = rows.getChildAt(0) as SwitchMaterial
        val tunnel = Application.getTunnelManager().tunnels.single()
        val preferences = activity.getSharedPreferences("tunnels", 0)

        switch.performClick()
        answerOtp() // the fresh config for going up needs a code too
        waitUntil { tunnel.state == Tunnel.State.UP }
        assertTrue(switch.isChecked)
        assertEquals("Office", preferences.getString(TunnelManager.KEY_LAST_USED_TUNNEL, null))
        assertEquals(setOf("Office"), preferences.getStringSet(TunnelManager.KEY_RUNNING_TUNNELS, null))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        waitUntil { "login 10.8.0.2 remote 127.0.0.1" in gatewayLog.toString() }

        switch.performClick()
        waitUntil { tunnel.state == Tunnel.State.DOWN }
        // Not waited for separately: the logout notice is expected to be logged by the time the
        // state reads DOWN.
        assertTrue("logout 10.8.0.2 remote 127.0.0.1" in gatewayLog.toString())
        assertEquals(false, switch.isChecked)
        // Saving the running set after going down writes an empty set, not a missing key.
        assertEquals(emptySet<String>(), preferences.getStringSet(TunnelManager.KEY_RUNNING_TUNNELS, null))
    }

    @Test
    fun otpRequestShowsTheDialogAndResumesWithTheTrimmedCode() {
        val request = QetraApiClient.OtpRequest(CompletableDeferred())
        var code: String? = null
        // Emits a request directly, with no gateway, to test the dialog on its own.
        Application.getCoroutineScope().launch {
            emitOtpRequest(request)
            code = awaitOtpCode(request.deferred)
        }
        val otp = dialog<OtpDialogFragment>()
        // An empty code is refused with field_required and the dialog stays open.
        otp.save()
        assertEquals(activity.getString(R.string.field_required), otp.error(R.id.til_otp).toString())
        assertTrue(otp.isShowing)
        otp.type(R.id.et_otp, " 123456 ")
        otp.save()
        waitUntil { code != null }
        // The spaces typed around the code are gone by the time it reaches the awaiting coroutine.
        assertEquals("123456", code)
    }

    @Test
    fun loginDialogPrefillsAndPostsToTheGivenKeyAndCancelPostsNothing() {
        val results = ArrayList<String?>()
        // MainActivity listens only on REQUEST_KEY, so a result posted to CONNECT_REQUEST_KEY
        // reaches this listener alone and creates no tunnel.
        activity.supportFragmentManager.setFragmentResultListener(ServerLoginDialogFragment.CONNECT_REQUEST_KEY, activity) { _, result ->
            results.add(result.getString(ServerLoginDialogFragment.KEY_PASSWORD))
        }
        ServerLoginDialogFragment.newInstance(requestKey = ServerLoginDialogFragment.CONNECT_REQUEST_KEY)
            .show(activity.supportFragmentManager, null)
        dialog<ServerLoginDialogFragment>().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { activity.supportFragmentManager.fragments.none { it is ServerLoginDialogFragment } }
        // Cancel posts no result, so the listener never runs.
        assertEquals(0, results.size)

        ServerLoginDialogFragment.newInstance("Office", "127.0.0.1", "alice", " pass word ", ServerLoginDialogFragment.CONNECT_REQUEST_KEY)
            .show(activity.supportFragmentManager, null)
        dialog<ServerLoginDialogFragment>().save()
        waitUntil { results.isNotEmpty() }
        // The prefilled password comes back with its leading and trailing spaces kept.
        assertEquals(listOf(" pass word "), results)
        assertEquals(0, Application.getTunnelManager().tunnels.size)
    }
}
