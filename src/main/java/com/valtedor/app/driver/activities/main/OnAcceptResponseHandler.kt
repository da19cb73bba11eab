/*
 * Routes a socket reply to the matching MainActivity entry point for opening travel. A Request
 * body is forwarded as is. A JSONObject body is parsed and decoded with Moshi: as a RemoteError
 * when it has both message and status keys, and as a Request otherwise. Decoding failures and
 * unexpected body types each get their own fallback. Every openTravel call runs in a coroutine
 * launched on Dispatchers.Main, whereas a socket Error becomes a Networking RemoteError whose
 * alert is shown on the activity.
 */
package com.valtedor.app.driver.activities.main

import android.content.Intent
import android.util.Log
import com.valtedor.app.common.models.Request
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

class OnAcceptResponseHandler(private val activity: MainActivity) :
    (RemoteResponse<Any, SocketClientError>) -> Unit {

    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        when (result) {
            is RemoteResponse.Success -> when (result.body) {
                is Request -> GlobalScope.launch(Dispatchers.Main) {
                    activity.openTravelFromResponse(RemoteResponse.Success(result.body))
                }
                is JSONObject -> try {
                    // Builds a new JSONObject from the body's text form, so the checks and
                    // decoding below work on that parsed object. Malformed text throws into the
                    // catch.
                    val current = JSONObject(result.body.toString())
                    when {
                        // A body carrying both "message" and "status" is an error payload
                        current.has("message") && current.has("status") -> {
                            val error = Adapters.moshi.adapter(RemoteError::class.java)
                                .fromJson(current.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                activity.openTravelFromError(error!!)
                            }
                        }
                        else -> {
                            // Any JSON that lacks either key is decoded as a Request with the
                            // shared Moshi adapters. A shape that Moshi cannot map throws into the
                            // catch below.
                            val request = Adapters.moshi.adapter(Request::class.java)
                                .fromJson(current.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                activity.openTravelFromItem(request)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Decoding failures are logged and routed to openTravelAfterFailedEncoding.
                    // The try covers only parsing and decoding, because the launched blocks run
                    // after invoke has moved on.
                    Log.e("Failed to decode object", e.message!!)
                    GlobalScope.launch(Dispatchers.Main) {
                        activity.openTravelAfterFailedEncoding()
                    }
                }
                else -> GlobalScope.launch(Dispatchers.Main) {
                    activity.openTravelAfterFailedEncodingAgain()
                }
            }
            // Any socket error is reported as a networking error
            is RemoteResponse.Error -> RemoteResponse
                .createError<Request, RemoteError>(RemoteError(ErrorStatus.Networking))
                .also { remoteResponse ->
                    when (remoteResponse) {
                        is RemoteResponse.Success -> {
                            val intent = Intent(activity, TravelActivity::class.java)
                            activity.travel = remoteResponse.body
                            activity.startActivityForResult(
                                intent,
                                14
                            )
                        }
                        is RemoteResponse.Error -> remoteResponse.error.showAlert(activity)
                    }
                }
        }
    }
}
