package com.valtedor.app.common.activities.chargeAccount

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.valtedor.app.common.R

/**
 * Resubmits the charge with the PIN typed into the dialog.
 */
internal class ChargeAccountPinDialogListener(
    private val activity: ChargeAccountActivity,
    private val amount: Double,
    private val paymentToken: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val editText = (dialog as AlertDialog).findViewById<TextInputEditText>(R.id.text1)
        // toIntOrNull drops leading zeros, so a typed 0123 is sent as 123; an empty field sends no
        // PIN, and the server asks for it again.
        activity.chargeAccount(
            amount = amount,
            paymentToken = paymentToken,
            pinCode = editText!!.text.toString().toIntOrNull()
        )
    }
}
