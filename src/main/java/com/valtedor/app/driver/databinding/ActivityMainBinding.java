/*
 * Holds four main-screen views found under root and the current LocationState, which it writes
 * straight to locationStateText. setVariable accepts only BR.locationState and passes it to
 * setLocationState; other ids return false.
 */
package com.valtedor.app.driver.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.valtedor.app.common.databinding.LayoutBinding;
import com.valtedor.app.driver.BR;
import com.valtedor.app.driver.R;
import com.valtedor.app.driver.activities.main.LocationState;

/**
 * Binding for R.layout.activity_main. Its locationState variable shows why no location is sent,
 * and hides that text while it is OK.
 */
public class ActivityMainBinding extends LayoutBinding {
    public final Toolbar toolbar;

    public final AppCompatToggleButton switchConnection;

    public final ViewPager requestsViewPager;

    public final TextView locationStateText;

    private LocationState locationState;

    public ActivityMainBinding(View root) {
        super(root);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.switchConnection = root.findViewById(R.id.switchConnection);
        this.requestsViewPager = root.findViewById(R.id.requestsViewPager);
        this.locationStateText = root.findViewById(R.id.locationStateText);
    }

    public LocationState getLocationState() {
        return locationState;
    }

    public void setLocationState(LocationState locationState) {
        this.locationState = locationState;
        // Each non-OK state sets its own message. OK leaves the text unchanged and only hides it.
        if (locationState == LocationState.PermissionDenied) {
            locationStateText.setText(R.string.location_permission_denied);
        } else if (locationState == LocationState.LocationDisabled) {
            locationStateText.setText(R.string.location_disabled);
        } else if (locationState == LocationState.PermissionNotAsked) {
            locationStateText.setText(R.string.location_permission_not_asked);
        }
        // Visible for every value except OK, including null, which keeps the previous text. For
        // example, PermissionDenied followed by null still shows the denied message.
        locationStateText.setVisibility(locationState == LocationState.OK ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.locationState) {
            // A value that is not a LocationState throws ClassCastException in the cast.
            setLocationState((LocationState) value);
            return true;
        }
        return false;
    }
}
