/*
 * The rider as a chat user: the id as text, the present names joined by a space (empty when there
 * are none), and the avatar taken from media, which is null when there is no media.
 */
package com.valtedor.app.common.models

import com.stfalcon.chatkit.commons.models.IUser

/**
 * The rider of a request.
 */
data class Rider(
    var id: Long = 0,
    var firstName: String? = null,
    var lastName: String? = null,
    var mobileNumber: Long? = null,
    var media: Media? = null
) : IUser {
    override fun getId(): String = id.toString()

    override fun getName(): String = listOfNotNull(firstName, lastName).joinToString(" ")

    override fun getAvatar(): String? = media?.address
}
