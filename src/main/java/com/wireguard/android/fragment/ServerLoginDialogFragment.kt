/*
 * A non-cancelable dialog collects a description, server, username and password, optionally
 * prefilled, and returns them through the Fragment Result API. newInstance packs the prefill
 * values and a request key into the arguments. onCreateDialog inflates the form, fills the fields
 * and replaces the save handler with one that validates before publishing. Results go out under
 * the caller's request key, so only a listener registered with that key receives the four values;
 * cancel closes the dialog without any result.
 */
package com.wireguard.android.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.wireguard.android.R

class ServerLoginDialogFragment : DialogFragment() {

    private var tilDescription: TextInputLayout? = null
    private var tilServer: TextInputLayout? = null
    private var tilUsername: TextInputLayout? = null
    private var tilPassword: TextInputLayout? = null
    private var etDescription: TextInputEditText? = null
    private var etServer: TextInputEditText? = null
    private var etUsername: TextInputEditText? = null
    private var etPassword: TextInputEditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps no longer close the dialog, so only the two buttons can
        // end it.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = layoutInflater.inflate(R.layout.dialog_server_login, null)

        tilDescription = dialogView.findViewById(R.id.til_description)
        tilServer = dialogView.findViewById(R.id.til_server)
        tilUsername = dialogView.findViewById(R.id.til_username)
        tilPassword = dialogView.findViewById(R.id.til_password)
        etDescription = dialogView.findViewById(R.id.et_description)
        etServer = dialogView.findViewById(R.id.et_server)
        etUsername = dialogView.findViewById(R.id.et_username)
        etPassword = dialogView.findViewById(R.id.et_password)

        // Only arguments that were supplied overwrite text; missing keys leave their field empty.
        arguments?.getString(ARG_DESCRIPTION)?.let { etDescription?.setText(it) }
        arguments?.getString(ARG_SERVER_IP)?.let { etServer?.setText(it) }
        arguments?.getString(ARG_USERNAME)?.let { etUsername?.setText(it) }
        arguments?.getString(ARG_PASSWORD)?.let { etPassword?.setText(it) }

        // For example, newInstance(requestKey = CONNECT_REQUEST_KEY) publishes under
        // "server_connect", while a fragment with no arguments falls back to "server_login".
        val requestKey = arguments?.getString(ARG_REQUEST_KEY) ?: REQUEST_KEY

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.create_from_server)
            .setView(dialogView)
            .setPositiveButton(R.string.qetra_save, null)
            .setNegativeButton(R.string.qetra_cancel, null)
            .create()

        // Override positive button click to prevent auto-dismiss on validation failure
        dialog.setOnShowListener {
            // getButton returns the button only once the dialog is shown, hence this listener;
            // setting our own click listener also stops AlertDialog from dismissing automatically
            // on save.
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                val description = etDescription?.text.toString().trim()
                val server = etServer?.text.toString().trim()
                val username = etUsername?.text.toString().trim()
                // The password is not trimmed, so surrounding spaces are kept and a spaces-only
                // password passes validation, unlike the other fields.
                val password = etPassword?.text.toString()

                // Validate all fields, clearing errors on valid ones
                tilDescription?.error = if (description.isEmpty()) getString(R.string.field_required) else null
                // Each field is re-evaluated on every click, so an error shown earlier disappears
                // once that field is filled.
                tilServer?.error = if (server.isEmpty()) getString(R.string.field_required) else null
                tilUsername?.error = if (username.isEmpty()) getString(R.string.field_required) else null
                tilPassword?.error = if (password.isEmpty()) getString(R.string.field_required) else null

                // Only dismiss if all fields are valid
                if (description.isNotEmpty() && server.isNotEmpty() && username.isNotEmpty() && password.isNotEmpty()) {
                    val result = Bundle().apply {
                        putString(KEY_DESCRIPTION, description)
                        putString(KEY_SERVER, server)
                        putString(KEY_USERNAME, username)
                        putString(KEY_PASSWORD, password)
                    }
                    // The result is set before dismiss, and its keys are the public KEY_ constants
                    // a listener reads back.
                    setFragmentResult(requestKey, result)
                    dismiss()
                }
            }
        }

        return dialog
    }

    companion object {
        const val REQUEST_KEY = "server_login"
        /**
         * Not referenced in this class; callers can pass it as requestKey to receive results under
         * a separate listener.
         */
        const val CONNECT_REQUEST_KEY = "server_connect"
        const val KEY_DESCRIPTION = "description"
        const val KEY_SERVER = "server"
        const val KEY_USERNAME = "username"
        const val KEY_PASSWORD = "password"
        /**
         * These share string values with the KEY_ constants, but they live in the arguments bundle
         * rather than the result bundle, so they never collide.
         */
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_SERVER_IP = "server_ip"
        private const val ARG_USERNAME = "username"
        private const val ARG_PASSWORD = "password"
        private const val ARG_REQUEST_KEY = "request_key"

        /**
         * The request key is always stored; null prefill values are skipped, leaving the matching
         * field blank.
         */
        fun newInstance(
            description: String? = null,
            serverIp: String? = null,
            username: String? = null,
            password: String? = null,
            requestKey: String = REQUEST_KEY
        ): ServerLoginDialogFragment {
            return ServerLoginDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_REQUEST_KEY, requestKey)
                    description?.let { putString(ARG_DESCRIPTION, it) }
                    serverIp?.let { putString(ARG_SERVER_IP, it) }
                    username?.let { putString(ARG_USERNAME, it) }
                    password?.let { putString(ARG_PASSWORD, it) }
                }
            }
        }
    }
}
