/*
 * Both public calls pick a title string and go through show, which builds a dialog whose single OK
 * button just dismisses it.
 */
package com.valtedor.app.common.utils

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.valtedor.app.common.R

/**
 * Shows a message to the user in a dialog: an error or a piece of information.
 */
object AlerterHelper {
    fun showError(context: Context, message: String) {
        show(context, context.getString(R.string.alert_error_title), message)
    }

    fun showInfo(context: Context, message: String) {
        show(context, context.getString(R.string.alert_info_title), message)
    }

    private fun show(context: Context, title: String, message: String) {
        // Skipped when the activity is finishing, since a dialog needs a live window; a context
        // that is not an Activity goes unchecked.
        if ((context as? Activity)?.isFinishing == true) return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.alert_ok, null)
            .show()
    }
}
