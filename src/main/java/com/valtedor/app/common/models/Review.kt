/*
 * Holds one review: an integer score, its text and an integer id.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Review(val score: Int, val review: String, val id: Int)
