/*
 * Routes the socket server's reply to a charge request back to the activity according to the shape
 * of the body. An EmptyClass body goes to handleSuccessResponse. A JSONObject body carrying both
 * message and status is decoded as a RemoteError for handleErrorResponse, and any other JSONObject
 * is decoded as EmptyClass for handleItemResponse. A parse failure falls back to
 * handlePaymentResult, and a body of any other type goes to handlePaymentRetryResult. A socket
 * error clears the waiting flag and becomes a networking RemoteError, whose status decides what is
 * shown.
 */
package com.valtedor.app.common.activities.chargeAccount

import android.app.Activity
import android.util.Log
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.valtedor.app.common.R
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.utils.Adapters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The amount and payment token pass unchanged into every follow-up call and dialog listener, so
 * any later step gets the same charge details.
 */
class ChargeAccountResponseHandler(
    val activity: ChargeAccountActivity,
    val amount: Double,
    val paymentToken: String,
) : (RemoteResponse<Any, SocketClientError>) -> Unit {

    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        if (result is RemoteResponse.Success) {
            // Order matters here. EmptyClass is tested before JSONObject, and only JSONObject
            // bodies are parsed. Anything else, such as a String, goes to the retry handler.
            when (result.body is EmptyClass) {
                true -> {
                    // Each activity call is launched on Dispatchers.Main, so it runs on the UI
                    // thread whichever thread delivered the reply. The GlobalScope jobs are not
                    // cancelled if the activity finishes first.
                    GlobalScope.launch(Dispatchers.Main) {
                        handleSuccessResponse(activity, amount, paymentToken, result)
                    }
                }
                false -> {
                    when (result.body is JSONObject) {
                        true -> {
                            try {
                                // The body is rebuilt from its text, and the key check below then
                                // picks the model. For example, an object with keys message and
                                // status becomes a RemoteError, while one with only an id key is
                                // decoded as EmptyClass.
                                val jsonBody = JSONObject(result.body.toString())
                                when (jsonBody.has("message") && jsonBody.has("status")) {
                                    true -> {
                                        val jsonString = jsonBody.toString()
                                        // fromJson may return null, and that null is passed to
                                        // handleErrorResponse unchanged.
                                        val body = Adapters.moshi.adapter(RemoteError::class.java).fromJson(jsonString)

                                        GlobalScope.launch(Dispatchers.Main) {
                                            handleErrorResponse(activity, amount, paymentToken, body)
                                        }
                                    }
                                    false -> {
                                        val jsonString = jsonBody.toString()
                                        val body = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(jsonString)

                                        GlobalScope.launch(Dispatchers.Main) {
                                            handleItemResponse(activity, amount, paymentToken, body)
                                        }
                                    }
                                }
                            }
                            catch (e: Exception) {
                                // Any parse or decode failure in the block above ends here and is
                                // reported through handlePaymentResult.
                                Log.e("Failed to decode object", e.message!!)
                                GlobalScope.launch(Dispatchers.Main) {
                                    activity.handlePaymentResult(amount, paymentToken)
                                }
                            }
                        }
                        false -> {
                            GlobalScope.launch(Dispatchers.Main) {
                                activity.handlePaymentRetryResult(amount, paymentToken)
                            }
                        }
                    }
                }
            }
        }
        else if (result is RemoteResponse.Error) {
            // Any socket failure is reported as a networking error
            val remoteResponse = RemoteResponse.createError<EmptyClass, _>(RemoteError(ErrorStatus.Networking))
            // The waiting flag is cleared before any alert or dialog, so the activity leaves its
            // waiting state whatever the error's status.
            activity.binding.waitingForPayment = false
            when (remoteResponse) {
                is RemoteResponse.Error -> {
                    when (remoteResponse.error.status) {
                        ErrorStatus.PINCodeRequired -> {
                            MaterialAlertDialogBuilder(activity)
                                .setTitle(activity.getString(R.string.message_pin_required_title))
                                .setMessage(activity.getString(R.string.message_pin_required_message))
                                .setView(R.layout.dialog_input)
                                .setPositiveButton(
                                    R.string.alert_ok,
                                    ChargeAccountPinDialogListener(activity, amount, paymentToken)
                                )
                                .show()
                        }
                        ErrorStatus.OTPCodeRequired -> {
                            MaterialAlertDialogBuilder(activity)
                                .setTitle(activity.getString(R.string.message_otp_required_title))
                                .setMessage(activity.getString(R.string.message_otp_required_message))
                                .setView(R.layout.dialog_input)
                                .setPositiveButton(
                                    R.string.alert_ok,
                                    ChargeAccountErrorMessageDialogListener(
                                        activity,
                                        remoteResponse,
                                        amount,
                                        paymentToken
                                    )
                                )
                                .show()
                        }
                        else -> {
                            // Statuses other than the PIN and OTP ones, including the networking
                            // status built above, are shown through the error's own showAlert.
                            remoteResponse.error.showAlert(activity)
                        }
                    }
                }
                is RemoteResponse.Success -> {
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            }
        }
    }
}
