/*
 * Normalizes the reply to a switch click into a RemoteResponse with an EmptyClass body and an
 * HTTPStatusCode error. A body that already is EmptyClass is rewrapped as is. Any other body is
 * turned into text, parsed as a JSON object and decoded with Moshi. When that fails, the exception
 * is logged and a FailedToDecode error is built on the main dispatcher. An Error reply keeps its
 * status code.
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

class SwitchClickedResultHandler1: (RemoteResponse<Any, HTTPStatusCode>) -> Unit {
    override fun invoke(result: RemoteResponse<Any, HTTPStatusCode>) {
        when (result) {
            is RemoteResponse.Success -> {
                when (result.body) {
                    is EmptyClass -> {
                        RemoteResponse.createSuccess<EmptyClass, HTTPStatusCode>(result.body as EmptyClass)
                    }

                    else -> {
                        // Parsing through JSONObject accepts only object text, so "OK" turns into
                        // "{}" and decodes, while "done" or "[1]" throws and falls to the catch.
                        try {
                            // A plain "OK" reply is treated as an empty object
                            val result = JSONObject(if (result.body.toString() == "OK") "{}" else result.body.toString()).toString()
                            // Here result names the local JSON string, which shadows the callback
                            // parameter.
                            val decodedBody = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(result)
                            RemoteResponse.createSuccess<EmptyClass, HTTPStatusCode>(decodedBody!!)
                        } catch (e: Exception) {
                            Log.e("Failed to decode", e.message!!)

                            GlobalScope.launch(Dispatchers.Main) {
                                RemoteResponse.createError<EmptyClass, HTTPStatusCode>(HTTPStatusCode.FailedToDecode)
                            }
                        }
                    }
                }
            }

            is RemoteResponse.Error -> {
                // The status code of the failed call is carried over unchanged.
                RemoteResponse.createError<EmptyClass, HTTPStatusCode>(result.error)
            }
        }
    }
}
