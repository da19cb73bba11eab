/*
 * Holds only DialogResult, the two answers a dialog can give.
 */
package com.valtedor.app.common.utils

/**
 * Answers a dialog can be given.
 */
class AlertDialogBuilder {
    enum class DialogResult { OK, CANCEL }
}
