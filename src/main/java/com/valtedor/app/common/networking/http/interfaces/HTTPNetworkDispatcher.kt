/*
 * Sends requests as JSON POSTs to the backend and returns the result as a RemoteResponse. dispatch
 * starts a coroutine on the main thread. post does the network work on the IO pool and yields
 * either the raw body text or a status error. The completion handler then runs back on the main
 * thread.
 */
package com.valtedor.app.common.networking.http.interfaces

import com.valtedor.app.common.networking.BackendSettings
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class HTTPNetworkDispatcher:HTTPNetworkDispatcherBase {
    companion object {
        /**
         * Shared default that HTTPRequest.execute uses; it is a var, so another dispatcher can be
         * assigned in its place.
         */
        var instance:HTTPNetworkDispatcher = HTTPNetworkDispatcher()
    }

    override fun dispatch(path: String,
                          params: Map<String, Any>?,
                          completionHandler: (result: RemoteResponse<Any,HTTPStatusCode>) -> Unit) {

        // The caller's handler always runs on the main thread, while the blocking connection work
        // inside post is moved to Dispatchers.IO.
        GlobalScope.launch(Dispatchers.Main) {
            // A server that can't be reached, or any other IO failure, comes back as an error
            val result: RemoteResponse<Any,HTTPStatusCode> = try { post(path, params) } catch (e: IOException) { RemoteResponse.createError(HTTPStatusCode.Unknown) }

            completionHandler(result)
        }

    }

    suspend fun post(path: String,
             params: Map<String, Any>?):RemoteResponse<Any,HTTPStatusCode> {
        return withContext(Dispatchers.IO) {
            // The base URL and path are joined with no separator added, so any slash must already
            // be on one of them.
            val url = URL(BackendSettings.url + path)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.doInput = true

            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("Content-Type", "application/json")

            // The params map is serialised as one JSON object and sent as the UTF-8 body.
            val paramsAsString = JSONObject(params!!).toString()

            conn.outputStream.write(paramsAsString.toByteArray(charset("UTF-8")))
            conn.outputStream.close()

            // Only exactly 200 counts as success; a 201 or 204 takes the error branch.
            if (conn.responseCode == 200) {
                val reader = BufferedReader(InputStreamReader(conn.inputStream))
                var line: String?
                var fullResponse = ""
                // Lines are concatenated without their line breaks, so a body of "a" newline "b"
                // becomes "ab".
                while (reader.readLine().also { line = it } != null) {
                    fullResponse += line
                }
                reader.close()

                RemoteResponse.createSuccess(fullResponse)
            } else {
                // When HTTPStatusCode gives null for this code, Unknown is reported instead.
                val statusCode = HTTPStatusCode(conn.responseCode) ?: HTTPStatusCode.Unknown

                RemoteResponse.createError(statusCode)
            }
        }
    }

}
