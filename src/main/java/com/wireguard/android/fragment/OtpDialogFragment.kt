package com.wireguard.android.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.wireguard.android.R

/**
 * Modal OTP input dialog.
 *
 * Collects the OTP code and fires a Fragment result via the Fragment Result API.
 * The OTP is never persisted; it lives only in the Bundle delivered to the
 * result listener.
 */
class OtpDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false // Back press and outside touches don't dismiss the dialog.
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Null root is used because the AlertDialog supplies the view's parent.
        val view = layoutInflater.inflate(R.layout.dialog_otp, null)
        val tilOtp = view.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_otp)
        val etOtp  = view.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.et_otp)

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.otp_title)
            .setView(view)
            .setPositiveButton(R.string.verify, null) // wired below in onShow to avoid auto-dismiss
            .setNegativeButton(R.string.qetra_cancel, null)
            .create()

        dialog.setOnShowListener {
            // The button exists only once the dialog is shown, and replacing its listener keeps
            // the dialog open until the code is accepted.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Whitespace-only input counts as empty, and " 123 " is delivered as "123".
                val code = etOtp.text.toString().trim()
                if (code.isEmpty()) {
                    tilOtp.error = getString(R.string.field_required)
                    return@setOnClickListener
                }
                tilOtp.error = null
                // Deliver the OTP to the parent component via the Fragment Result API.
                val result = Bundle().apply { putString(KEY_OTP, code) }
                // The result is set before dismissing. Cancel dismisses without setting any
                // result, so listeners get a result only on a successful verify.
                setFragmentResult(REQUEST_KEY, result)
                dismiss()
            }
        }
        return dialog
    }

    companion object {
        const val REQUEST_KEY = "otp_dialog"
        /** Bundle extra that carries the OTP code from [OtpDialogFragment] to the listener. */
        const val KEY_OTP     = "otp_code"
    }
}
