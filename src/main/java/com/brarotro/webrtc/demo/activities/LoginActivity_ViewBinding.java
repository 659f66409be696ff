/*
 * Wires LoginActivity's fields and its two click handlers to views found under source, treating
 * every view as optional because the activity binds both the auto-login layout and the login form.
 * A view that is missing leaves its field null and gets no listener. unbind clears everything and
 * can run only once.
 */
package com.brarotro.webrtc.demo.activities;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.brarotro.webrtc.demo.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewStartButton;

  private View viewAdvancedButton;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    target.usernameInput = Utils.findOptionalViewAsType(source, R.id.username, "field 'usernameInput'", EditText.class);
    target.passwordInput = Utils.findOptionalViewAsType(source, R.id.password, "field 'passwordInput'", EditText.class);
    View view;
    // The view is looked up directly, so a layout without the button leaves startButton null and
    // no click handler is set.
    view = source.findViewById(R.id.start_button);
    target.startButton = Utils.castView(view, R.id.start_button, "field 'startButton'", Button.class);
    if (view != null) {
      viewStartButton = view;
      // The debouncing listener ignores rapid repeat clicks, so a double tap starts one login.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.login();
        }
      });
    }
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.loading, "field 'progressBar'", ProgressBar.class);
    // Same optional lookup as the start button, for the control that toggles the region dropdown.
    view = source.findViewById(R.id.advancedButton);
    target.advancedButton = Utils.castView(view, R.id.advancedButton, "field 'advancedButton'", TextView.class);
    if (view != null) {
      viewAdvancedButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.showLocationDropdown();
        }
      });
    }
    target.locationDropdownLayout = Utils.findOptionalViewAsType(source, R.id.locationDropdownLayout, "field 'locationDropdownLayout'", TextInputLayout.class);
    target.locationDropdown = Utils.findOptionalViewAsType(source, R.id.locationDropdown, "field 'locationDropdown'", AutoCompleteTextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameInput = null;
    target.passwordInput = null;
    target.startButton = null;
    target.progressBar = null;
    target.advancedButton = null;
    target.locationDropdownLayout = null;
    target.locationDropdown = null;

    // Listeners are cleared only from views that were found at bind time.
    if (viewStartButton != null) {
      viewStartButton.setOnClickListener(null);
      viewStartButton = null;
    }
    if (viewAdvancedButton != null) {
      viewAdvancedButton.setOnClickListener(null);
      viewAdvancedButton = null;
    }
  }
}
