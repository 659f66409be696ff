/*
 * Holds one media section as its m= line, the line right after it kept as mid, and its parsed
 * attributes. getAttributes returns the stored list itself, so SdpVideoRewriter's additions change
 * what toString prints.
 */
package com.brarotro.webrtc.sdk.impl.b;

import java.util.List;

public class SdpMediaSection {
    private final String mediaLine;
    private final String mid;
    private final List<SdpAttribute> attributes;

    public SdpMediaSection(String mediaLine, String mid, List<SdpAttribute> attributes) {
        this.mediaLine = mediaLine;
        this.mid = mid;
        this.attributes = attributes;
    }

    public List<SdpAttribute> getAttributes() {
        return attributes;
    }

    public String getMediaLine() {
        return mediaLine;
    }

    @Override
    public String toString() {
        // Prints the m= line, the mid line, then the attributes, all joined by CRLF; an empty
        // attribute list leaves a CRLF after mid.
        return String.format(
                "%s%s%s%s%s",
                mediaLine,
                SdpParser.lineSeparator,
                mid,
                SdpParser.lineSeparator,
                CollectionUtils.join(SdpParser.lineSeparator, CollectionUtils.map(attributes, SdpAttribute::toString))
        );
    }
}
