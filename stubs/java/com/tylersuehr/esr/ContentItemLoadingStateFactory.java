// Stand-in for EmptyStateRecyclerView (com.tylersuehr:esr), which no registry serves: the loading state.
package com.tylersuehr.esr;

import android.content.Context;
import android.widget.ProgressBar;

public final class ContentItemLoadingStateFactory {
    private ContentItemLoadingStateFactory() {
    }

    public static StateDisplay newListLoadingState(Context context) {
        return ProgressBar::new;
    }
}
