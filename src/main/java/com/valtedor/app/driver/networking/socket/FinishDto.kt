/*
 * Non-null payload that Finish serialises: confirmation code, distance and log text.
 */
package com.valtedor.app.driver.networking.socket

data class FinishDto(val confirmationCode: Int, val distance: Int, val log: String)
