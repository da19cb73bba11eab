/*
 * Takes a socket reply and builds a success or error result from it. If a success body is not yet
 * an EmptyClass, extractBody decodes it. The bare text "OK" is treated as "{}", and any other text
 * must be a JSON object. Decode exceptions are logged, then a FailedToDecode error is built inside
 * a coroutine on Dispatchers.Main.
 */
package com.valtedor.app.driver.activities.main

import android.util.Log
import com.valtedor.app.common.networking.http.interfaces.HTTPStatusCode
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.utils.Adapters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class SwitchResponseHandler4: (RemoteResponse<Any, HTTPStatusCode>) -> Unit  {
    /**
     * A null body turns into the text "null", which is not "OK", so JSONObject throws on it.
     */
    private fun extractBody(data: Any?) : RemoteResponse<EmptyClass, HTTPStatusCode> {
        val body = data.toString()
        // a plain "OK" reply carries no JSON, so it is decoded as an empty object
        val json = if (body == "OK") {"{}"}
        else { JSONObject(data.toString()).toString() }
        // Moshi decodes the normalised JSON into an EmptyClass, and a null result fails at !!.
        val decoded = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(json)!!
        return RemoteResponse.createSuccess(decoded)
    }

    override fun invoke(response: RemoteResponse<Any, HTTPStatusCode>) {
        if (response is RemoteResponse.Success) {
            // A body that is already decoded bypasses extractBody.
            if (response.body is EmptyClass) {
                RemoteResponse.createSuccess<_, HTTPStatusCode>(response.body as EmptyClass)
                return
            }
            try{
                extractBody(response.body)
            }
            catch (e: Exception){
                Log.e("Failed to decode", e.message!!)
                // The launched block runs later on the main dispatcher, after this catch block
                // finishes.
                GlobalScope.launch(Dispatchers.Main) {
                    RemoteResponse.createError<Any, _>(HTTPStatusCode.FailedToDecode)
                }
            }
        } else if (response is RemoteResponse.Error) {
            RemoteResponse.createError<Any, _>(response.error)
        }
    }

}
