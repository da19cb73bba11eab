/*
 * Turns the reply to a refresh of the current travel request into an update of TravelActivity.
 * Every branch of invoke rebuilds the outcome as a RemoteResponse, either createSuccess around a
 * CurrentRequestResult or createError around a RemoteError, and chains the same onSuccess and
 * onFailure pair onto it. The onSuccess lambda stores the request in activity.travel, writes
 * costBest formatted in the request's currency into costText, then calls refreshPage, while the
 * onFailure lambda finishes the activity. Most branches post this work to the main dispatcher with
 * GlobalScope.launch, so it runs after invoke has returned.
 */
package com.valtedor.app.driver.activities.travel

import android.util.Log
import com.valtedor.app.common.networking.socket.CurrentRequestResult
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.utils.Adapters
import java.text.NumberFormat
import java.util.Currency
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Holds the activity whose travel field, binding and lifecycle it changes; as a (RemoteResponse)
 * -> Unit, an instance can be passed wherever a response callback of that type is expected.
 */
class TravelActivityRequestRefreshResponseHandler(private val activity: TravelActivity) :
    (RemoteResponse<Any, SocketClientError>) -> Unit {
    /**
     * Branches first on the kind of response, then on the runtime type of a success body: an
     * already typed CurrentRequestResult, a JSONObject still to decode, or anything else, which is
     * handled as an encoding failure.
     */
    override fun invoke(remoteResponse: RemoteResponse<Any, SocketClientError>) {
        when (remoteResponse) {
            is RemoteResponse.Success -> {
                val body = remoteResponse.body
                if (body is CurrentRequestResult) {
                    // Updates to views in binding are posted to the main dispatcher; the coroutine
                    // runs after invoke has already returned.
                    GlobalScope.launch(Dispatchers.Main) {
                        // Wrapping the body in a fresh success typed with RemoteError gives this
                        // branch the same onSuccess and onFailure chain as the decoded and error
                        // branches.
                        RemoteResponse.createSuccess<_, RemoteError>(body).onSuccess { updatedRequestInfo ->
                            activity.travel = updatedRequestInfo!!.request

                            // The formatter takes symbol placement and separators from the default
                            // locale and the currency from the request; Currency.getInstance
                            // throws for a string that is not a valid ISO 4217 code, so a code
                            // such as EUR with costBest 12.5 prints as a euro amount in the local
                            // layout.
                            val format: NumberFormat = NumberFormat.getCurrencyInstance()
                            format.currency = Currency.getInstance(updatedRequestInfo.request.currency)
                            activity.binding.costText.text = format.format(
                                updatedRequestInfo.request.costBest
                            )

                            // Called only after travel and costText are set, so the page is
                            // rebuilt from the new request.
                            activity.refreshPage()
                        }.onFailure {
                            // Any failure outcome closes the travel screen instead of updating it.
                            activity.finish()
                        }
                    }
                    return
                } else if (body is JSONObject) {
                    try {
                        // Re-parses the body from its string form into a separate JSONObject; a
                        // parse error here falls into the catch block below.
                        val rawJson = JSONObject(body.toString())
                        // A body carrying both "message" and "status" is an error reported by the server
                        if (rawJson.has("message") && rawJson.has("status")) {
                            // The whole object is decoded with the shared Moshi instance into a
                            // RemoteError, which is then wrapped with createError rather than
                            // shown as a request.
                            val remoteError: RemoteError? = Adapters.moshi.adapter(RemoteError::class.java)
                                .fromJson(rawJson.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                RemoteResponse.createError<CurrentRequestResult, _>(remoteError!!).onSuccess { updatedRequestInfo ->
                                    activity.travel = updatedRequestInfo!!.request

                                    val format: NumberFormat = NumberFormat.getCurrencyInstance()
                                    format.currency = Currency.getInstance(updatedRequestInfo.request.currency)
                                    activity.binding.costText.text = format.format(
                                        updatedRequestInfo.request.costBest
                                    )

                                    activity.refreshPage()
                                }.onFailure {
                                    activity.finish()
                                }
                            }
                        } else {
                            // Without both keys the body is taken as a request result and decoded
                            // into CurrentRequestResult; a Moshi decoding exception is caught
                            // below.
                            val requestResult: CurrentRequestResult? =
                                Adapters.moshi.adapter(CurrentRequestResult::class.java)
                                    .fromJson(rawJson.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                RemoteResponse.createSuccess<_, RemoteError>(requestResult!!)
                                    .onSuccess { updatedRequestInfo ->
                                        activity.travel = updatedRequestInfo!!.request

                                        val format: NumberFormat = NumberFormat.getCurrencyInstance()
                                        format.currency =
                                            Currency.getInstance(updatedRequestInfo.request.currency)
                                        activity.binding.costText.text =
                                            format.format(updatedRequestInfo.request.costBest)

                                        activity.refreshPage()
                                    }.onFailure {
                                        activity.finish()
                                    }
                            }
                        }
                        // Returns once the coroutine is scheduled; the UI update itself still
                        // happens later on the main dispatcher.
                        return
                    } catch (exception: Exception) {
                        // Failures from either JSONObject or Moshi are logged and then reported as
                        // a FailedEncoding error.
                        Log.e("Failed to decode object", exception.message!!)
                        GlobalScope.launch(Dispatchers.Main) {
                            RemoteResponse.createError<CurrentRequestResult, _>(RemoteError(ErrorStatus.FailedEncoding))
                                .onSuccess { updatedRequestInfo ->
                                    activity.travel = updatedRequestInfo!!.request

                                    val format: NumberFormat = NumberFormat.getCurrencyInstance()
                                    format.currency =
                                        Currency.getInstance(updatedRequestInfo.request.currency)
                                    activity.binding.costText.text =
                                        format.format(updatedRequestInfo.request.costBest)

                                    activity.refreshPage()
                                }.onFailure {
                                    activity.finish()
                                }
                        }
                        return
                    }
                } else {
                    // A success body of any other type cannot be read, so it is reported the same
                    // way as a decode failure.
                    GlobalScope.launch(Dispatchers.Main) {
                        RemoteResponse.createError<CurrentRequestResult, _>(RemoteError(ErrorStatus.FailedEncoding))
                            .onSuccess { updatedRequestInfo ->
                                activity.travel = updatedRequestInfo!!.request

                                val format: NumberFormat = NumberFormat.getCurrencyInstance()
                                format.currency = Currency.getInstance(updatedRequestInfo.request.currency)
                                activity.binding.costText.text = format.format(
                                    updatedRequestInfo.request.costBest
                                )

                                activity.refreshPage()
                            }.onFailure {
                                activity.finish()
                            }
                    }
                    return
                }
            }
            is RemoteResponse.Error -> {
                // A transport-level error is replaced by a RemoteError with Networking status;
                // unlike the other branches this is not launched on the main dispatcher, so it
                // runs on the thread that called invoke.
                RemoteResponse.createError<CurrentRequestResult, _>(RemoteError(ErrorStatus.Networking))
                    .onSuccess { updatedRequestInfo ->
                        activity.travel = updatedRequestInfo!!.request

                        val format: NumberFormat = NumberFormat.getCurrencyInstance()
                        format.currency = Currency.getInstance(updatedRequestInfo.request.currency)
                        activity.binding.costText.text = format.format(
                            updatedRequestInfo.request.costBest
                        )

                        activity.refreshPage()
                    }.onFailure {
                        activity.finish()
                    }
                return
            }
        }
    }
}
