/*
 * Immutable options for a phone-number call, assembled with a mutable Builder. Get one from
 * builder(), chain its setters, then build() copies the current values into a new instance.
 */
package com.brarotro.webrtc.sdk.api.call.options;

/**
 * Can be built only through the Builder. If no builder field is set, the call has no caller
 * number, null recording options and viber off.
 */
public class CallPhoneNumberOptions {

    private final String from;
    private final RecordingOptions recordingOptions;
    private final boolean viber;

    private CallPhoneNumberOptions(String from, RecordingOptions recordingOptions, boolean viber) {
        this.from = from;
        this.recordingOptions = recordingOptions;
        this.viber = viber;
    }

    /**
     * Each call returns a fresh Builder, so options from different builders never share state.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getFrom() {
        return from;
    }

    public RecordingOptions getRecordingOptions() {
        return recordingOptions;
    }

    public boolean getViber() {
        return viber;
    }

    public static final class Builder {

        private String from;
        private RecordingOptions recordingOptions;
        private boolean viber;

        private Builder() {
        }

        /**
         * Can be called repeatedly; each call snapshots the fields, so later setter calls leave
         * instances already built unchanged.
         */
        public CallPhoneNumberOptions build() {
            return new CallPhoneNumberOptions(from, recordingOptions, viber);
        }

        /**
         * Specifies the number presented as the caller.
         */
        public Builder from(String from) {
            this.from = from;
            return this;
        }

        /**
         * Configure recording.
         */
        public Builder recordingOptions(RecordingOptions recordingOptions) {
            // The reference is stored as given; if it is never set, getRecordingOptions returns
            // null rather than an all-false instance.
            this.recordingOptions = recordingOptions;
            return this;
        }
    }
}
