/*
 * Lists the info message types and maps them to and from their wire strings. fromString scans
 * values() and returns the first constant whose typeName is equal to the argument.
 */
package com.brarotro.webrtc.sdk.impl.call;

/**
 * Kind of an info message exchanged within a call; the type name is its wire "type".
 */
public enum InfoType {
    REMOTE_NETWORK_QUALITY("remote_network_quality");

    private final String typeName;

    InfoType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns null for a null or unknown type name.
     */
    public static InfoType fromString(String typeName) {
        for (InfoType infoType : values()) {
            // The comparison is made on the constant's own non-null name, so a null argument never
            // throws; it matches nothing, and null is returned.
            if (infoType.typeName.equals(typeName)) {
                return infoType;
            }
        }
        return null;
    }

    public String getTypeName() {
        return typeName;
    }
}
