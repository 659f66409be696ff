/*
 * Holds parsed SDP session lines and media sections and prints them back as SDP text.
 */
package com.brarotro.webrtc.sdk.impl.b;

import java.util.List;

public class SdpSession {
    private final List<String> sessionLines;
    private final List<SdpMediaSection> mediaSections;

    public SdpSession(List<String> sessionLines, List<SdpMediaSection> mediaSections) {
        this.sessionLines = sessionLines;
        this.mediaSections = mediaSections;
    }

    public List<SdpMediaSection> getMediaSections() {
        return mediaSections;
    }

    @Override
    public String toString() {
        // Prints the session lines, a CRLF, the sections separated by CRLF, then a final CRLF, so
        // the text ends with a line break.
        return String.format(
                "%s%s%s%s",
                CollectionUtils.join(SdpParser.lineSeparator, sessionLines),
                SdpParser.lineSeparator,
                CollectionUtils.join(SdpParser.lineSeparator, CollectionUtils.map(mediaSections, SdpMediaSection::toString)),
                SdpParser.lineSeparator
        );
    }
}
