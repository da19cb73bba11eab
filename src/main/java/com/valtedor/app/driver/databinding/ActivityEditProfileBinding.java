/*
 * Abstract data-binding class for the activity_edit_profile layout. It holds final references to
 * that layout's views, assigned once in the constructor. It also holds two bindable variables, a
 * Driver and a Converters instance, whose setters are left abstract for a concrete subclass.
 * Static inflate methods build the view tree from R.layout.activity_edit_profile through
 * ViewDataBinding.inflateInternal, and bind methods wrap a view that was already inflated. Callers
 * get an instance from one of these, then supply data through setUser and setConverter.
 */
package com.valtedor.app.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.valtedor.app.common.models.Driver;
import com.valtedor.app.common.utils.Converters;
import com.valtedor.app.driver.R;

public abstract class ActivityEditProfileBinding extends ViewDataBinding {
  /**
   * The constructor sets each view field exactly once, and being final they are never reassigned
   * afterwards.
   */
  public final TextInputLayout accountNumberTextLayout;

  public final TextInputLayout addressTextLayout;

  public final AppBarLayout appBarLayout;

  public final MaterialButton buttonUpload;

  public final ImageView cameraHeaderImage;

  public final TextInputLayout carColorTextLayout;

  public final TextInputLayout carYearTextLayout;

  public final TextInputLayout certificateTextLayout;

  public final CollapsingToolbarLayout collapseToolbar;

  public final RecyclerView documents;

  public final TextInputLayout emailTextLayout;

  public final LinearLayoutCompat fieldsLayout;

  public final TextInputLayout firstNameTextLayout;

  public final MaterialAutoCompleteTextView genderAutocomplete;

  public final TextView labelNote;

  public final TextView labelStatus;

  public final TextInputLayout lastNameTextLayout;

  public final LinearLayout layoutNote;

  public final TextInputLayout mobileTextLayout;

  public final TextInputLayout plateNumTextLayout;

  public final ShapeableImageView profileImage;

  public final RecyclerView services;

  public final TextView textNote;

  public final TextView textStatus;

  public final Toolbar toolbar;

  public final TextView uploadRideLabel;

  @Bindable
    protected Driver mUser;

  @Bindable
    protected Converters mConverter;

  /**
   * The first three arguments go straight to ViewDataBinding. The view arguments then follow the
   * same order as the fields. Many share a type, such as the TextInputLayouts, so swapping two of
   * them would still compile but would wire the wrong view to a field.
   */
  protected ActivityEditProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputLayout accountNumberTextLayout, TextInputLayout addressTextLayout,
      AppBarLayout appBarLayout, MaterialButton buttonUpload, ImageView cameraHeaderImage,
      TextInputLayout carColorTextLayout, TextInputLayout carYearTextLayout,
      TextInputLayout certificateTextLayout, CollapsingToolbarLayout collapseToolbar,
      RecyclerView documents, TextInputLayout emailTextLayout, LinearLayoutCompat fieldsLayout,
      TextInputLayout firstNameTextLayout, MaterialAutoCompleteTextView genderAutocomplete,
      TextView labelNote, TextView labelStatus, TextInputLayout lastNameTextLayout,
      LinearLayout layoutNote, TextInputLayout mobileTextLayout, TextInputLayout plateNumTextLayout,
      ShapeableImageView profileImage, RecyclerView services, TextView textNote,
      TextView textStatus, Toolbar toolbar, TextView uploadRideLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountNumberTextLayout = accountNumberTextLayout;
    this.addressTextLayout = addressTextLayout;
    this.appBarLayout = appBarLayout;
    this.buttonUpload = buttonUpload;
    this.cameraHeaderImage = cameraHeaderImage;
    this.carColorTextLayout = carColorTextLayout;
    this.carYearTextLayout = carYearTextLayout;
    this.certificateTextLayout = certificateTextLayout;
    this.collapseToolbar = collapseToolbar;
    this.documents = documents;
    this.emailTextLayout = emailTextLayout;
    this.fieldsLayout = fieldsLayout;
    this.firstNameTextLayout = firstNameTextLayout;
    this.genderAutocomplete = genderAutocomplete;
    this.labelNote = labelNote;
    this.labelStatus = labelStatus;
    this.lastNameTextLayout = lastNameTextLayout;
    this.layoutNote = layoutNote;
    this.mobileTextLayout = mobileTextLayout;
    this.plateNumTextLayout = plateNumTextLayout;
    this.profileImage = profileImage;
    this.services = services;
    this.textNote = textNote;
    this.textStatus = textStatus;
    this.toolbar = toolbar;
    this.uploadRideLabel = uploadRideLabel;
  }

  /**
   * Abstract: the concrete binding decides how a new Driver reaches mUser and the views, while
   * getUser only reads mUser.
   */
  public abstract void setUser(Driver user);

  public Driver getUser() {
    return mUser;
  }

  /**
   * Abstract like setUser; getConverter only reads mConverter.
   */
  public abstract void setConverter(Converters converter);

  public Converters getConverter() {
    return mConverter;
  }

  /**
   * The root supplies the parent for layout parameters, and attachToRoot chooses whether the
   * inflated tree is added to it. This forwards to the four-argument overload with the default
   * binding component.
   */
  public static ActivityEditProfileBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The overloads that take an explicit component are deprecated, and the non-deprecated ones
   * forward to them with DataBindingUtil.getDefaultComponent().
   */
  @Deprecated
  public static ActivityEditProfileBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // The type argument fixes the return type to this class, which relies on activity_edit_profile
    // producing this binding.
    return ViewDataBinding.<ActivityEditProfileBinding>inflateInternal(inflater, R.layout.activity_edit_profile, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent at all, so the resulting view is not attached anywhere.
   */
  public static ActivityEditProfileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEditProfileBinding inflate(LayoutInflater inflater, Object component) {
    // A null root with attachToRoot false leaves the caller to add the root view to a hierarchy.
    return ViewDataBinding.<ActivityEditProfileBinding>inflateInternal(inflater, R.layout.activity_edit_profile, null, false, component);
  }

  /**
   * Wraps an existing view instead of inflating one, using the default component.
   */
  public static ActivityEditProfileBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEditProfileBinding bind(View view, Object component) {
    // The cast assumes the view was inflated from activity_edit_profile.
    return (ActivityEditProfileBinding)bind(component, view, R.layout.activity_edit_profile);
  }
}
