/*
 * Holds one media reference: a required address and path type fixed at construction, plus optional
 * fields set afterwards.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class Media(
    var address: String,
    var pathType: PathType
) : Serializable {
    enum class PathType {
        @Json(name = "relative")
        relative,
        @Json(name = "absolute")
        absolute
    }

    /**
     * Stays 0 unless set later, for example by a JSON reader.
     */
    var id: Int = 0
    var privacyLevel: String? = null
    var title: String? = null

}
