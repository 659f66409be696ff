/*
 * Holds the screen capture consent result as an immutable pair. The constructor sets both values
 * once, and the getters return them as given. Nothing here checks whether the result code means
 * consent was granted.
 */
package com.brarotro.webrtc.sdk.api.video;

import android.content.Intent;

/**
 * The result of the screen capture consent: its result code and the data intent that starts the
 * capture.
 */
public class ScreenCapturer {

    /**
     * This is a plain int, stored unchecked, so any result value passes through to the getter.
     */
    private final int screenCaptureIntentResult;
    private final Intent screenCaptureIntentData;

    public ScreenCapturer(int screenCaptureIntentResult, Intent screenCaptureIntentData) {
        this.screenCaptureIntentResult = screenCaptureIntentResult;
        this.screenCaptureIntentData = screenCaptureIntentData;
    }

    public Intent getScreenCaptureIntentData() {
        return screenCaptureIntentData;
    }

    public int getScreenCaptureIntentResult() {
        return screenCaptureIntentResult;
    }
}
