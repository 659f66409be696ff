/*
 * Checks that SdpVideoRewriter adds simulcast SSRC groups to a video section that has an FID
 * group, and leaves the text unchanged otherwise. HEAD holds the session, audio and video lines
 * shared by both cases and ends with CRLF so that ssrc lines can be appended.
 */
package com.brarotro.webrtc.sdk.impl.b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SdpVideoRewriterTest {

    private static final String HEAD = String.join("\r\n",
            "v=0",
            "s=-",
            "m=audio 9 RTP/SAVPF 111",
            "a=mid:0",
            "a=rtpmap:111 opus/48000/2",
            "m=video 9 RTP/SAVPF 96",
            "a=mid:1",
            "a=rtpmap:96 VP8/90000",
            "");

    @Test
    public void addsSimulcastGroupsToTheVideoSectionWithAnFidGroup() {
        String sdp = HEAD + String.join("\r\n",
                "a=ssrc-group:FID 1111 2222",
                "a=ssrc:1111 cname:x",
                "a=ssrc:1111 msid:s v",
                "a=ssrc:2222 cname:x",
                "");

        // Expected output: a SIM group naming the original primary 1111 and the new primaries 1
        // and 3 comes first, then the original lines. After them come two FID pairs, (1,2) and
        // (3,4). Each new SSRC repeats both the cname and the msid lines of 1111, even though the
        // original 2222 carried only cname.
        String expected = HEAD + String.join("\r\n",
                "a=ssrc-group:SIM 1111 1 3",
                "a=ssrc-group:FID 1111 2222",
                "a=ssrc:1111 cname:x",
                "a=ssrc:1111 msid:s v",
                "a=ssrc:2222 cname:x",
                "a=ssrc-group:FID 1 2",
                "a=ssrc:1 cname:x",
                "a=ssrc:1 msid:s v",
                "a=ssrc:2 cname:x",
                "a=ssrc:2 msid:s v",
                "a=ssrc-group:FID 3 4",
                "a=ssrc:3 cname:x",
                "a=ssrc:3 msid:s v",
                "a=ssrc:4 cname:x",
                "a=ssrc:4 msid:s v",
                "");
        assertEquals(expected, SdpVideoRewriter.rewrite(sdp));
    }

    @Test
    public void leavesSdpWithoutAnFidGroupAsItWas() {
        String sdp = HEAD + "a=ssrc:1111 cname:x\r\n";

        // Without an FID group the output is exactly the input text.
        assertEquals(sdp, SdpVideoRewriter.rewrite(sdp));
    }
}
