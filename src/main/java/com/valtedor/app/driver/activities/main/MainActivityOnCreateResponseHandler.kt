/*
 * Handles the reply to the driver's current-request query made at startup. When the reply
 * succeeds, its body is sorted by type. An already decoded CurrentRequestResult is passed on
 * directly. A JSONObject is decoded with Moshi into either a RemoteError or a
 * CurrentRequestResult. Any other body is treated as unrecognised. Each outcome goes to its own
 * handler, which runs on the main dispatcher with the activity. When the reply fails, the code
 * builds a networking error and checks it before opening TravelActivity.
 */
package com.valtedor.app.driver.activities.main

import android.content.Intent
import android.util.Log
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.CurrentRequestResult
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.driver.activities.travel.TravelActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implements the function type itself, so an instance can be passed wherever a response callback
 * is expected; the activity it holds is handed to every handler.
 */
class MainActivityOnCreateResponseHandler(private val activity: MainActivity) :
    (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(response: RemoteResponse<Any, SocketClientError>) {
        when (response) {
            is RemoteResponse.Success -> {
                when (response.body) {
                    is CurrentRequestResult -> GlobalScope.launch(Dispatchers.Main) {
                        handleCurrentRequestResult(activity, response)
                    }
                    is JSONObject -> {
                        try {
                            // Parses the body's string form into a new JSONObject, so later steps
                            // work on that copy and not on the original body.
                            val jsonObject = JSONObject(response.body.toString())
                            // A body carrying both "message" and "status" is a server error
                            if (jsonObject.has("message") && jsonObject.has("status")) {
                                // The same JSON text is decoded as a RemoteError, and the result
                                // is passed to handleRemoteError as Moshi returns it.
                                val error = Adapters.moshi.adapter(RemoteError::class.java)
                                    .fromJson(jsonObject.toString())
                                GlobalScope.launch(Dispatchers.Main) {
                                    handleRemoteError(activity, error)
                                }
                            } else {
                                // Any object without both keys is decoded as a request result
                                // instead.
                                val result = Adapters.moshi.adapter(CurrentRequestResult::class.java)
                                    .fromJson(jsonObject.toString())
                                GlobalScope.launch(Dispatchers.Main) {
                                    handleDecodedRequest(activity, result)
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("Failed to decode object", e.message!!)
                            // Any exception thrown while parsing or decoding ends here, and the
                            // activity is told after the message is logged.
                            GlobalScope.launch(Dispatchers.Main) {
                                handleDecodeFailure(activity)
                            }
                        }
                    }
                    else -> {
                        // Covers bodies of any other type, for example a plain String.
                        GlobalScope.launch(Dispatchers.Main) {
                            handleUnrecognisedResponse(activity)
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                // Builds a new error response with the Networking status rather than reusing the
                // incoming error; the block below runs only if that value is a Success.
                val result = RemoteResponse.createError<Any, _>(RemoteError(ErrorStatus.Networking))
                if (result is RemoteResponse.Success) {
                    // Opens the travel screen unless the request is still waiting for review;
                    // activity.travel is set before the activity starts, and 14 is the request
                    // code its result comes back with.
                    if ((result.body as CurrentRequestResult).request.status != Request.Status.WaitingForReview) {
                        val intent = Intent(activity, TravelActivity::class.java)
                        activity.travel = (result.body as CurrentRequestResult).request
                        activity.startActivityForResult(intent, 14)
                    }
                }
            }
        }
    }
}
