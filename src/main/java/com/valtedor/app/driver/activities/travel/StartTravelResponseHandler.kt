/*
 * Turns the server's reply to a start-travel request into an update of TravelActivity. A Request
 * body becomes the activity's travel and the page is redrawn. Failures are wrapped as RemoteError
 * values whose alert is shown on the activity. Success bodies are accepted either as a decoded
 * Request or as a JSONObject, which is decoded with the shared Moshi adapters. UI work for success
 * bodies is posted to the main dispatcher, while a transport error is handled on the calling
 * thread.
 */
package com.valtedor.app.driver.activities.travel

import android.content.Context
import android.util.Log

import com.valtedor.app.common.models.Request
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
 * The class implements the function type, so an instance can be passed wherever a (RemoteResponse)
 * -> Unit listener is expected, and invoke runs on each delivered response.
 */
class StartTravelResponseHandler(
    private val activity: TravelActivity
) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        when (result) {
            is RemoteResponse.Success -> {
                val successResponse = result.body
                // An already-typed Request is rewrapped with RemoteError as its error type, so it
                // goes through the same Success/Error handling as the decoded paths.
                if (successResponse is Request) {
                    GlobalScope.launch(Dispatchers.Main) {
                        when (val response = RemoteResponse.createSuccess<_, RemoteError>(successResponse)) {
                            is RemoteResponse.Success -> {
                                activity.travel = response.body
                                activity.refreshPage()
                            }

                            is RemoteResponse.Error -> {
                                response.error.showAlert(activity)
                            }
                        }
                    }
                    // Returning here stops the fall-through to the FailedEncoding alert at the end
                    // of this Success branch.
                    return
                }


                if (successResponse is JSONObject) {
                    try {
                        // Rebuilds the object from its text, so both the key checks and Moshi read
                        // one serialized form.
                        val json = JSONObject(successResponse.toString())
                        // A payload carrying both "message" and "status" is a server error, anything else a Request
                        if (json.has("message") && json.has("status")) {
                            // The error payload is decoded into RemoteError and wrapped with
                            // Request as the success type, so it is routed to the alert branch.
                            val adapter = Adapters.moshi.adapter(RemoteError::class.java)
                            val error = adapter.fromJson(json.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                // If Moshi returns null, the !! throws, and the catch below
                                // reports it as FailedEncoding.
                                when (val response = RemoteResponse.createError<Request, _>(error!!)) {
                                    is RemoteResponse.Success -> {
                                        activity.travel = response.body
                                        activity.refreshPage()
                                    }

                                    is RemoteResponse.Error -> {
                                        response.error.showAlert(activity)
                                    }
                                }
                            }
                        } else {
                            // Any object lacking either key, for example one that carries only
                            // "status", is decoded as a Request.
                            val adapter = Adapters.moshi.adapter(Request::class.java)
                            val socketBookingResponse = adapter.fromJson(json.toString())

                            GlobalScope.launch(Dispatchers.Main) {
                                // A null decode result throws here as well and lands in the same
                                // FailedEncoding catch.
                                when (val response = RemoteResponse.createSuccess<_, RemoteError>(socketBookingResponse!!)) {
                                    is RemoteResponse.Success -> {
                                        activity.travel = response.body
                                        activity.refreshPage()
                                    }

                                    is RemoteResponse.Error -> {
                                        response.error.showAlert(activity)
                                    }
                                }
                            }
                        }

                        // Skips the generic FailedEncoding alert that follows the JSON branch,
                        // since the outcome has already been posted.
                        return
                    } catch (e: Exception) {
                        // Any parse or decode exception, including one from a null adapter result,
                        // ends here and is shown to the user as FailedEncoding.
                        Log.e("Failed to decode object", e.message!!)

                        GlobalScope.launch(Dispatchers.Main) {
                            when (val response =
                                RemoteResponse.createError<Request, _>(RemoteError(ErrorStatus.FailedEncoding))) {
                                is RemoteResponse.Success -> {
                                    activity.travel = response.body
                                    activity.refreshPage()
                                }

                                is RemoteResponse.Error -> {
                                    response.error.showAlert(activity)
                                }
                            }
                        }

                        return
                    }
                }

                // Reached for a body that is neither a Request nor a JSONObject, for example a
                // String, which is shown as a FailedEncoding alert.
                GlobalScope.launch(Dispatchers.Main) {
                    when (val response =
                        RemoteResponse.createError<Request, _>(RemoteError(ErrorStatus.FailedEncoding))) {
                        is RemoteResponse.Success -> {
                            activity.travel = response.body
                            activity.refreshPage()
                        }

                        is RemoteResponse.Error -> {
                            response.error.showAlert(activity)
                        }
                    }
                }
            }

            is RemoteResponse.Error -> {
                // The SocketClientError carried by the result is not inspected, so every transport
                // failure is shown as the same Networking alert. Unlike the Success paths, this
                // runs without switching to the main dispatcher.
                when (val response = RemoteResponse.createError<Request, _>(RemoteError(ErrorStatus.Networking))) {
                    is RemoteResponse.Success -> {
                        activity.travel = response.body
                        activity.refreshPage()
                    }

                    is RemoteResponse.Error -> {
                        response.error.showAlert(activity)
                    }
                }
            }
        }
    }
}
