/*
 * Turns a charge response into the activity's next step. It first clears the waiting flag, then
 * branches on the response. A success ends the activity with RESULT_OK. PINCodeRequired and
 * OTPCodeRequired open an input dialog whose OK listener calls chargeAccount again with the same
 * amount and token. Any other error shows its own alert.
 */
package com.valtedor.app.common.activities.chargeAccount

import android.app.Activity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.valtedor.app.common.R
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse

suspend fun ChargeAccountActivity.handlePaymentResult(amount: Double, paymentToken: String) {
    // The response is always a FailedEncoding error at this point.
    val result = RemoteResponse.createError<EmptyClass, _>(RemoteError(ErrorStatus.FailedEncoding))
    // The flag is cleared before branching so every outcome leaves the waiting state, including
    // the dialogs, which do nothing until OK is tapped.
    binding.waitingForPayment = false

    if (result is RemoteResponse.Success) {
        // The result code is set before finish() so the calling screen receives it.
        setResult(Activity.RESULT_OK)
        finish()
    } else if (result is RemoteResponse.Error) {
        when (result.error.status) {
            ErrorStatus.PINCodeRequired -> {
                // The PIN listener is given only the amount and token, not the response, so its
                // retry sends a pinCode and no error message.
                MaterialAlertDialogBuilder(this@handlePaymentResult)
                    .setTitle(getString(R.string.message_pin_required_title))
                    .setMessage(getString(R.string.message_pin_required_message))
                    .setView(R.layout.dialog_input)
                    .setPositiveButton(
                        R.string.alert_ok,
                        ChargeAccountPinDialogListener(
                            this@handlePaymentResult,
                            amount,
                            paymentToken
                        )
                    ).show()
            }
            // The response is passed on here because the OTP listener casts it to Error and
            // forwards its message to chargeAccount.
            ErrorStatus.OTPCodeRequired -> {
                MaterialAlertDialogBuilder(this@handlePaymentResult)
                    .setTitle(getString(R.string.message_otp_required_title))
                    .setMessage(getString(R.string.message_otp_required_message))
                    .setView(R.layout.dialog_input)
                    .setPositiveButton(
                        R.string.alert_ok,
                        ChargeAccountErrorMessageDialogListener(
                            this@handlePaymentResult,
                            result,
                            amount,
                            paymentToken
                        )
                    ).show()
            }
            else -> {
                // Statuses other than the two that need user input end here, and the error shows
                // its own alert.
                result.error.showAlert(this@handlePaymentResult)
            }
        }
    }
}
