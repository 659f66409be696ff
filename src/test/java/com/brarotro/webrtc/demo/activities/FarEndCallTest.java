/*
 * Places one outgoing call from a single signed-in app to each of the PSTN, SIP and conversations
 * sections in turn, using a digit string for PSTN and a name for the others. Each call waits to
 * connect, is hung up from the call screen, and must end with the no-error hang-up reason. A media
 * player create listener collects every player the app builds, so each round can tell whether the
 * app played its own ringback.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.brarotro.webrtc.demo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Calls to destinations outside the platform, answered by the stand-in's far end. */
@RunWith(RobolectricTestRunner.class)
public class FarEndCallTest {

    @Test
    public void phoneSipAndConversationsCallsAreEstablishedAndHungUp() throws Exception {
        SignedInApp app = new SignedInApp("alice");
        List<ShadowMediaPlayer> ringbacks = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringbacks.add(shadow));
        for (DemoSection section : new DemoSection[] {DemoSection.PSTN, DemoSection.SIP, DemoSection.CONVERSATIONS}) {
            // Every round, the first included, waits until the call button is enabled before it
            // places the next call.
            app.until(() -> app.main.findViewById(R.id.call).isEnabled());
            ActiveCallActivity screen = SignedInApp.shown(app.call(section, section == DemoSection.PSTN ? "12025550199" : "desk-7", false));
            // The duration view becoming visible is taken as the sign that the call is
            // established.
            app.until(() -> screen.findViewById(R.id.call_duration).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.hangup).getVisibility());
            screen.findViewById(R.id.hangup).performClick();
            app.until(screen::isFinishing);
            // A phone call rings at the far end's own tone, with no ringback of the app's.
            assertEquals(section != DemoSection.PSTN, !ringbacks.isEmpty());
            // Clearing the list makes each section's ringback check start from empty.
            ringbacks.clear();
            assertEquals(screen.getString(R.string.hangup_reason, "NO_ERROR"),
                    ((TextView) screen.findViewById(R.id.call_status)).getText().toString());
        }
    }
}
