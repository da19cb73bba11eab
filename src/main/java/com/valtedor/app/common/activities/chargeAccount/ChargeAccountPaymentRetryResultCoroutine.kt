/*
 * Handles a charge response in the same way as handlePaymentResult. It clears the waiting flag,
 * then finishes with RESULT_OK on success. It asks for a PIN or a one-time code through an input
 * dialog whose OK listener calls chargeAccount again with the same amount and token. Any other
 * error shows its own alert.
 */
package com.valtedor.app.common.activities.chargeAccount

import android.app.Activity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.valtedor.app.common.R
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse

suspend fun ChargeAccountActivity.handlePaymentRetryResult(amount: Double, paymentToken: String) {
    // The response is always a FailedEncoding error at this point.
    val result = RemoteResponse.createError<EmptyClass, _>(RemoteError(ErrorStatus.FailedEncoding))
    // Cleared first so the waiting state ends whatever branch is taken below.
    binding.waitingForPayment = false

    if (result is RemoteResponse.Success) {
        // RESULT_OK must be set before finish() to reach the caller.
        setResult(Activity.RESULT_OK)
        finish()
    } else if (result is RemoteResponse.Error) {
        when (result.error.status) {
            // The PIN dialog's listener repeats the charge with only the amount, token and typed
            // PIN.
            ErrorStatus.PINCodeRequired -> {
                MaterialAlertDialogBuilder(this@handlePaymentRetryResult)
                    .setTitle(getString(R.string.message_pin_required_title))
                    .setMessage(getString(R.string.message_pin_required_message))
                    .setView(R.layout.dialog_input)
                    .setPositiveButton(
                        R.string.alert_ok,
                        ChargeAccountPinDialogListener(this@handlePaymentRetryResult, amount, paymentToken)
                    ).show()
            }
            // Only this branch hands the response to its listener, which needs it to be an Error
            // to read the message it forwards.
            ErrorStatus.OTPCodeRequired -> {
                MaterialAlertDialogBuilder(this@handlePaymentRetryResult)
                    .setTitle(getString(R.string.message_otp_required_title))
                    .setMessage(getString(R.string.message_otp_required_message))
                    .setView(R.layout.dialog_input)
                    .setPositiveButton(
                        R.string.alert_ok,
                        ChargeAccountErrorMessageDialogListener(this@handlePaymentRetryResult, result, amount, paymentToken)
                    ).show()
            }
            else -> {
                // Any status not needing a PIN or one-time code is reported through the error's
                // own alert.
                result.error.showAlert(this@handlePaymentRetryResult)
            }
        }
    }
}
