/*
 * Turns the reply to a socket request into a driver-canceled state on a TravelActivity. The
 * handler sorts the reply body into four cases: an EmptyClass, a JSONObject with both message and
 * status (decoded as RemoteError), any other JSONObject (decoded as EmptyClass), and anything
 * else. Each case is rebuilt as a fresh RemoteResponse, and only its Success branch marks the
 * activity's current travel as DriverCanceled and redraws the page. Activity changes run in
 * coroutines on the main dispatcher, except in the transport-error branch, which runs on the
 * thread that called invoke.
 */
package com.valtedor.app.driver.activities.travel

import android.util.Log
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.utils.Adapters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implements the function type directly, so an instance can be passed wherever a callback taking a
 * RemoteResponse<Any, SocketClientError> is expected; it keeps the activity whose travel it
 * updates.
 */
class TravelActivityCancelHandler(private val activity: TravelActivity) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        when (result) {
            is RemoteResponse.Success -> {
                // An already-decoded EmptyClass body needs no parsing and is wrapped straight into
                // a success response.
                if (result.body is EmptyClass) {
                    GlobalScope.launch(Dispatchers.Main) {
                        val body = result.body as EmptyClass
                        when (RemoteResponse.createSuccess<_, RemoteError>(body)) {
                            is RemoteResponse.Success -> with(activity) {
                                // travel must be non-null here, or the coroutine throws. The
                                // status is changed on the object and then assigned back, so the
                                // travel property setter runs again before refreshPage reads it.
                                val request = travel!!
                                request.status = Request.Status.DriverCanceled
                                travel = request

                                refreshPage()
                            }
                            is RemoteResponse.Error -> { /* Do Nothing */
                            }
                        }
                    }
                } else if (result.body is JSONObject) {
                    try {
                        // Rebuilding from the string form gives a separate JSONObject; any
                        // exception from here through the decodes below lands in the catch block.
                        val obj = JSONObject(result.body.toString())

                        // A body such as {"message": ..., "status": ...} is read as a server-side
                        // RemoteError; any other object, including {}, is read as an EmptyClass.
                        if (obj.has("message") && obj.has("status")) {
                            val remoteError =
                                Adapters.moshi.adapter(RemoteError::class.java)
                                    .fromJson(obj.toString())

                            // The !! on remoteError runs inside the launched coroutine, so a null
                            // there would throw in the coroutine rather than reach the catch block
                            // below.
                            GlobalScope.launch(Dispatchers.Main) {
                                when (RemoteResponse.createError<Any, _>(remoteError!!)) {
                                    is RemoteResponse.Success -> with(activity) {
                                        val request = travel!!
                                        request.status = Request.Status.DriverCanceled
                                        travel = request

                                        refreshPage()
                                    }
                                    is RemoteResponse.Error -> { /* Do Nothing */
                                    }
                                }
                            }
                        } else {
                            // The decoded value is used only to build the success response.
                            val emptyClass = Adapters.moshi.adapter(EmptyClass::class.java)
                                .fromJson(obj.toString())

                            GlobalScope.launch(Dispatchers.Main) {
                                when (RemoteResponse.createSuccess<_, RemoteError>(emptyClass!!)) {
                                    is RemoteResponse.Success -> with(activity) {
                                        val request = travel!!
                                        request.status = Request.Status.DriverCanceled
                                        travel = request

                                        refreshPage()
                                    }
                                    is RemoteResponse.Error -> { /* Do Nothing */
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("Failed to decode object", e.message!!)

                        GlobalScope.launch(Dispatchers.Main) {
                            // A decoding failure is reported as an error with status
                            // FailedEncoding; travel is changed only if the created response is a
                            // Success.
                            when (RemoteResponse.createError<Any, _>(RemoteError(ErrorStatus.FailedEncoding))) {
                                is RemoteResponse.Success -> with(activity) {
                                    val request = travel!!
                                    request.status = Request.Status.DriverCanceled
                                    travel = request

                                    refreshPage()
                                }
                                is RemoteResponse.Error -> { /* Do Nothing */
                                }
                            }
                        }
                    }
                } else {
                    // Bodies that are neither EmptyClass nor JSONObject, such as a plain string,
                    // are handled like a decoding failure with status FailedEncoding.
                    GlobalScope.launch(Dispatchers.Main) {
                        when (RemoteResponse.createError<Any, _>(RemoteError(ErrorStatus.FailedEncoding))) {
                            is RemoteResponse.Success -> with(activity) {
                                val request = travel!!
                                request.status = Request.Status.DriverCanceled
                                travel = request

                                refreshPage()
                            }
                            is RemoteResponse.Error -> { /* Do Nothing */
                            }
                        }
                    }
                }
            }

            is RemoteResponse.Error -> {
                // A transport error is replaced by a RemoteError with status Networking, and the
                // original SocketClientError is dropped. No coroutine is launched here, so travel
                // and refreshPage are touched on whatever thread called invoke.
                when (RemoteResponse.createError<Any, _>(RemoteError(ErrorStatus.Networking))) {
                    is RemoteResponse.Success -> with(activity) {
                        val request = travel!!
                        request.status = Request.Status.DriverCanceled
                        travel = request

                        refreshPage()
                    }
                    is RemoteResponse.Error -> { /* Do Nothing */
                    }
                }
            }
        }
    }
}
