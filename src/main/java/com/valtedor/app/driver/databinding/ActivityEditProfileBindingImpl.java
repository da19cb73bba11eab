/*
 * Binds the edit-profile layout. The constructor looks up each view once under root and passes
 * them all to the superclass. setUser and setConverter store the user and converter variables and
 * announce them, and setVariable routes a variable id to those setters. No binding expression runs
 * here: executeBindings is empty, so the stored variables never reach the views through this
 * class.
 */
package com.valtedor.app.driver.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.valtedor.app.common.models.Driver;
import com.valtedor.app.common.utils.Converters;
import com.valtedor.app.driver.BR;
import com.valtedor.app.driver.R;

/**
 * The binding that R.layout.activity_edit_profile inflates into: each field is the layout's view
 * with that id.
 */
public class ActivityEditProfileBindingImpl extends ActivityEditProfileBinding {
    public ActivityEditProfileBindingImpl(DataBindingComponent bindingComponent, View root) {
        // findViewById returns null for an id the inflated layout lacks, so that view is passed as
        // null and the constructor does not fail.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.accountNumberTextLayout), root.findViewById(R.id.addressTextLayout),
                root.findViewById(R.id.appBarLayout), root.findViewById(R.id.buttonUpload),
                root.findViewById(R.id.cameraHeaderImage), root.findViewById(R.id.carColorTextLayout),
                root.findViewById(R.id.carYearTextLayout), root.findViewById(R.id.certificateTextLayout),
                root.findViewById(R.id.collapseToolbar), root.findViewById(R.id.documents),
                root.findViewById(R.id.emailTextLayout), root.findViewById(R.id.fieldsLayout),
                root.findViewById(R.id.firstNameTextLayout), root.findViewById(R.id.genderAutocomplete),
                root.findViewById(R.id.labelNote), root.findViewById(R.id.labelStatus),
                root.findViewById(R.id.lastNameTextLayout), root.findViewById(R.id.layoutNote),
                root.findViewById(R.id.mobileTextLayout), root.findViewById(R.id.plateNumTextLayout),
                root.findViewById(R.id.profileImage), root.findViewById(R.id.services),
                root.findViewById(R.id.textNote), root.findViewById(R.id.textStatus),
                root.findViewById(R.id.toolbar), root.findViewById(R.id.uploadRideLabel));
    }

    @Override
    public void setUser(Driver user) {
        mUser = user;
        // Observers of BR.user are told of the change; the value itself is only kept in mUser.
        notifyPropertyChanged(BR.user);
    }

    @Override
    public void setConverter(Converters converter) {
        mConverter = converter;
        notifyPropertyChanged(BR.converter);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // An unknown id returns false, so the caller learns this layout has no such variable. A
        // value of the wrong type throws ClassCastException in the cast.
        if (variableId == BR.user) {
            setUser((Driver) variable);
        } else if (variableId == BR.converter) {
            setConverter((Converters) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, so a change inside an observed object never triggers a rebind.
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
        // Always false, matching the empty executeBindings: nothing is ever queued.
        return false;
    }
}
