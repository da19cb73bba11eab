/*
 * Holds the charge-account layout's views, found once by id in the constructor, together with the
 * waitingForPayment flag. The setter keeps the flag, the progress bar's visibility and the pay
 * button's enabled state in step. Kotlin code reads and writes it as the waitingForPayment
 * property.
 */
package com.valtedor.app.common.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.stripe.android.view.CardInputWidget;
import com.valtedor.app.common.R;

/**
 * Binding for R.layout.activity_charge_account. While waitingForPayment is set, the progress shows
 * and the pay button is disabled.
 */
public class ActivityChargeAccountBinding extends LayoutBinding {
    public final TextView walletText;

    public final RadioGroup gatewayGroup;

    public final TextInputEditText amountInput;

    public final CardInputWidget cardInput;

    public final MaterialButton buttonPay;

    public final ProgressBar paymentProgress;

    /**
     * The flag starts false, but the views are not touched until the setter runs, so the layout
     * alone decides how they first look.
     */
    private boolean waitingForPayment;

    public ActivityChargeAccountBinding(View root) {
        super(root);
        this.walletText = root.findViewById(R.id.walletText);
        this.gatewayGroup = root.findViewById(R.id.gatewayGroup);
        this.amountInput = root.findViewById(R.id.amountInput);
        this.cardInput = root.findViewById(R.id.cardInput);
        this.buttonPay = root.findViewById(R.id.buttonPay);
        // findViewById returns null for an id the layout lacks, so each field relies on the layout
        // having that view.
        this.paymentProgress = root.findViewById(R.id.paymentProgress);
    }

    public boolean getWaitingForPayment() {
        return waitingForPayment;
    }

    public void setWaitingForPayment(boolean waitingForPayment) {
        this.waitingForPayment = waitingForPayment;
        paymentProgress.setVisibility(waitingForPayment ? View.VISIBLE : View.GONE);
        buttonPay.setEnabled(!waitingForPayment);
    }
}
