/*
 * Handles the server's reply to a client-secret request for a top-up and, on success, confirms the
 * card payment with Stripe. A body that already is a StripeClientSecretEndpointResult is used
 * directly. Any other body is turned into JSON text and decoded with the shared Moshi adapter.
 * Error replies and decode failures end in an error alert. Every success path repeats the same
 * steps: set up PaymentConfiguration with the selected payment's public key, read card params from
 * the activity's card input, build confirm params with the client secret, store a new Stripe
 * instance on the activity and confirm the payment.
 */
package com.valtedor.app.common.activities.chargeAccount

import android.util.Log
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.valtedor.app.common.networking.http.StripeClientSecretEndpointResult
import com.valtedor.app.common.networking.http.interfaces.HTTPStatusCode
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.common.utils.AlerterHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * As a function from the HTTP response to Unit, an instance can be passed wherever a response
 * callback is expected. It reads selectedPayment and the card input from the activity and writes
 * the activity's stripe field.
 */
class ChargeAccountCheckoutHandler(private val activity: ChargeAccountActivity) : (RemoteResponse<Any, HTTPStatusCode>) -> Unit {
    override fun invoke(result: RemoteResponse<Any, HTTPStatusCode>) {
        when (result) {
            is RemoteResponse.Success -> {
                // Bodies that are already the result type skip parsing; a body of any other type
                // goes through the decoding branch.
                when (result.body is StripeClientSecretEndpointResult) {
                    true -> {
                        when (val response = RemoteResponse.createSuccess<_, HTTPStatusCode>(result.body as StripeClientSecretEndpointResult)) {
                            is RemoteResponse.Error -> {
                                AlerterHelper.showError(activity, response.error.localizedDescription)
                            }
                            is RemoteResponse.Success -> {
                                // Both !! checks throw if no payment is selected or it has no
                                // public key. The key has to be set here because the
                                // PaymentConfiguration lookup below reads it back as the
                                // publishable key.
                                PaymentConfiguration.init(activity.applicationContext, activity.selectedPayment!!.publicKey!!)
                                val params = activity.binding.cardInput.paymentMethodCreateParams
                                // If the card input yields no creation params, the handler returns
                                // without confirming and without showing anything.
                                if (params != null) {
                                    val confirmParams = ConfirmPaymentIntentParams
                                        .createWithPaymentMethodCreateParams(params, response.body.clientSecret)

                                    // A new Stripe instance is built for each confirmation and
                                    // kept on the activity, replacing any earlier one.
                                    activity.stripe = Stripe(
                                        activity.applicationContext,
                                        PaymentConfiguration.getInstance(activity.applicationContext).publishableKey
                                    )

                                    // The activity is passed so Stripe can run any extra
                                    // authentication on it, and the outcome goes back to that
                                    // activity, not to this handler.
                                    activity.stripe!!.confirmPayment(activity, confirmParams)
                                }
                            }
                        }
                    }
                    false -> {
                        // Parsing and decoding share one try block, so text that is not a JSON
                        // object, or a null from fromJson hitting !!, both end in the catch below.
                        try {
                            // A plain "OK" body is decoded as an empty object
                            val json = if (result.body.toString() == "OK") "{}" else JSONObject(result.body.toString()).toString()
                            when (val response = RemoteResponse.createSuccess<_, HTTPStatusCode>(Adapters.moshi.adapter(StripeClientSecretEndpointResult::class.java).fromJson(json)!!)) {
                                is RemoteResponse.Error -> {
                                    AlerterHelper.showError(activity, response.error.localizedDescription)
                                }
                                is RemoteResponse.Success -> {
                                    PaymentConfiguration.init(activity.applicationContext, activity.selectedPayment!!.publicKey!!)
                                    val params = activity.binding.cardInput.paymentMethodCreateParams
                                    if (params != null) {
                                        val confirmParams = ConfirmPaymentIntentParams
                                            .createWithPaymentMethodCreateParams(params, response.body.clientSecret)

                                        activity.stripe = Stripe(
                                            activity.applicationContext,
                                            PaymentConfiguration.getInstance(activity.applicationContext).publishableKey
                                        )

                                        activity.stripe!!.confirmPayment(activity, confirmParams)
                                    }
                                }
                            }
                        }
                        catch (e: Exception) {
                            Log.e("Failed to decode", e.message!!)
                            // The alert is posted to Dispatchers.Main so it runs on the UI thread
                            // whichever thread invoked the handler; GlobalScope ties the job to no
                            // lifecycle.
                            GlobalScope.launch(Dispatchers.Main) {
                                // A decode failure is wrapped with HTTPStatusCode.FailedToDecode
                                // and matched like the other paths, with the Error case showing
                                // its localized description.
                                when (val response = RemoteResponse.createError<StripeClientSecretEndpointResult, _>(HTTPStatusCode.FailedToDecode)) {
                                    is RemoteResponse.Error -> {
                                        AlerterHelper.showError(activity, response.error.localizedDescription)
                                    }
                                    is RemoteResponse.Success -> {
                                        PaymentConfiguration.init(activity.applicationContext, activity.selectedPayment!!.publicKey!!)
                                        val params = activity.binding.cardInput.paymentMethodCreateParams
                                        if (params != null) {
                                            val confirmParams = ConfirmPaymentIntentParams
                                                .createWithPaymentMethodCreateParams(params, response.body.clientSecret)

                                            activity.stripe = Stripe(
                                                activity.applicationContext,
                                                PaymentConfiguration.getInstance(activity.applicationContext).publishableKey
                                            )

                                            activity.stripe!!.confirmPayment(activity, confirmParams)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                // A failed request keeps its own status code, so the alert text comes from that
                // status rather than from a decode error.
                when (val response = RemoteResponse.createError<StripeClientSecretEndpointResult, _>(result.error)) {
                    is RemoteResponse.Error -> {
                        AlerterHelper.showError(activity, response.error.localizedDescription)
                    }
                    is RemoteResponse.Success -> {
                        PaymentConfiguration.init(activity.applicationContext, activity.selectedPayment!!.publicKey!!)
                        val params = activity.binding.cardInput.paymentMethodCreateParams
                        if (params != null) {
                            val confirmParams = ConfirmPaymentIntentParams
                                .createWithPaymentMethodCreateParams(params, response.body.clientSecret)

                            activity.stripe = Stripe(
                                activity.applicationContext,
                                PaymentConfiguration.getInstance(activity.applicationContext).publishableKey
                            )

                            activity.stripe!!.confirmPayment(activity, confirmParams)
                        }
                    }
                }
            }
        }
    }
}
