/*
 * Wires FeedbackActivity's text field, debug switch and submit button to views found under source,
 * and clears them again in unbind.
 */
package com.brarotro.webrtc.demo.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarotro.webrtc.demo.android.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  private View viewFeedbackButton;

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or has the wrong type; the quoted text
    // names the field in that error.
    target.feedbackText = Utils.findRequiredViewAsType(source, R.id.feedback_text, "field 'feedbackText'", EditText.class);
    target.debugLogsSwitch = Utils.findRequiredViewAsType(source, R.id.debug_logs, "field 'debugLogsSwitch'", Switch.class);
    View view;
    view = Utils.findRequiredView(source, R.id.feedback_button, "method 'submitFeedback'");
    viewFeedbackButton = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap sends the feedback only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submitFeedback();
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // unbind can run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedbackText = null;
    target.debugLogsSwitch = null;

    viewFeedbackButton.setOnClickListener(null);
    viewFeedbackButton = null;
  }
}
