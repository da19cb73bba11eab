/*
 * Finds the ride screen's views once under root for TravelActivity. refreshPage writes statusText,
 * riderText and addressesText and sets the visibility of slideArrived, slideArrivedText and the
 * three buttons by ride status. onCreate wires the slider and buttons to their requests.
 */
package com.valtedor.app.driver.databinding;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.valtedor.app.common.databinding.LayoutBinding;
import com.valtedor.app.driver.R;

import ng.max.slideview.SlideView;

/**
 * Binding for R.layout.activity_travel.
 */
public class ActivityTravelBinding extends LayoutBinding {
    public final TextView statusText;

    public final TextView riderText;

    public final TextView addressesText;

    public final TextView etaText;

    public final TextView costText;

    public final TextView slideArrivedText;

    public final SlideView slideArrived;

    public final MaterialButton buttonStart;

    public final MaterialButton buttonFinish;

    public final MaterialButton buttonCancel;

    public ActivityTravelBinding(View root) {
        super(root);
        // findViewById returns null for an id the layout lacks, so each of these ids must exist in
        // activity_travel for TravelActivity to use the field.
        this.statusText = root.findViewById(R.id.statusText);
        this.riderText = root.findViewById(R.id.riderText);
        this.addressesText = root.findViewById(R.id.addressesText);
        this.etaText = root.findViewById(R.id.etaText);
        this.costText = root.findViewById(R.id.costText);
        this.slideArrivedText = root.findViewById(R.id.slideArrivedText);
        this.slideArrived = root.findViewById(R.id.slideArrived);
        this.buttonStart = root.findViewById(R.id.buttonStart);
        this.buttonFinish = root.findViewById(R.id.buttonFinish);
        this.buttonCancel = root.findViewById(R.id.buttonCancel);
    }
}
