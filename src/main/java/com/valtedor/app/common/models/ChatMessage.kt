/*
 * Carries one chat message for Moshi and presents it to ChatKit as an IMessage, deriving the
 * sender and the date from the attached request and the timestamp.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonClass
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser
import java.util.Date

@JsonClass(generateAdapter = true)
data class ChatMessage (
    var id: Long = 0,
    val sentBy: String? = null,   // "d": driver, otherwise rider
    val sentAt: Long? = null,     // timestamp
    var state: String? = null,
    var request: Request? = null,
    val content: String
) : IMessage {
    override fun getId(): String {
        return id.toString()
    }

    override fun getText(): String {
        return content
    }

    override fun getUser(): IUser {
        // Any sentBy other than "d", null included, selects the rider; a null request, driver or
        // rider throws.
        return if(sentBy == "d") request!!.driver!!
        else request!!.rider!!
    }

    override fun getCreatedAt(): Date {
        return Date(sentAt!!)
    }
}
