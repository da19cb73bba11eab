/*
 * The kind of payment gateway; the top-up screen only pays through Stripe.
 */
package com.valtedor.app.common.models

/**
 * Moshi uses these constant names as the JSON values.
 */
enum class PaymentGatewayType {
    Stripe,
    Online
}
