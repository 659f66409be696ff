/*
 * Records when a call started, was established and ended, and reports the time from establishment
 * to the end in whole seconds. While the call is still running, it counts up to now. The start is
 * stamped at construction, each setter stamps the current time, and joining counts as
 * establishing.
 */
package com.brarotro.webrtc.sdk.impl.call;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CallDuration {

    private Date startTime;

    private Date establishTime;

    private Date endTime;

    CallDuration() {
        setStartTime(new Date());
    }

    /**
     * Returns 0 until the call is established; e.g. an end 65,900 ms after establishment gives 65,
     * because the conversion drops the leftover milliseconds.
     */
    public int duration() {
        if (establishTime == null) {
            return 0;
        }
        Date currentTime = endTime != null ? endTime : new Date();
        return getDurationInSeconds(currentTime);
    }

    private int getDurationInSeconds(final Date currentTime) {
        return (int) TimeUnit.MILLISECONDS.toSeconds(currentTime.getTime() - establishTime.getTime());
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getEstablishTime() {
        return establishTime;
    }

    public Date getJoinTime() {
        return getEstablishTime();
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setCallEnded() {
        setEndTime(new Date());
    }

    public void setCallEstablished() {
        setEstablishTime(new Date());
    }

    public void setCallJoined() {
        setCallEstablished();
    }

    private void setEndTime(final Date endTime) {
        this.endTime = endTime;
    }

    private void setEstablishTime(final Date establishTime) {
        this.establishTime = establishTime;
    }

    private void setStartTime(final Date startTime) {
        this.startTime = startTime;
    }
}
