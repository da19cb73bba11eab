// Stand-in for EmptyStateRecyclerView (com.tylersuehr:esr), which no registry serves: a RecyclerView
// that shows, in place of its items, the display registered for the state it is put in.
package com.tylersuehr.esr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class EmptyStateRecyclerView extends RecyclerView {
    private final Map<Byte, StateDisplay> displays = new HashMap<>();
    private byte state = -1;
    private View stateView;

    public EmptyStateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateDisplay(byte state, StateDisplay display) {
        displays.put(state, display);
    }

    /** Shows the display of the given state; a state with none registered shows the items. */
    public void invokeState(byte state) {
        this.state = state;
        ViewGroup parent = (ViewGroup) getParent();
        if (stateView != null && parent != null) {
            parent.removeView(stateView);
        }
        stateView = null;
        StateDisplay display = displays.get(state);
        if (display == null || parent == null) {
            setVisibility(VISIBLE);
            return;
        }
        stateView = display.createView(getContext());
        parent.addView(stateView, parent.indexOfChild(this), getLayoutParams());
        setVisibility(GONE);
    }

    public byte getState() {
        return state;
    }
}
