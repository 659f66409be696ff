/*
 * Connects MainActivity's bound fields and click handlers to views found under a root view, and
 * undoes that in unbind. The constructor fills each field by layout id, failing with the quoted
 * field description when a required view is missing or of the wrong type. The two call buttons,
 * the contact chooser and the active-user chooser get click listeners that forward to call,
 * chooseContact and chooseActiveUser. Those four views are also held here so unbind can detach
 * their listeners after nulling the activity's fields; unbind works only once.
 */
package com.brarotro.webrtc.demo.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.brarotro.webrtc.demo.android.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * The clickable views are kept apart from the activity's fields so unbind can still reach them
     * after it nulls those fields.
     */
    private View viewCall;

    private View viewCallVideo;

    private View viewChooseContact;

    private View viewChooseActiveUser;

    /**
     * source is the root view searched for each id; ButterKnife.bind on an activity passes its
     * window's decor view.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.destinationInput = Utils.findRequiredViewAsType(source, R.id.destination, "field 'destinationInput'", EditText.class);
        target.destinationLayout = Utils
            .findRequiredViewAsType(source, R.id.destinationLabel, "field 'destinationLayout'", TextInputLayout.class);
        View view = Utils.findRequiredView(source, R.id.call, "field 'callButton' and method 'call'");
        target.callButton = view;
        viewCall = view;
        // Both call buttons forward the clicked view to the same handler, so call can tell video
        // from voice by its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.call(clicked);
                }
            });
        view = Utils.findRequiredView(source, R.id.call_video, "field 'callVideoButton' and method 'call'");
        target.callVideoButton = view;
        viewCallVideo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.call(clicked);
                }
            });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
        view = Utils.findRequiredView(source, R.id.choose_contact, "field 'chooseContactButton' and method 'chooseContact'");
        target.chooseContactButton = view;
        viewChooseContact = view;
        // The contact and active-user choosers forward without a view, since their handlers take
        // no argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.chooseContact();
                }
            });
        view = Utils
            .findRequiredView(source, R.id.choose_active_user, "field 'chooseActiveUserButton' and method 'chooseActiveUser'");
        target.chooseActiveUserButton = view;
        viewChooseActiveUser = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.chooseActiveUser();
                }
            });
        target.drawer = Utils
            .findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
        target.callLogForm = Utils.findRequiredView(source, R.id.call_log_form, "field 'callLogForm'");
        target.numberCallForm = Utils.findRequiredView(source, R.id.number_call_form, "field 'numberCallForm'");
        target.callLogListView = Utils
            .findRequiredViewAsType(source, R.id.callLogList, "field 'callLogListView'", ListView.class);
        target.conversationsText = Utils
            .findRequiredViewAsType(source, R.id.conversations_label, "field 'conversationsText'", TextView.class);
        target.audioRecSwitch = Utils
            .findRequiredViewAsType(source, R.id.rec_audio, "field 'audioRecSwitch'", SwitchMaterial.class);
        target.audioMuteSwitch = Utils
            .findRequiredViewAsType(source, R.id.mute_audio, "field 'audioMuteSwitch'", SwitchMaterial.class);
        target.videoRecSwitch = Utils
            .findRequiredViewAsType(source, R.id.rec_video, "field 'videoRecSwitch'", SwitchMaterial.class);
        target.recordingOptions = Utils.findRequiredView(source, R.id.rec_options, "field 'recordingOptions'");
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // target is nulled on the first unbind, so a second call fails fast here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.destinationInput = null;
        target.destinationLayout = null;
        target.callButton = null;
        target.callVideoButton = null;
        target.progressBar = null;
        target.tabLayout = null;
        target.chooseContactButton = null;
        target.chooseActiveUserButton = null;
        target.drawer = null;
        target.callLogForm = null;
        target.numberCallForm = null;
        target.callLogListView = null;
        target.conversationsText = null;
        target.audioRecSwitch = null;
        target.audioMuteSwitch = null;
        target.videoRecSwitch = null;
        target.recordingOptions = null;

        // Each listener holds the activity, so detaching them lets the views stop referencing it.
        viewCall.setOnClickListener(null);
        viewCall = null;
        viewCallVideo.setOnClickListener(null);
        viewCallVideo = null;
        viewChooseContact.setOnClickListener(null);
        viewChooseContact = null;
        viewChooseActiveUser.setOnClickListener(null);
        viewChooseActiveUser = null;
    }
}
