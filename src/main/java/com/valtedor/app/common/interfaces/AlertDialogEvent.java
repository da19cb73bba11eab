/*
 * Callback interface that receives the result of a dialog built with AlertDialogBuilder.
 */
package com.valtedor.app.common.interfaces;

import com.valtedor.app.common.utils.AlertDialogBuilder;

public interface AlertDialogEvent {
    void onAnswerDialog(AlertDialogBuilder.DialogResult result);
}
