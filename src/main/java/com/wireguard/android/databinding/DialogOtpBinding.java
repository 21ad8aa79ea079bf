/*
 * Gives typed access to the one-time-password dialog layout: a LinearLayout root holding a
 * TextInputLayout and a TextInputEditText. Either inflate overload inflates the layout and passes
 * the result to bind. bind finds both children and, if one is absent, throws a
 * NullPointerException naming the first id it could not find. Callers read the entered text
 * through etOtp and use getRoot as the view to show.
 */
package com.wireguard.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wireguard.android.R;

/**
 * ViewBinding implementation for R.layout.dialog_otp
 *
 * Prefer using ViewBinding utility methods like {@code inflate} or {@code bind} to
 * generate and use this class.
 */
@SuppressWarnings("unused")
public final class DialogOtpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field the code is typed into, found by the et_otp id anywhere below the root.
   */
  @NonNull
  public final TextInputEditText etOtp;

  @NonNull
  public final TextInputLayout tilOtp;

  private DialogOtpBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText etOtp,
      @NonNull TextInputLayout tilOtp) {
    this.rootView = rootView;
    this.etOtp = etOtp;
    this.tilOtp = tilOtp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes from the XML are not applied until the caller
    // adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterwards only on request, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOtpBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // et_otp is checked before til_otp, so if both are missing, the error names et_otp.
      id = R.id.et_otp;
      TextInputEditText etOtp = ViewBindings.findChildViewById(rootView, id);
      if (etOtp == null) {
        break missingId;
      }

      id = R.id.til_otp;
      TextInputLayout tilOtp = ViewBindings.findChildViewById(rootView, id);
      if (tilOtp == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, but only after both
      // children were found.
      return new DialogOtpBinding((LinearLayout) rootView, etOtp, tilOtp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
