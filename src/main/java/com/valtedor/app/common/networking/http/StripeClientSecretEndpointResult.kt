/*
 * Holds a single client secret string in an immutable data value with value equality.
 */
package com.valtedor.app.common.networking.http

data class StripeClientSecretEndpointResult(val clientSecret:String)
