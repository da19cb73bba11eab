/*
 * The driver as a chat user; every field has a default, so a Driver can be built empty and filled
 * from stored JSON.
 */
package com.valtedor.app.common.models

import com.stfalcon.chatkit.commons.models.IUser

/**
 * The signed-in driver.
 */
data class Driver(
    var id: Long = 0,
    var firstName: String? = null,
    var lastName: String? = null,
    var mobileNumber: Long? = null,
    var email: String? = null,
    var gender: Gender? = null,
    var status: String? = null,
    var carPlate: String? = null,
    var media: Media? = null
) : IUser {
    override fun getId(): String = id.toString()

    /**
     * Joins whichever names are present, so with none the name is an empty string.
     */
    override fun getName(): String = listOfNotNull(firstName, lastName).joinToString(" ")

    override fun getAvatar(): String? = media?.address
}
