// Stand-in for EmptyStateRecyclerView (com.tylersuehr:esr), which no registry serves: what a state shows.
package com.tylersuehr.esr;

import android.content.Context;
import android.view.View;

public interface StateDisplay {
    View createView(Context context);
}
