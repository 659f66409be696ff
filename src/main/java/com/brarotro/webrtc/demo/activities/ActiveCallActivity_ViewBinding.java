/*
 * Connects ActiveCallActivity's view fields to the views of an inflated layout and later clears
 * them. The constructor fills every field at once; unbind empties them and may run only once per
 * binding.
 */
package com.brarotro.webrtc.demo.activities;

import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.video.VideoRenderer;

public class ActiveCallActivity_ViewBinding implements Unbinder {
  private ActiveCallActivity target;

  public ActiveCallActivity_ViewBinding(ActiveCallActivity target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or of another type, naming the field in the
    // message. A layout lacking any of these ids therefore fails at bind time rather than later
    // with a null.
    target.callStatus = Utils.findRequiredViewAsType(source, R.id.call_status, "field 'callStatus'", TextView.class);
    target.remotePeerLabel = Utils.findRequiredViewAsType(source, R.id.remote_peer, "field 'remotePeerLabel'", TextView.class);
    target.callDuration = Utils.findRequiredViewAsType(source, R.id.call_duration, "field 'callDuration'", Chronometer.class);
    target.closeButton = Utils.findRequiredView(source, R.id.close, "field 'closeButton'");
    target.hangupButton = Utils.findRequiredView(source, R.id.hangup, "field 'hangupButton'");
    target.remoteVideoRenderer = Utils.findRequiredViewAsType(source, R.id.remote_video, "field 'remoteVideoRenderer'", VideoRenderer.class);
    target.localVideoRenderer = Utils.findRequiredViewAsType(source, R.id.local_video, "field 'localVideoRenderer'", VideoRenderer.class);
    target.recordingInfo = Utils.findRequiredView(source, R.id.recording_info, "field 'recordingInfo'");
    target.networkQualityLabel = Utils.findRequiredViewAsType(source, R.id.network_quality_status, "field 'networkQualityLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ActiveCallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so a second unbind hits the check
    // above and throws.
    this.target = null;

    // Nulling the fields stops the activity holding on to these views.
    target.callStatus = null;
    target.remotePeerLabel = null;
    target.callDuration = null;
    target.closeButton = null;
    target.hangupButton = null;
    target.remoteVideoRenderer = null;
    target.localVideoRenderer = null;
    target.recordingInfo = null;
    target.networkQualityLabel = null;
  }
}
