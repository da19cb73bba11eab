package com.valtedor.app.common.networking.socket.interfaces

import android.util.Log
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.valtedor.app.common.utils.Adapters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each subclass is one socket event, named after its class: com.example.GetTripRequest sends
 * "GetTripRequest", and a nested class Outer.Inner sends "Outer$Inner", because the JVM name keeps
 * the '$'. Renaming a subclass therefore renames its event.
 */
abstract class SocketRequest() {

    // The event name is the simple name of the request class
    val event: String
        get() = this::class
                .java
                .name
                .split('.')
                .last()

    /**
     * Stays null when the no-argument constructor is used and is handed to the dispatcher
     * unchanged.
     */
    var params : Array<Any>? = null

    constructor (params : Array<Any>) : this() {
        this.params = params
    }

    /**
     * Inline and reified so that T can be checked and decoded at runtime. Success and decoding
     * outcomes reach the handler on the main thread.
     */
    inline fun <reified T : Any> execute(dispatcher: NetworkDispatcher = SocketNetworkDispatcher.instance,
                                         noinline completionHandler: (RemoteResponse<T, RemoteError>) -> Unit)
    {
        dispatcher.dispatch(event, params) { response: RemoteResponse<*, SocketClientError> ->
            when (response) {
                is RemoteResponse.Success -> {
                    when {
                        // This check runs before the JSONObject check, so when T is JSONObject the
                        // raw object is passed straight through and never examined for an error
                        // payload.
                        response.body is T -> {
                            // The request has succeeded and the response matches the expected type
                            GlobalScope.launch(Dispatchers.Main) {
                                completionHandler(
                                    RemoteResponse.createSuccess(
                                        response.body as T
                                    )
                                )
                            }
                        }
                        response.body is JSONObject -> {
                            // The body is raw JSON, so it has to be decoded manually
                            try {
                                // Any JSON body that has both "message" and "status" keys takes
                                // the error path, so a T that declares both fields can never be
                                // delivered as a success.
                                val jsonObject = JSONObject(response.body.toString())

                                // An error payload is recognised by the presence of message and status fields
                                if (jsonObject.has("message") && jsonObject.has("status")) {
                                    // This was an error, so parse it as an error instead
                                    val error = Adapters.moshi.adapter(RemoteError::class.java).fromJson(jsonObject.toString())
                                    GlobalScope.launch(Dispatchers.Main) {
                                        completionHandler(RemoteResponse.createError(error!!))
                                    }
                                } else {
                                    // This wasn't an error, so decode it into the expected type
                                    val data = Adapters.moshi.adapter(T::class.java).fromJson(jsonObject.toString())
                                    GlobalScope.launch(Dispatchers.Main) {
                                        completionHandler(RemoteResponse.createSuccess(data!!))
                                    }
                                }
                            } catch(e: Exception) {
                                // Decoding the data failed
                                Log.e("Failed to decode object", e.message!!)
                                // A parse or decode exception is reported as FailedEncoding, not
                                // as a networking error.
                                GlobalScope.launch(Dispatchers.Main) {
                                    completionHandler(RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding)))
                                }
                            }
                        }
                        else -> {
                            // The body is neither of the expected type nor raw JSON, so report a decoding failure
                            GlobalScope.launch(Dispatchers.Main) {
                                completionHandler(RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding)))
                            }
                        }
                    }
                }
                is RemoteResponse.Error -> {
                    // Something went wrong with the request, convert to just a networking error for now
                    completionHandler(RemoteResponse.createError(RemoteError(ErrorStatus.Networking)))
                }
            }
        }
    }

    inline fun <reified T : Any> executeArray(dispatcher: NetworkDispatcher = SocketNetworkDispatcher.instance,
                                              noinline completionHandler: (RemoteResponse<ArrayList<T>, RemoteError>) -> Unit) {
        dispatcher.dispatch(event, params) { response: RemoteResponse<*, SocketClientError> ->
            when (response) {
                is RemoteResponse.Success -> {

                    // Only a JSONArray body is accepted here. A JSONObject body, even one shaped
                    // like an error, becomes FailedEncoding.
                    if (response.body is JSONArray) {
                        // The request has succeeded and the response is a JSON array
                        try {
                            // Our generic type is an array, so we gotta create a type token for an array of the generic type and then use this while parsing to support using the moshi adapter that's of the array type
                            val typeToken = Types.newParameterizedType(List::class.java, T::class.java)

                            // The token describes List<T>, so Moshi decodes each element as T. For
                            // example, T = String decodes ["a","b"] into a two-element list of
                            // strings.
                            val adapter : JsonAdapter<T> = Adapters.moshi.adapter(typeToken)
                            val data : ArrayList<T>? = adapter.fromJson(response.body.toString()) as ArrayList<T>?

                            GlobalScope.launch(Dispatchers.Main) {
                                completionHandler(RemoteResponse.createSuccess(data!!))
                            }
                        } catch(e: Exception) {
                            // Decoding the data failed
                            Log.e("Failed to decode array", e.message!!)
                            GlobalScope.launch(Dispatchers.Main) {
                                completionHandler(RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding)))
                            }
                        }

                    } else {
                        // The body isn't a JSON array, so report a decoding failure
                        GlobalScope.launch(Dispatchers.Main) {
                            completionHandler(RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding)))
                        }
                    }
                }
                is RemoteResponse.Error -> {
                    // Something went wrong with the request, convert to just a networking error for now
                    completionHandler(RemoteResponse.createError(RemoteError(ErrorStatus.Networking)))
                }
            }
        }
    }
}
