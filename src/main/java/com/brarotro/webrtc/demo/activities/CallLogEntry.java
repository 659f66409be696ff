/*
 * Holds one call-history record as a mutable bean: a call id, the peer, when the call started, how
 * long it lasted, its direction and type, plus int flags. CallLogAdapter reads an entry to draw
 * one row, and passes it back to CallLogListener when that row's call button is tapped.
 */
package com.brarotro.webrtc.demo.activities;

import app.calllog.CallDirection;
import app.calllog.CallType;

public class CallLogEntry {

    private int callId;
    private String peer;
    /**
     * Milliseconds since the epoch, because CallLogAdapter passes it straight to new Date and
     * shows it as dd/MM/yyyy HH:mm.
     */
    private long timestamp;
    /**
     * Seconds: CallLogAdapter splits it into hours, minutes and seconds, so 3725 shows as
     * (01:02:05).
     */
    private int duration;
    private CallDirection direction;
    private CallType type;
    /**
     * answered, viewed and video are int flags. The adapter treats 1 as true, and answered == 0
     * on an incoming call as missed.
     */
    private int answered;
    private int viewed;
    private int video;

    /**
     * Leaves every field at zero or null for the setters to fill in; callId has no setter, so it
     * stays 0 unless the full constructor is used.
     */
    public CallLogEntry(){}

    public CallLogEntry(int callId, String peer, long timestamp,
                        int duration, CallDirection direction, CallType type,
                        int answered, int viewed, int video){
        this.callId = callId;
        this.peer = peer;
        this.timestamp = timestamp;
        this.duration = duration;
        this.direction = direction;
        this.type = type;
        this.answered = answered;
        this.viewed = viewed;
        this.video = video;
    }

    public CallDirection getDirection(){
        return this.direction;
    }

    public CallType getType(){
        return this.type;
    }

    public int getDuration(){
        return this.duration;
    }

    public int getCallId(){
        return this.callId;
    }

    public String getPeer(){
        return this.peer;
    }

    public long getTimestamp(){
        return this.timestamp;
    }

    public int getAnswered(){
        return this.answered;
    }

    public int getVideo(){
        return this.video;
    }

    public int getViewed(){
        return this.viewed;
    }

    public void setAnswered(int value){
        this.answered = value;
    }

    public void setDirection(CallDirection direction){
        this.direction = direction;
    }

    public void setType(CallType type){
        this.type = type;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    public void setPeer(String peer){
        this.peer = peer;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public void setVideo(int value){
        this.video = value;
    }

    public void setViewed(int value){
        this.viewed = value;
    }
}
