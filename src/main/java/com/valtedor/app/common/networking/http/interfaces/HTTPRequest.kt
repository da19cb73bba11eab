/*
 * Base for typed backend requests. Subclasses supply a path and set params, and execute sends them
 * through a dispatcher. It then turns the raw response into a value of the caller's type T. Bodies
 * already of type T pass straight through, and others are decoded from JSON with Moshi. Decode
 * failures and transport errors both reach the caller as RemoteResponse errors.
 */
package com.valtedor.app.common.networking.http.interfaces

import android.util.Log
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.utils.Adapters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

abstract class HTTPRequest() {
    abstract val path:String
    /**
     * Defaults to an empty map, which is sent as "{}".
     */
    var params:Map<String, Any>? = mapOf()

    constructor(params:Map<String, Any>) : this() {
        this.params = params
    }

    /**
     * T is reified so its class can be handed to Moshi at runtime.
     */
    inline fun <reified T> execute(dispatcher: HTTPNetworkDispatcher = HTTPNetworkDispatcher.instance, noinline completionHandler: (result: RemoteResponse<T, HTTPStatusCode>) -> Unit) {
        dispatcher.dispatch(this.path,
            this.params,
            {
                when(it) {
                    is RemoteResponse.Success -> {
                        // With execute of String, the raw body text is returned as is.
                        if(it.body is T) {
                            completionHandler(RemoteResponse.createSuccess(it.body))
                        } else {
                            try {
                                // A plain "OK" body carries no payload and decodes as an empty object
                                val jsonString = if(it.body.toString() == "OK") {
                                    "{}"
                                } else {
                                    // A body that is not a JSON object throws here and ends as
                                    // FailedToDecode.
                                    JSONObject(it.body.toString()).toString()
                                }

                                // A null decode result throws on the non-null assertion and is
                                // caught below.
                                val decoded = Adapters.moshi.adapter(T::class.java).fromJson(jsonString)!!
                                completionHandler(RemoteResponse.createSuccess(decoded))
                            } catch(e:Exception) {
                                Log.e("Failed to decode", e.message!!)

                                // Unlike the success paths, this error is queued as a new
                                // main-thread coroutine rather than called inline.
                                GlobalScope.launch(Dispatchers.Main) {
                                    // complete the request
                                    completionHandler(RemoteResponse.createError(HTTPStatusCode.FailedToDecode))
                                }

                            }
                        }
                    }

                    is RemoteResponse.Error -> {
                        // Transport status codes pass through unchanged, only retyped to T.
                        completionHandler(RemoteResponse.createError(it.error))
                    }
                }
            })
    }
}
