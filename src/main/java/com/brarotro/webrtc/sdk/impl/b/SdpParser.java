/*
 * Builds an SdpSession by moving one shared cursor across the CRLF-split lines, first over the
 * session lines and then recursively over the media sections. Each section takes its m= line, then
 * the next line unconditionally as mid, then every following line up to the next m= as a candidate
 * attribute.
 */
package com.brarotro.webrtc.sdk.impl.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Splits SDP into session lines, meaning everything before the first m= line, and media sections,
 * one for each m= line.
 */
public class SdpParser {

    /**
     * Public and mutable: parsing splits on it, and SdpSession and SdpMediaSection print with it,
     * so changing it affects both input and output.
     */
    public static String lineSeparator = "\r\n";

    /**
     * The cursor must point at an m= line that has at least one line after it, or get throws. The
     * recursion adds one stack frame per media section.
     */
    private static void parseMediaSections(AtomicInteger cursorIndex, List<String> sdpLines, List<SdpMediaSection> output) {
        String mediaLine = sdpLines.get(cursorIndex.get());

        cursorIndex.incrementAndGet();
        String mid = sdpLines.get(cursorIndex.get());

        cursorIndex.incrementAndGet();

        List<SdpAttribute> attributes = new ArrayList<>();
        // Lines that do not parse as attributes are dropped here, so they are absent when the
        // session is printed again.
        while (isWithinSection(cursorIndex.get(), sdpLines)) {
            SdpAttribute attribute = parseAttribute(sdpLines.get(cursorIndex.get()));
            if (attribute != null) {
                attributes.add(attribute);
            }

            cursorIndex.incrementAndGet();
        }

        output.add(new SdpMediaSection(mediaLine, mid, attributes));

        if (cursorIndex.get() >= sdpLines.size()) {
            return;
        }

        parseMediaSections(cursorIndex, sdpLines, output);
    }

    private static boolean isWithinSection(int index, List<String> array) {
        // Every m= line, m=application included, starts a new section.
        return index < array.size() && !array.get(index).startsWith("m=");
    }

    public static SdpSession parse(String sdp) {
        // String.split drops trailing empty strings, so a final CRLF adds no empty line. SDP
        // without an m= line has session lines only.
        List<String> sdpLines = Arrays.asList(sdp.split(lineSeparator));

        List<String> sessionLines = new ArrayList<>();
        AtomicInteger sdpCursorIndex = new AtomicInteger(0);
        while (isWithinSection(sdpCursorIndex.get(), sdpLines)) {
            sessionLines.add(sdpLines.get(sdpCursorIndex.get()));
            sdpCursorIndex.incrementAndGet();
        }

        List<SdpMediaSection> mediaSections = new ArrayList<>();
        if (sdpCursorIndex.get() < sdpLines.size()) {
            parseMediaSections(sdpCursorIndex, sdpLines, mediaSections);
        }

        return new SdpSession(sessionLines, mediaSections);
    }

    /**
     * Uses contains rather than startsWith, so any line holding a= counts. The name starts after
     * the first '=' in the line.
     */
    private static SdpAttribute parseAttribute(String line) {
        if (!line.contains("a=")) {
            return null;
        }
        int index = line.indexOf("=");
        if (index == -1) {
            return null;
        }

        return parseAttributeValue(line.substring(index + 1));
    }

    /**
     * Splits at the first ':' and then at the first space. For example, rtpmap:96 VP8/90000 gives
     * name rtpmap, value 96 and parameters VP8/90000, while rtcp-mux gives a name only.
     */
    private static SdpAttribute parseAttributeValue(String attributeValueLine) {
        int valueIndex = attributeValueLine.indexOf(":");

        if (valueIndex == -1) {
            return new SdpAttribute(attributeValueLine);
        }

        String name = attributeValueLine.substring(0, valueIndex);
        String value = attributeValueLine.substring(valueIndex + 1);

        int parametersIndex = value.indexOf(" ");
        if (parametersIndex == -1) {
            return new SdpAttribute(name, value);
        }

        String actualValue = value.substring(0, parametersIndex);
        String parameters = value.substring(parametersIndex + 1);

        return new SdpAttribute(name, actualValue, parameters);
    }
}
