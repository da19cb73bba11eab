/*
 * Finds the statistics screen's views once, when the binding is built under root, and keeps them
 * in final fields; this binding declares no variables. StatisticsActivity uses tabDate, emptyState
 * and buttonPaymentRequest directly. An id the inflated layout lacks leaves its field null.
 */
package com.valtedor.app.driver.databinding;

import android.view.View;
import android.widget.TextView;

import com.db.williamchart.view.LineChartView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.tylersuehr.esr.EmptyStateRecyclerView;
import com.valtedor.app.common.databinding.LayoutBinding;
import com.valtedor.app.driver.R;

/**
 * Binding for R.layout.activity_statistics.
 */
public class ActivityStatisticsBinding extends LayoutBinding {
    public final TabLayout tabDate;

    public final EmptyStateRecyclerView emptyState;

    public final MaterialCardView chartCard;

    public final LineChartView chart;

    public final MaterialCardView incomeCard;

    public final TextView incomeText;

    public final MaterialCardView ratingCard;

    public final MaterialCardView serviceCard;

    public final TextView serviceText;

    public final TextView distanceText;

    public final MaterialButton buttonPaymentRequest;

    public ActivityStatisticsBinding(View root) {
        super(root);
        // Lookups run only in the constructor, so the fields always point at this root's views,
        // and a newly inflated layout needs a new binding.
        this.tabDate = root.findViewById(R.id.tabDate);
        this.emptyState = root.findViewById(R.id.emptyState);
        this.chartCard = root.findViewById(R.id.chartCard);
        this.chart = root.findViewById(R.id.chart);
        this.incomeCard = root.findViewById(R.id.incomeCard);
        this.incomeText = root.findViewById(R.id.incomeText);
        this.ratingCard = root.findViewById(R.id.ratingCard);
        this.serviceCard = root.findViewById(R.id.serviceCard);
        this.serviceText = root.findViewById(R.id.serviceText);
        this.distanceText = root.findViewById(R.id.distanceText);
        this.buttonPaymentRequest = root.findViewById(R.id.buttonPaymentRequest);
    }
}
