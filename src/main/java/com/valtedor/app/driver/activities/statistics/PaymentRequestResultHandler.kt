/*
 * Turns the server's reply to a payment request into an alert on the statistics screen. A success
 * body that is an EmptyClass, or a JSON object without both a message and a status, shows the
 * "payment request sent" info. A JSON object with both keys is decoded as a RemoteError and shown.
 * Decode failures and any other body type show a FailedEncoding error. Each UI step is launched on
 * the main dispatcher through GlobalScope, so the alerts run on the main thread whichever thread
 * calls invoke.
 */
package com.valtedor.app.driver.activities.statistics

import android.util.Log
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.common.utils.AlerterHelper
import com.valtedor.app.driver.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class PaymentRequestResultHandler(private val activity: StatisticsActivity) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        if (result is RemoteResponse.Success) {
            val body = result.body

            if (body is EmptyClass) {
                GlobalScope.launch(Dispatchers.Main) {
                    onPaymentRequestEmptyBody(result)
                }

                return
            } else if (body is JSONObject) {
                try {
                    // Re-parses the object from its text, so any parse failure here or in the
                    // Moshi decoding below is caught and reported as a decode failure.
                    val objJson = JSONObject(body.toString())

                    // A body carrying both a message and a status is an error payload
                    if (objJson.has("message") && objJson.has("status")) {
                        // Moshi can return null here; onRemoteErrorBody then falls back to a
                        // FailedEncoding error.
                        val parsedBody = Adapters.moshi.adapter(RemoteError::class.java).fromJson(objJson.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            onRemoteErrorBody(parsedBody)
                        }
                    } else {
                        // The decoded value is passed on but not read by onEmptyClassBody, so this
                        // decode only decides whether the success alert or the catch path runs.
                        val parsedBody = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(objJson.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            onEmptyClassBody(parsedBody)
                        }
                    }
                } catch (ex: Exception) {
                    Log.e("Failed to decode object", ex.message!!)
                    GlobalScope.launch(Dispatchers.Main) {
                        onDecodeFailed()
                    }
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    onUnknownBody()
                }
            }
        } else if (result is RemoteResponse.Error) {
            // A failed result does not pass its own error on: a Networking RemoteError is wrapped
            // by createError, and the alert depends on which RemoteResponse kind that call
            // returns.
            val response = RemoteResponse.createError<Any, _>(RemoteError(ErrorStatus.Networking))
            if (response is RemoteResponse.Success) {
                AlerterHelper.showInfo(activity, activity.getString(R.string.message_payment_request_sent))
            } else if (response is RemoteResponse.Error) {
                response.error.showAlert(activity)
            }
        }
    }

    /**
     * The casts hold because this is only launched from the branch that has already checked for a
     * Success with an EmptyClass body.
     */
    private fun onPaymentRequestEmptyBody(result: RemoteResponse<Any, SocketClientError>) = onEmptyClassBody((result as RemoteResponse.Success).body as EmptyClass)

    private fun onEmptyClassBody(body: EmptyClass?) {
        AlerterHelper.showInfo(activity, activity.getString(R.string.message_payment_request_sent))
    }

    /**
     * A null error, for example from a Moshi decode that yields null, is shown as FailedEncoding.
     */
    private fun onRemoteErrorBody(error: RemoteError?) {
        (error ?: RemoteError(ErrorStatus.FailedEncoding)).showAlert(activity)
    }

    private fun onDecodeFailed() = onRemoteErrorBody(RemoteError(ErrorStatus.FailedEncoding))

    private fun onUnknownBody() = onRemoteErrorBody(RemoteError(ErrorStatus.FailedEncoding))
}
