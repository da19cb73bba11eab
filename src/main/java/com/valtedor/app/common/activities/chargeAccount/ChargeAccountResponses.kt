/*
 * Turns the result of a charge request into the activity's next step: closing with an OK result,
 * asking for a PIN or one-time code and resending the charge, or showing the error. Three entry
 * points each build a RemoteResponse from a different input (a success body, a remote error or a
 * received item) and then run the same branching on it. Every path clears the activity's
 * waitingForPayment flag first. Retries go back through activity.chargeAccount with the amount and
 * payment token kept from the current call.
 */
package com.valtedor.app.common.activities.chargeAccount

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.valtedor.app.common.R
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError

/**
 * The body must be an EmptyClass. Any other type makes the cast throw ClassCastException before
 * the waiting flag is cleared.
 */
fun handleSuccessResponse(activity: ChargeAccountActivity, amount: Double, paymentToken: String, successResponse: RemoteResponse.Success<Any, SocketClientError>) {
    val response = RemoteResponse.createSuccess<_, RemoteError>(successResponse.body as EmptyClass)
    // Cleared before branching so the waiting state ends in every branch, including those that
    // open a dialog and wait for more input.
    activity.binding.waitingForPayment = false
    when (response) {
        is RemoteResponse.Success -> {
            // The result is set before finish so the calling screen receives RESULT_OK when this
            // activity closes.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
        is RemoteResponse.Error -> {
            when (response.error.status) {
                ErrorStatus.PINCodeRequired -> {
                    // The dialog body is inflated from dialog_input. Its text1 field is looked up
                    // only when OK is tapped, after show() has built the view.
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.getString(R.string.message_pin_required_title))
                        .setMessage(activity.getString(R.string.message_pin_required_message))
                        .setView(R.layout.dialog_input)
                        .setPositiveButton(R.string.alert_ok) { dialog: DialogInterface, which: Int ->
                            val textField = (dialog as AlertDialog).findViewById<TextInputEditText>(R.id.text1)
                            // Retries the same amount and token with the entered PIN as the third
                            // argument. Empty text sends no PIN, and the server asks for it again.
                            activity.chargeAccount(amount, paymentToken, textField!!.text.toString().toIntOrNull())
                        }.show()
                }
                ErrorStatus.OTPCodeRequired -> {
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.getString(R.string.message_otp_required_title))
                        .setMessage(activity.getString(R.string.message_otp_required_message))
                        .setView(R.layout.dialog_input)
                        .setPositiveButton(R.string.alert_ok) { dialog: DialogInterface, which: Int ->
                            val textField = (dialog as AlertDialog).findViewById<TextInputEditText>(R.id.text1)
                            // For a one-time code the PIN slot is null, the parsed code goes
                            // fourth and the error's message is passed as the fifth argument.
                            // Input "0042" parses to 42, so leading zeros are lost, while "12a" or
                            // a number beyond Int range becomes null.
                            activity.chargeAccount(amount, paymentToken, null, textField!!.text.toString().toIntOrNull(), response.error.message)
                        }.show()
                }
                else -> {
                    // Every other status is shown through the error's own alert. No result is set
                    // and finish is not called, so the activity stays open.
                    response.error.showAlert(activity)
                }
            }
        }
    }
}

/**
 * errorResponse must not be null. A null value throws NullPointerException at the !! below, before
 * waitingForPayment changes.
 */
fun handleErrorResponse(activity: ChargeAccountActivity, amount: Double, paymentToken: String, errorResponse: RemoteError?) {
    val response = RemoteResponse.createError<EmptyClass, _>(errorResponse!!)
    activity.binding.waitingForPayment = false
    when (response) {
        is RemoteResponse.Success -> {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
        is RemoteResponse.Error -> {
            // This is the same status routing as in handleSuccessResponse. Only PINCodeRequired
            // and OTPCodeRequired prompt for input and resend the charge.
            when (response.error.status) {
                ErrorStatus.PINCodeRequired -> {
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.getString(R.string.message_pin_required_title))
                        .setMessage(activity.getString(R.string.message_pin_required_message))
                        .setView(R.layout.dialog_input)
                        .setPositiveButton(R.string.alert_ok) { dialog: DialogInterface, which: Int ->
                            val textField = (dialog as AlertDialog).findViewById<TextInputEditText>(R.id.text1)
                            // Typing "1234" resends with PIN 1234. Closing the dialog without
                            // tapping OK sends nothing, and waitingForPayment stays false.
                            activity.chargeAccount(amount, paymentToken, textField!!.text.toString().toIntOrNull())
                        }.show()
                }
                ErrorStatus.OTPCodeRequired -> {
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.getString(R.string.message_otp_required_title))
                        .setMessage(activity.getString(R.string.message_otp_required_message))
                        .setView(R.layout.dialog_input)
                        .setPositiveButton(R.string.alert_ok) { dialog: DialogInterface, which: Int ->
                            val textField = (dialog as AlertDialog).findViewById<TextInputEditText>(R.id.text1)
                            // The lambda captures response, so the message sent on retry is the
                            // one from this error, read when OK is tapped.
                            activity.chargeAccount(amount, paymentToken, null, textField!!.text.toString().toIntOrNull(), response.error.message)
                        }.show()
                }
                else -> {
                    response.error.showAlert(activity)
                }
            }
        }
    }
}

/**
 * item must not be null. Any non-null value is wrapped whatever its type, unlike
 * handleSuccessResponse, which requires an EmptyClass body.
 */
fun handleItemResponse(activity: ChargeAccountActivity, amount: Double, paymentToken: String, item: Any?) {
    val response = RemoteResponse.createSuccess<_, RemoteError>(item!!)
    activity.binding.waitingForPayment = false
    when (response) {
        is RemoteResponse.Success -> {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
        is RemoteResponse.Error -> {
            when (response.error.status) {
                ErrorStatus.PINCodeRequired -> {
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.getString(R.string.message_pin_required_title))
                        .setMessage(activity.getString(R.string.message_pin_required_message))
                        .setView(R.layout.dialog_input)
                        .setPositiveButton(R.string.alert_ok) { dialog: DialogInterface, which: Int ->
                            val textField = (dialog as AlertDialog).findViewById<TextInputEditText>(R.id.text1)
                            activity.chargeAccount(amount, paymentToken, textField!!.text.toString().toIntOrNull())
                        }.show()
                }
                ErrorStatus.OTPCodeRequired -> {
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(activity.getString(R.string.message_otp_required_title))
                        .setMessage(activity.getString(R.string.message_otp_required_message))
                        .setView(R.layout.dialog_input)
                        .setPositiveButton(R.string.alert_ok) { dialog: DialogInterface, which: Int ->
                            val textField = (dialog as AlertDialog).findViewById<TextInputEditText>(R.id.text1)
                            // As in the other handlers, the PIN is null here and only the one-time
                            // code and the error message go with the retry.
                            activity.chargeAccount(amount, paymentToken, null, textField!!.text.toString().toIntOrNull(), response.error.message)
                        }.show()
                }
                else -> {
                    // waitingForPayment was already set false above, so it stays false while this
                    // alert is shown.
                    response.error.showAlert(activity)
                }
            }
        }
    }
}
