package com.brarotro.webrtc.demo.activities;

import app.calllog.CallDirection;
import app.calllog.CallType;

public class CallLogEntry {

    /**
     * Set only by the constructor, because there is no setter.
     */
    private int callId;
    private String peer;
    /**
     * Milliseconds since the epoch, as passed to java.util.Date.
     */
    private long timestamp;
    /**
     * Duration in seconds, as CallLogAdapter formats it.
     */
    private int duration;
    /**
     * callType holds a CallDirection and callState holds a CallType.
     */
    private CallDirection callType;
    private CallType callState;
    /**
     * answered, recorded and video are int flags. The adapter treats 1 as true, and answered == 0
     * on an incoming call as missed.
     */
    private int answered;
    private int recorded;
    private int video;

    public CallLogEntry(){}

    public CallLogEntry(int callId, String peer, long timestamp,
                        int duration, CallDirection callType, CallType callState,
                        int answered, int recorded, int video){
        this.callId = callId;
        this.peer = peer;
        this.timestamp = timestamp;
        this.duration = duration;
        this.callType = callType;
        this.callState = callState;
        this.answered = answered;
        this.recorded = recorded;
        this.video = video;
    }

    public CallDirection getCallType(){
        return this.callType;
    }

    public CallType getCallState(){
        return this.callState;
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

    public int getRecorded(){
        return this.recorded;
    }

    public void setAnswered(int value){
        this.answered = value;
    }

    public void setCallType(CallDirection direction){
        this.callType = direction;
    }

    public void setCallState(CallType type){
        this.callState = type;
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

    public void setRecorded(int value){
        this.recorded = value;
    }
}
