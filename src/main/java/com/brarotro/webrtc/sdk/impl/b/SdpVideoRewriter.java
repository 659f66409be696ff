/*
 * Rewrites SDP so that the first video section with an FID-valued attribute gains two more FID
 * pairs and a SIM group. It parses the text with SdpParser, edits that section's attribute list in
 * place, and prints the whole session again. SDP without such a section or attribute comes back
 * reparsed and reprinted, without these additions.
 */
package com.brarotro.webrtc.sdk.impl.b;

import java.util.Arrays;
import java.util.List;

public class SdpVideoRewriter {

    /**
     * Appends an FID group for the two given SSRCs, then, for each of them, one ssrc line per
     * collected attribute with its parameters copied. With collected ssrc:111 cname:x and ssrc:111
     * msid:y, the pair 1, 2 adds ssrc-group:FID 1 2, ssrc:1 cname:x, ssrc:1 msid:y, ssrc:2 cname:x
     * and ssrc:2 msid:y.
     */
    private static void addSsrcGroup(SdpMediaSection mediaSection, List<SdpAttribute> ssrcAttributes, String primarySsrc, String rtxSsrc) {
        mediaSection.getAttributes().add(
                new SdpAttribute(
                        "ssrc-group",
                        "FID",
                        String.format("%s %s", primarySsrc, rtxSsrc)
                )
        );

        for (String ssrc : Arrays.asList(primarySsrc, rtxSsrc)) {
            for (SdpAttribute attribute : ssrcAttributes) {
                mediaSection.getAttributes().add(new SdpAttribute("ssrc", ssrc, attribute.getParameters()));
            }
        }
    }

    public static String rewrite(String sdp) {
        SdpSession session = SdpParser.parse(sdp);

        SdpMediaSection videoSection = CollectionUtils.findFirst(
                session.getMediaSections(),
                mediaSection -> mediaSection.getMediaLine().contains("m=video")
        );

        if (videoSection != null) {

            List<SdpAttribute> attributes = videoSection.getAttributes();
            // Matches any attribute whose value is FID, such as a=ssrc-group:FID 111 222, whose
            // parameters hold the two SSRCs.
            SdpAttribute fidAttribute = CollectionUtils.findFirst(
                    attributes,
                    ssrcAttribute -> "FID".equals(ssrcAttribute.getValue())
            );

            if (fidAttribute != null && fidAttribute.getParameters() != null) {
                String[] split = fidAttribute.getParameters().split(" ");
                // Collects the ssrc lines for the FID group's first SSRC. filter builds a new
                // list, so the additions to attributes in addSsrcGroup do not change what it
                // iterates.
                List<SdpAttribute> ssrcAttributes = CollectionUtils.filter(
                        attributes,
                        ssrcAttribute -> {
                            String ssrcValue = ssrcAttribute.getValue() == null ? "-1" : ssrcAttribute.getValue();
                            return "ssrc".equals(ssrcAttribute.getName()) && split[0].equals(ssrcValue);
                        }
                );
                addSsrcGroup(videoSection, ssrcAttributes, "1", "2");
                addSsrcGroup(videoSection, ssrcAttributes, "3", "4");

                int insertionIndex = CollectionUtils.indexOf(
                        attributes,
                        ssrcAttribute -> "FID".equals(ssrcAttribute.getValue())
                );
                insertionIndex = insertionIndex == -1 ? attributes.size() : insertionIndex;
                // The SIM group lists the original first SSRC followed by 1 and 3, for example
                // ssrc-group:SIM 111 1 3. It is inserted at the first FID attribute, which is the
                // original group, so it comes before that group.
                String parameters = String.format("%s 1 3", split[0]);
                attributes.add(
                        insertionIndex,
                        new SdpAttribute("ssrc-group", "SIM", parameters)
                );
            }
        }

        return session.toString();
    }
}
