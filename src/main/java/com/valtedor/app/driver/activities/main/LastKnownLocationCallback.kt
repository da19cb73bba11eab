/*
 * Turns a remote response into an EmptyClass success or an error response. A success body that is
 * already EmptyClass is wrapped as it is. Any other body is read as JSON text and decoded with
 * Moshi. If decoding throws, the exception is logged and a FailedToDecode error is created on the
 * main dispatcher. Error responses keep their own error.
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

class LastKnownLocationCallback : (RemoteResponse<Any?, HTTPStatusCode>) -> Unit {

    override fun invoke(response: RemoteResponse<Any?, HTTPStatusCode>) {

        if (response is RemoteResponse.Success) {
            if (response.body is EmptyClass) {
                RemoteResponse.createSuccess<_, HTTPStatusCode>(response.body as EmptyClass)
                return
            }

            try {

                // A plain "OK" body is decoded as an empty object
                val jsonString = if (response.body.toString() == "OK") {
                    "{}"
                } else {
                    // JSONObject throws for text that is not a JSON object, such as "abc", so such
                    // bodies reach the catch block; valid input is re-serialized before Moshi
                    // reads it.
                    JSONObject(response.body.toString()).toString()
                }

                val body = Adapters.moshi
                    .adapter(EmptyClass::class.java)
                    .fromJson(jsonString)

                RemoteResponse.createSuccess<_, HTTPStatusCode>(body!!)
            } catch (e: Exception) {
                Log.e("Failed to decode", e.message!!)

                GlobalScope.launch(Dispatchers.Main) {
                    RemoteResponse.createError<Any, _>(HTTPStatusCode.FailedToDecode)
                }
            }
        } else if (response is RemoteResponse.Error) {
            RemoteResponse.createError<Any, _>(response.error)
        }
    }
}
