/*
 * Checks that SdpParser splits SDP text into session lines and media sections, each started by an
 * m= line. It also checks that every a= line is parsed into a name, a value and parameters, and
 * that the session prints back as CRLF-terminated text.
 */
package com.brarotro.webrtc.sdk.impl.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class SdpParserTest {

    @Test
    public void splitsSessionAndMediaSectionsAndParsesAttributes() {
        String sdp = String.join("\r\n",
                "v=0",
                "s=-",
                "m=audio 9 RTP/SAVPF 111",
                "a=mid:0",
                "c=IN IP4 0.0.0.0",
                "a=rtpmap:111 opus/48000/2",
                "a=sendrecv",
                "m=video 9 RTP/SAVPF 96",
                "a=mid:1",
                "a=ssrc-group:FID 1 2");

        // The input has no CRLF after its last line, but toString is expected to end with one.
        SdpSession session = SdpParser.parse(sdp);

        List<SdpMediaSection> sections = session.getMediaSections();
        assertEquals(2, sections.size());
        // The audio section holds three a= lines but has only two attributes. The mid line is
        // therefore kept apart from the attribute list, although toString still prints it.
        List<SdpAttribute> audio = sections.get(0).getAttributes();
        assertEquals(2, audio.size());
        // For "rtpmap:111 opus/48000/2", the name is the text before the colon, the value is the
        // text up to the first space, and the parameters are the rest.
        assertEquals("rtpmap", audio.get(0).getName());
        assertEquals("111", audio.get(0).getValue());
        assertEquals("opus/48000/2", audio.get(0).getParameters());
        assertEquals("sendrecv", audio.get(1).getName());
        // A flag attribute with no colon has a null value.
        assertNull(audio.get(1).getValue());
        assertEquals("FID", sections.get(1).getAttributes().get(0).getValue());
        // For "ssrc-group:FID 1 2" the parameters are "1 2", so parameters may themselves contain
        // spaces.
        assertEquals("1 2", sections.get(1).getAttributes().get(0).getParameters());
        // The c= line is not an attribute and is dropped; the output ends with CRLF.
        assertEquals(sdp.replace("c=IN IP4 0.0.0.0\r\n", "") + "\r\n", session.toString());
    }

    @Test
    public void aDataChannelSectionIsASectionOfItsOwnAndNoSectionIsNoError() {
        String sdp = "v=0\r\nm=video 9 RTP/SAVPF 96\r\na=mid:0\r\na=sendonly\r\n"
                + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\na=mid:1\r\na=sctp-port:5000\r\n";
        // The round trip shows that an application section with data-channel lines stays a section
        // of its own, in its original order.
        assertEquals(sdp, SdpParser.parse(sdp).toString());
        // SDP without any m= line parses to an empty section list rather than failing.
        assertTrue(SdpParser.parse("v=0\r\ns=-\r\n").getMediaSections().isEmpty());
    }
}
