/*
 * Consumes the reply to an HTTP request and checks only whether its body can be read as an
 * EmptyClass. Success bodies are either already an EmptyClass, the text OK, or JSON text that is
 * parsed and then decoded. Every outcome is wrapped again as a RemoteResponse and matched, with no
 * action in either branch. Outside this handler, only a decoding failure is visible, as a log
 * line.
 */
package com.valtedor.app.driver.activities.travel

import android.util.Log
import com.valtedor.app.common.networking.http.interfaces.HTTPStatusCode
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.utils.Adapters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Holds no state, so one instance can serve any number of replies.
 */
class TravelActivityLocationHandler : (RemoteResponse<Any, HTTPStatusCode>) -> Unit {
    override fun invoke(result: RemoteResponse<Any, HTTPStatusCode>) {
        when (result) {
            is RemoteResponse.Success -> {
                try {
                    if (result.body is EmptyClass) {
                        val body = result.body as EmptyClass
                        when (RemoteResponse.createSuccess<_, HTTPStatusCode>(body)) {
                            is RemoteResponse.Success -> {}
                            is RemoteResponse.Error -> {}
                        }
                    } else {
                        // A body whose text is exactly OK becomes {} so that it decodes as an
                        // EmptyClass. Any other text must parse as a JSONObject, or the resulting
                        // JSONException sends control to the catch block.
                        val bodyStr =
                            if (result.body.toString() == "OK") {
                                "{}"
                            } else {
                                JSONObject(result.body.toString()).toString()
                            }
                        val emptyClass =
                            Adapters.moshi.adapter(EmptyClass::class.java).fromJson(bodyStr)
                        when (RemoteResponse.createSuccess<_, HTTPStatusCode>(emptyClass!!)) {
                            is RemoteResponse.Success -> {}
                            is RemoteResponse.Error -> {}
                        }
                    }
                } catch (e: Exception) {
                    Log.e("Failed to decode", e.message!!)
                    // Only the decoding-failure path moves to the main dispatcher; the other
                    // branches run on the caller's thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        when (RemoteResponse.createError<Any, _>(HTTPStatusCode.FailedToDecode)) {
                            is RemoteResponse.Success -> {}
                            is RemoteResponse.Error -> {}
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                // Unlike decoding failures, a transport error keeps its own HTTPStatusCode.
                when (RemoteResponse.createError<Any, _>(result.error)) {
                    is RemoteResponse.Success -> {}
                    is RemoteResponse.Error -> {}
                }
            }
        }
    }
}
