/*
 * Reply to a log submission; inserted stays 0 unless set.
 */
package com.brarotro.webrtc.demo.service;

public class LogResponse {

    private int inserted;

    public int getInserted() {
        return inserted;
    }

    public void setInserted(int inserted) {
        this.inserted = inserted;
    }
}
