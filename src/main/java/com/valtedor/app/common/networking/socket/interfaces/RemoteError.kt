/*
 * A failed call's status and optional message; showAlert shows the message as an error dialog, or
 * the status name when there is no message.
 */
package com.valtedor.app.common.networking.socket.interfaces

import android.content.Context
import com.valtedor.app.common.utils.AlerterHelper

/**
 * An error reply, read from {"status": ..., "message": ...}.
 */
data class RemoteError(val status: ErrorStatus, val message: String? = null) {

    fun showAlert(context: Context) {
        AlerterHelper.showError(context, message ?: status.name)
    }
}
