/*
 * Maps a layout resource id to a new binding over its inflated views, for DataBindingUtil. Only
 * the six layouts compared in getDataBinder have bindings; the edit-profile binding also receives
 * the binding component, while the rest take just the root view. The array form serves a layout
 * inflated as several roots and reuses the single-view form.
 */
package androidx.databinding;

import android.view.View;

import com.valtedor.app.common.databinding.ActivityChargeAccountBinding;
import com.valtedor.app.common.databinding.ActivityTransactionsBinding;
import com.valtedor.app.driver.R;
import com.valtedor.app.driver.databinding.ActivityEditProfileBindingImpl;
import com.valtedor.app.driver.databinding.ActivityMainBinding;
import com.valtedor.app.driver.databinding.ActivityStatisticsBinding;
import com.valtedor.app.driver.databinding.ActivityTravelBinding;

/**
 * What DataBindingUtil asks for the binding of a layout: the binding class of each bound layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The ids are compared one by one, and an id that matches none of them falls through to
        // null, meaning the layout has no binding.
        if (layoutId == R.layout.activity_edit_profile) return new ActivityEditProfileBindingImpl(component, view);
        if (layoutId == R.layout.activity_main) return new ActivityMainBinding(view);
        if (layoutId == R.layout.activity_travel) return new ActivityTravelBinding(view);
        if (layoutId == R.layout.activity_statistics) return new ActivityStatisticsBinding(view);
        if (layoutId == R.layout.activity_transactions) return new ActivityTransactionsBinding(view);
        if (layoutId == R.layout.activity_charge_account) return new ActivityChargeAccountBinding(view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only a single root is bound, through the view form; two or more roots give null.
        return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
