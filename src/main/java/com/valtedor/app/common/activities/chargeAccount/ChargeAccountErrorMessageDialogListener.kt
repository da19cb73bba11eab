/*
 * Handles the OK tap on the one-time-code dialog by sending the same charge again with the typed
 * code and the message from the error that asked for it. The activity, response, amount and
 * payment token are captured when the dialog is built, so the retry repeats that exact charge.
 */
package com.valtedor.app.common.activities.chargeAccount

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.valtedor.app.common.R
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse

internal class ChargeAccountErrorMessageDialogListener(
    private val activity: ChargeAccountActivity,
    private val result: RemoteResponse<Any, RemoteError>,
    private val amount: Double,
    private val paymentToken: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The field is looked up on the shown dialog, not inflated here, so it must be the view
        // set by setView(R.layout.dialog_input); if it is missing, the !! below throws.
        val editText = (dialog as AlertDialog).findViewById<TextInputEditText>(R.id.text1)
        activity.chargeAccount(
            amount = amount,
            paymentToken = paymentToken,
            OTPCode = editText!!.text.toString().toIntOrNull(),
            errorMessage = (result as RemoteResponse.Error<Any, RemoteError>).error.message
        )
    }
}
