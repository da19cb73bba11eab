/*
 * Holds the transactions layout's toolbar and its EmptyStateRecyclerView, looked up once by id
 * from the root; there are no variables, so data goes straight to these views.
 */
package com.valtedor.app.common.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.tylersuehr.esr.EmptyStateRecyclerView;
import com.valtedor.app.common.R;

/**
 * Binding for R.layout.activity_transactions.
 */
public class ActivityTransactionsBinding extends LayoutBinding {
    public final Toolbar toolbar;

    public final EmptyStateRecyclerView recyclerView;

    public ActivityTransactionsBinding(View root) {
        super(root);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.recyclerView = root.findViewById(R.id.recyclerView);
    }
}
