/*
 * Checked exception naming the one Android permission found missing, both in its message and
 * through getPermission().
 */
package com.brarotro.webrtc.sdk.api.exception;

public class MissingPermissionsException extends Exception {

    private String permission;

    public MissingPermissionsException(String permission) {
        super(String.format("Missing permission: %s", permission));
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
