/*
 * Reports the driver's arrival when the slide control is completed: it sends an Arrived socket
 * event and turns the reply into either a new travel on the activity or an error alert. The
 * dispatcher's callback sorts the reply by outcome and by body type. A body that is already a
 * Request is used as it is, and a JSONObject is decoded with Moshi into either a server error or a
 * Request. Any other body, or a decoding exception, becomes a FailedEncoding error. Work that
 * touches the activity is moved onto the main thread through GlobalScope coroutines, except in the
 * networking-error branch, which alerts on the thread the callback is called on.
 */
package com.valtedor.app.driver.activities.travel

import android.util.Log
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.driver.networking.socket.Arrived
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import ng.max.slideview.SlideView

/**
 * Holds the activity so that reply handling can replace its travel, redraw the page and show
 * alerts on it.
 */
internal class ArrivedSlideListener(private val activity: TravelActivity) : SlideView.OnSlideCompleteListener {
    override fun onSlideComplete(view: SlideView) {
        // Each completed slide builds a new Arrived request and dispatches it once; the reply is
        // only handled in the callback below.
        val request = Arrived()
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params, callback@ { result: RemoteResponse<Any, SocketClientError> ->
            if (result is RemoteResponse.Success) {
                // A body that the dispatcher already decoded as a Request is applied directly,
                // with no JSON parsing.
                if (result.body is Request) {
                    // Assigning travel and refreshing the page touch the UI, so they are moved
                    // onto the main dispatcher whatever thread the callback runs on.
                    GlobalScope.launch(Dispatchers.Main) {
                        // The reply is wrapped in a Request-typed response so that the same when,
                        // with a Success and an Error branch, serves every outcome below.
                        when (val response: RemoteResponse<Request, RemoteError> = RemoteResponse.createSuccess(result.body as Request)) {
                            is RemoteResponse.Success -> {
                                activity.travel = response.body
                                activity.refreshPage()
                            }
                            is RemoteResponse.Error -> response.error.showAlert(activity)
                        }
                    }
                } else if (result.body is JSONObject) {
                    try {
                        // Re-parsing from text, and the Moshi decoding below, throw on bodies that
                        // do not fit; such exceptions land in the catch and become a
                        // FailedEncoding alert.
                        val body = JSONObject(result.body.toString())
                        // A body carrying both "message" and "status" is an error reported by the server
                        if (body.has("message") && body.has("status")) {
                            val parsedRemoteError = Adapters.moshi.adapter(RemoteError::class.java).fromJson(body.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                when (val response: RemoteResponse<Request, RemoteError> = RemoteResponse.createError(parsedRemoteError!!)) {
                                    is RemoteResponse.Success -> {
                                        activity.travel = response.body
                                        activity.refreshPage()
                                    }
                                    is RemoteResponse.Error -> response.error.showAlert(activity)
                                }
                            }
                        } else {
                            // Reached when either key is missing; for example, a body with
                            // "status" but no "message" is decoded as a Request, not as an error.
                            val parsedRequest = Adapters.moshi.adapter(Request::class.java).fromJson(body.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                when (val response: RemoteResponse<Request, RemoteError> = RemoteResponse.createSuccess(parsedRequest!!)) {
                                    is RemoteResponse.Success -> {
                                        activity.travel = response.body
                                        activity.refreshPage()
                                    }
                                    is RemoteResponse.Error -> response.error.showAlert(activity)
                                }
                            }
                        }
                        return@callback
                    } catch (e: Exception) {
                        // Logs the exception message, then reports the reply as undecodable and
                        // leaves the current travel unchanged.
                        Log.e("Failed to decode object", e.message!!)
                        GlobalScope.launch(Dispatchers.Main) {
                            when (val response: RemoteResponse<Request, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))) {
                                is RemoteResponse.Success -> {
                                    activity.travel = response.body
                                    activity.refreshPage()
                                }
                                is RemoteResponse.Error -> response.error.showAlert(activity)
                            }
                        }
                    }
                } else {
                    // Bodies that are neither a Request nor a JSONObject, such as a plain string
                    // or a JSONArray, cannot be used and are reported as FailedEncoding.
                    GlobalScope.launch(Dispatchers.Main) {
                        when (val response: RemoteResponse<Request, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))) {
                            is RemoteResponse.Success -> {
                                activity.travel = response.body
                                activity.refreshPage()
                            }
                            is RemoteResponse.Error -> response.error.showAlert(activity)
                        }
                    }
                }
            } else if (result is RemoteResponse.Error) {
                // A transport failure drops the SocketClientError and shows a generic Networking
                // alert; this when is not wrapped in a main-thread coroutine, so it runs on the
                // thread the callback is invoked on.
                when (val response: RemoteResponse<Request, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.Networking))) {
                    is RemoteResponse.Success -> {
                        activity.travel = response.body
                        activity.refreshPage()
                    }
                    is RemoteResponse.Error -> response.error.showAlert(activity)
                }
            }
        })
    }
}
