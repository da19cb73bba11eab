/*
 * Handles the reply to a finish-ride socket call; the class is itself a function from the
 * dispatcher's RemoteResponse to Unit, so an instance can be passed wherever that callback type is
 * expected. A FinishResult, either already decoded or decoded with Moshi from a JSONObject, leads
 * to an end-of-service alert followed by a call to afterSendingRide on the activity. A JSONObject
 * with both "message" and "status" is read as a server RemoteError. An unknown body type or a
 * decoding exception becomes FailedEncoding, and a transport failure becomes Networking. Each
 * Error response only shows an alert through showAlert, without calling afterSendingRide.
 */
package com.valtedor.app.driver.activities.travel

import android.util.Log
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.driver.R
import com.valtedor.app.driver.networking.socket.FinishResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Keeps the activity for the string lookup, the alerts and the follow-up afterSendingRide call.
 */
class CallFinishResponseHandler(private val activity: TravelActivity) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        if (result is RemoteResponse.Success) {
            // A FinishResult that is already decoded skips JSON parsing entirely.
            if (result.body is FinishResult) {
                GlobalScope.launch(Dispatchers.Main) {
                    // The coroutine already runs on the main dispatcher, yet the Success branch
                    // still goes through runOnUiThread, which on Android runs the block at once
                    // when called from the UI thread.
                    when (val response: RemoteResponse<FinishResult, RemoteError> = RemoteResponse.createSuccess(result.body as FinishResult)) {
                        is RemoteResponse.Success -> activity.runOnUiThread {
                            val title = activity.getString(R.string.alert_end_service_title)
                            // When status is true, only the title is shown; when false, the reason
                            // is appended, so title T and reason R give the text "T. R".
                            if (response.body.status) {
                                activity.displaySimpleAlert(title)
                            } else {
                                activity.displaySimpleAlert("$title. ${response.body.reason}")
                            }
                            // Runs after the alert is requested, whatever the status was, so a
                            // FinishResult with status false still proceeds through
                            // afterSendingRide.
                            activity.afterSendingRide()
                        }
                        is RemoteResponse.Error -> response.error.showAlert(activity)
                    }
                }
            } else if (result.body is JSONObject) {
                try {
                    // Re-parsing from text, and the Moshi decoding below, throw on bodies that do
                    // not fit; such exceptions land in the catch and become a FailedEncoding
                    // alert.
                    val body = JSONObject(result.body.toString())
                    // A body carrying both "message" and "status" is an error reported by the server
                    if (body.has("message") && body.has("status")) {
                        // A body is treated as a server error only when both keys are present; the
                        // decoded RemoteError then supplies the alert through showAlert.
                        val parsedRemoteError = Adapters.moshi.adapter(RemoteError::class.java).fromJson(body.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            when (val response: RemoteResponse<FinishResult, RemoteError> = RemoteResponse.createError(parsedRemoteError!!)) {
                                is RemoteResponse.Success -> activity.runOnUiThread {
                                    val title = activity.getString(R.string.alert_end_service_title)
                                    if (response.body.status) {
                                        activity.displaySimpleAlert(title)
                                    } else {
                                        activity.displaySimpleAlert("$title. ${response.body.reason}")
                                    }
                                    activity.afterSendingRide()
                                }
                                is RemoteResponse.Error -> response.error.showAlert(activity)
                            }
                        }
                    } else {
                        // Reached when either key is missing; for example, {"status": false,
                        // "reason": ...} with no "message" decodes as a FinishResult whose reason
                        // is appended to the alert title.
                        val parsedFinishResult = Adapters.moshi.adapter(FinishResult::class.java).fromJson(body.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            when (val response: RemoteResponse<FinishResult, RemoteError> = RemoteResponse.createSuccess(parsedFinishResult!!)) {
                                is RemoteResponse.Success -> activity.runOnUiThread {
                                    val title = activity.getString(R.string.alert_end_service_title)
                                    if (response.body.status) {
                                        activity.displaySimpleAlert(title)
                                    } else {
                                        activity.displaySimpleAlert("$title. ${response.body.reason}")
                                    }
                                    activity.afterSendingRide()
                                }
                                is RemoteResponse.Error -> response.error.showAlert(activity)
                            }
                        }
                    }
                    return
                } catch (e: Exception) {
                    // Logs the exception message before reporting the body as undecodable; no
                    // end-of-service alert is shown and afterSendingRide is not called on this
                    // path.
                    Log.e("Failed to decode object", e.message!!)
                    GlobalScope.launch(Dispatchers.Main) {
                        when (val response: RemoteResponse<FinishResult, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))) {
                            is RemoteResponse.Success -> activity.runOnUiThread {
                                val title = activity.getString(R.string.alert_end_service_title)
                                if (response.body.status) {
                                    activity.displaySimpleAlert(title)
                                } else {
                                    activity.displaySimpleAlert("$title. ${response.body.reason}")
                                }
                                activity.afterSendingRide()
                            }
                            is RemoteResponse.Error -> response.error.showAlert(activity)
                        }
                    }
                }
                return
            } else {
                // A body of any other type cannot be read as a FinishResult and is reported as
                // FailedEncoding.
                GlobalScope.launch(Dispatchers.Main) {
                    when (val response: RemoteResponse<FinishResult, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))) {
                        is RemoteResponse.Success -> activity.runOnUiThread {
                            val title = activity.getString(R.string.alert_end_service_title)
                            if (response.body.status) {
                                activity.displaySimpleAlert(title)
                            } else {
                                activity.displaySimpleAlert("$title. ${response.body.reason}")
                            }
                            activity.afterSendingRide()
                        }
                        is RemoteResponse.Error -> response.error.showAlert(activity)
                    }
                }
            }
        } else if (result is RemoteResponse.Error) {
            // A transport failure drops the SocketClientError and reports a generic Networking
            // error; this when runs directly on the thread the callback is invoked on, not in a
            // main-thread coroutine, and only its Success branch switches to the UI thread.
            when (val response: RemoteResponse<FinishResult, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.Networking))) {
                is RemoteResponse.Success -> activity.runOnUiThread {
                    val title = activity.getString(R.string.alert_end_service_title)
                    if (response.body.status) {
                        activity.displaySimpleAlert(title)
                    } else {
                        activity.displaySimpleAlert("$title. ${response.body.reason}")
                    }
                    activity.afterSendingRide()
                }
                is RemoteResponse.Error -> response.error.showAlert(activity)
            }
        }
    }
}
