/*
 * Callback that receives the reply to a connection-switch request, sorts it by result type and
 * body shape, then updates the toggle. A reply counts as success when it is a Success whose body
 * is EmptyClass, or a JSONObject missing either "message" or "status". On success with the toggle
 * checked, a LocationUpdate built from the stored token and CommonUtils.currentLocation is sent
 * through HTTPNetworkDispatcher with an empty callback. A JSONObject carrying both keys, any other
 * body type, a decoding exception or an Error result instead wraps a RemoteError. Each branch sets
 * isEnabled back to true.
 */
package com.valtedor.app.driver.activities.main

import android.util.Log
import androidx.appcompat.widget.AppCompatToggleButton
import com.valtedor.app.common.networking.http.interfaces.HTTPNetworkDispatcher
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.common.utils.CommonUtils
import com.valtedor.app.driver.networking.http.LocationUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Handles the server reply after the driver toggles the connection switch:
// re-enables the switch, sends a location update when connected, or reverts the switch on error.
class SwitchConnectionResponseHandler(private val activity: MainActivity, private val switchConnection: AppCompatToggleButton): (RemoteResponse<Any, SocketClientError>)->Unit {
    /**
     * Only the Success and Error subtypes are matched; any other RemoteResponse variant makes this
     * call do nothing.
     */
    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        if (result is RemoteResponse.Success) {
            if(result.body is EmptyClass) {
                // View changes are made inside a Dispatchers.Main coroutine so they run on
                // Android's main thread, whatever thread invokes this callback.
                GlobalScope.launch(Dispatchers.Main) {
                    val response = RemoteResponse.createSuccess<_, RemoteError>(result.body as EmptyClass)
                    switchConnection.isEnabled = true
                    if (response is RemoteResponse.Success) {
                        if (switchConnection.isChecked){
                            // The position is pushed only when the toggle is checked after the
                            // change; false is passed as the third argument, and the dispatch
                            // callback ignores the server's answer.
                            val locationUpdateRequest = LocationUpdate(activity.preferences.token!!, CommonUtils.currentLocation!!, false)
                            HTTPNetworkDispatcher.instance.dispatch(locationUpdateRequest.path, locationUpdateRequest.params, { })
                        }
                    } else if (response is RemoteResponse.Error) {
                        // Revert the switch
                        switchConnection.isChecked = !switchConnection.isChecked
                    }
                }
            } else if(result.body is JSONObject) {
                try {
                    // The body is rebuilt from its string form into a new JSONObject; a string
                    // that fails to parse throws into the catch below.
                    val jsonObject = JSONObject(result.body.toString())
                    // A body holding both keys is read as a server error, e.g.
                    // {"status":…,"message":…} becomes a RemoteError; a body missing either key is
                    // decoded as EmptyClass and treated as success.
                    if(jsonObject.has("message")&&jsonObject.has("status")){
                        val error = Adapters.moshi.adapter(RemoteError::class.java).fromJson(jsonObject.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            val response = RemoteResponse.createError<Any, _>(error!!)
                            switchConnection.isEnabled = true
                            if (response is RemoteResponse.Success) {
                                if (switchConnection.isChecked){
                                    val locationUpdateRequest = LocationUpdate(activity.preferences.token!!, CommonUtils.currentLocation!!, false)
                                    HTTPNetworkDispatcher.instance.dispatch(locationUpdateRequest.path, locationUpdateRequest.params, { })
                                }
                            } else if (response is RemoteResponse.Error) {
                                // An error response flips isChecked back, so the toggle returns to
                                // the state it had before the user pressed it.
                                switchConnection.isChecked = !switchConnection.isChecked
                            }
                        }
                    } else {
                        // The same JSON text goes through the EmptyClass adapter, so extra fields
                        // in a success body do not change the outcome.
                        val body = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(jsonObject.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            val response = RemoteResponse.createSuccess<_, RemoteError>(body!!)
                            switchConnection.isEnabled = true
                            if (response is RemoteResponse.Success) {
                                if (switchConnection.isChecked){
                                    val locationUpdateRequest = LocationUpdate(activity.preferences.token!!, CommonUtils.currentLocation!!, false)
                                    HTTPNetworkDispatcher.instance.dispatch(locationUpdateRequest.path, locationUpdateRequest.params, { })
                                }
                            } else if (response is RemoteResponse.Error) {
                                switchConnection.isChecked = !switchConnection.isChecked
                            }
                        }
                    }
                } catch (exception: Exception) {
                    // Any exception from parsing or either Moshi adapter, such as a JSONException,
                    // ends in ErrorStatus.FailedEncoding and a reverted switch.
                    Log.e("Failed to decode object", exception.message!!)
                    GlobalScope.launch(Dispatchers.Main) {
                        val response = RemoteResponse.createError<Any, _>(RemoteError(ErrorStatus.FailedEncoding))
                        switchConnection.isEnabled = true
                        if (response is RemoteResponse.Success) {
                            if (switchConnection.isChecked){
                                val locationUpdateRequest = LocationUpdate(activity.preferences.token!!, CommonUtils.currentLocation!!, false)
                                HTTPNetworkDispatcher.instance.dispatch(locationUpdateRequest.path, locationUpdateRequest.params, { })
                            }
                        } else if (response is RemoteResponse.Error) {
                            switchConnection.isChecked = !switchConnection.isChecked
                        }
                    }
                }
            } else {
                // A Success body that is neither EmptyClass nor JSONObject, a String for example,
                // is also reported as FailedEncoding.
                GlobalScope.launch(Dispatchers.Main) {
                    val response = RemoteResponse.createError<Any, _>(RemoteError(ErrorStatus.FailedEncoding))
                    switchConnection.isEnabled = true
                    if (response is RemoteResponse.Success) {
                        if (switchConnection.isChecked){
                            val locationUpdateRequest = LocationUpdate(activity.preferences.token!!, CommonUtils.currentLocation!!, false)
                            HTTPNetworkDispatcher.instance.dispatch(locationUpdateRequest.path, locationUpdateRequest.params, { })
                        }
                    } else if (response is RemoteResponse.Error) {
                        switchConnection.isChecked = !switchConnection.isChecked
                    }
                }
            }
        } else if (result is RemoteResponse.Error) {
            // A failed request maps to ErrorStatus.Networking whatever SocketClientError it
            // carried; this branch sets the switch directly on the invoking thread instead of
            // launching a Main coroutine.
            val response = RemoteResponse.createError<Any, _>(RemoteError(ErrorStatus.Networking))
            switchConnection.isEnabled = true
            if (response is RemoteResponse.Success) {
                if (switchConnection.isChecked){
                    val locationUpdateRequest = LocationUpdate(activity.preferences.token!!, CommonUtils.currentLocation!!, false)
                    HTTPNetworkDispatcher.instance.dispatch(locationUpdateRequest.path, locationUpdateRequest.params, { })
                }
            } else if (response is RemoteResponse.Error) {
                switchConnection.isChecked = !switchConnection.isChecked
            }
        }
    }
}
