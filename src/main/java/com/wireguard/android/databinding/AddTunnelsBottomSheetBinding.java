/*
 * Wraps the inflated add-tunnels bottom sheet layout, keeping its ConstraintLayout root and the
 * create-from-server button as typed final fields. Both inflate overloads inflate the layout and
 * pass the view to bind, which finds the button, casts the root and builds the binding. bind can
 * also be called alone on a view already inflated from this layout.
 */
package com.wireguard.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.wireguard.android.R;

/**
 * ViewBinding implementation for R.layout.add_tunnels_bottom_sheet
 *
 * Prefer using ViewBinding utility methods like {@code inflate} or {@code bind} to
 * generate and use this class.
 */
@SuppressWarnings("unused")
public final class AddTunnelsBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by its create_from_server id among the root's descendants, not only its direct children.
   */
  @NonNull
  public final MaterialButton createFromServer;

  /**
   * Same object as rootView and as the value of getRoot(), because bind passes the one cast root
   * view for both arguments.
   */
  @NonNull
  public final ConstraintLayout root;

  private AddTunnelsBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton createFromServer, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.createFromServer = createFromServer;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddTunnelsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddTunnelsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, with parent used only for layout params; when attachToParent is
    // true, parent must be non-null for addView to succeed.
    View root = inflater.inflate(R.layout.add_tunnels_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddTunnelsBottomSheetBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.create_from_server;
      MaterialButton createFromServer = ViewBindings.findChildViewById(rootView, id);
      if (createFromServer == null) {
        break missingId;
      }

      // Throws ClassCastException if the given view is not a ConstraintLayout, which happens when
      // bind is called on a view from another layout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new AddTunnelsBottomSheetBinding((ConstraintLayout) rootView, createFromServer, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
