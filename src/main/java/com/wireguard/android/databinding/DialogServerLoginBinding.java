/*
 * Binds the server-login dialog layout, exposing four text fields (description, password, server,
 * username) and their four TextInputLayouts as final typed fields. Inflation goes through inflate,
 * which hands the new view to bind. bind looks up all eight children in a fixed order and either
 * returns a complete binding or throws naming the first missing id. No field can be left null, so
 * code using the binding can read any input without null checks.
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
 * ViewBinding implementation for R.layout.dialog_server_login
 *
 * Prefer using ViewBinding utility methods like {@code inflate} or {@code bind} to
 * generate and use this class.
 */
@SuppressWarnings("unused")
public final class DialogServerLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etDescription;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etServer;

  @NonNull
  public final TextInputEditText etUsername;

  /**
   * The TextInputLayouts are looked up separately from the edit texts, so a layout that has one of
   * a pair without the other still fails bind.
   */
  @NonNull
  public final TextInputLayout tilDescription;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilServer;

  @NonNull
  public final TextInputLayout tilUsername;

  /**
   * Private: instances come only from bind, after every argument has been found.
   */
  private DialogServerLoginBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etDescription, @NonNull TextInputEditText etPassword,
      @NonNull TextInputEditText etServer, @NonNull TextInputEditText etUsername,
      @NonNull TextInputLayout tilDescription, @NonNull TextInputLayout tilPassword,
      @NonNull TextInputLayout tilServer, @NonNull TextInputLayout tilUsername) {
    this.rootView = rootView;
    this.etDescription = etDescription;
    this.etPassword = etPassword;
    this.etServer = etServer;
    this.etUsername = etUsername;
    this.tilDescription = tilDescription;
    this.tilPassword = tilPassword;
    this.tilServer = tilServer;
    this.tilUsername = tilUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogServerLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout_* attributes are dropped until the view is added
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogServerLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached; it is attached afterwards only on request, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_server_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogServerLoginBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // The edit texts are looked up first and the layouts second, each group in alphabetical
      // order. This order decides which id is reported when several are missing: with both
      // et_server and til_server absent, the message names et_server.
      id = R.id.et_description;
      TextInputEditText etDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_server;
      TextInputEditText etServer = ViewBindings.findChildViewById(rootView, id);
      if (etServer == null) {
        break missingId;
      }

      id = R.id.et_username;
      TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.til_description;
      TextInputLayout tilDescription = ViewBindings.findChildViewById(rootView, id);
      if (tilDescription == null) {
        break missingId;
      }

      id = R.id.til_password;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.til_server;
      TextInputLayout tilServer = ViewBindings.findChildViewById(rootView, id);
      if (tilServer == null) {
        break missingId;
      }

      id = R.id.til_username;
      TextInputLayout tilUsername = ViewBindings.findChildViewById(rootView, id);
      if (tilUsername == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, but only after all eight
      // lookups have succeeded.
      return new DialogServerLoginBinding((LinearLayout) rootView, etDescription, etPassword,
          etServer, etUsername, tilDescription, tilPassword, tilServer, tilUsername);
    }
    // id still holds the id that returned null, because each assignment comes directly before its
    // own check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
