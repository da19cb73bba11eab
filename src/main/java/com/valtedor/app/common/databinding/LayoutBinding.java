/*
 * Lets hand-written bindings pass as a ViewDataBinding, with every data-binding hook reduced to a
 * no-op.
 */
package com.valtedor.app.common.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the bindings whose views are found by id and whose variables are set straight on the
 * views, so nothing is left pending between frames.
 */
public abstract class LayoutBinding extends ViewDataBinding {
    protected LayoutBinding(View root) {
        // The cast picks the constructor that takes an Object, since a bare null would be
        // ambiguous; the 0 means no fields are observed.
        super((Object) null, root, 0);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells callers that no variable id is known, so setVariable never changes
        // a view.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
