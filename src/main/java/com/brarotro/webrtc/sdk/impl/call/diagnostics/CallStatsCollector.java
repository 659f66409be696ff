/*
 * Samples WebRTC statistics for one call on a background pool every five seconds, keeps each
 * result in a list, and answers one-off stats requests. A periodic fetch only reads the peer
 * connection while ICE is connected or completed. The report is loaded into a fresh CallStats,
 * aggregated against the previous raw sample, scored for MOS when a round-trip time is present,
 * and the score is posted as a network-quality event. previousStats links one periodic fetch to
 * the next. lastStats caches the first on-demand snapshot, which finish reuses after it stops the
 * schedule.
 */
package com.brarotro.webrtc.sdk.impl.call.diagnostics;

import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.call.stats.CallStatsListener;
import com.brarotro.webrtc.sdk.impl.call.stats.StatsAggregator;
import com.brarotro.webrtc.sdk.impl.call.stats.StatsPopulator;
import com.brarotro.webrtc.sdk.impl.event.RTCNetworkQualityChangedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.webrtc.PeerConnection;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

public class CallStatsCollector {

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    private final String callId;
    private final PeerConnection peerConnection;
    private final List<CallStats> samples;
    private final EventBus eventSink;
    private boolean enabled;

    /**
     * Handle of the repeating collection task, kept so finish can cancel it.
     */
    private ScheduledFuture statsTask;
    /**
     * Raw stats from the last connected fetch, which later fetches aggregate against. It starts
     * null and becomes an empty CallStats on the first connected fetch.
     */
    private CallStats previousStats;
    /**
     * Snapshot from the first requestStats fetch. Once set, every later request returns it without
     * fetching again.
     */
    private CallStats lastStats;

    public CallStatsCollector(String callId, boolean enabled, PeerConnection peerConnection, EventBus eventSink) {
        this.callId = callId;
        this.enabled = enabled;
        this.peerConnection = peerConnection;
        this.samples = new ArrayList<>();
        this.eventSink = eventSink;
        // Collection starts as soon as the object is built; finish cancels it and ends the pool.
        schedulePeriodicCollection();
    }

    private void collectStats() {
        // Each periodic result is appended to the list returned by getSamples.
        fetchStats(samples::add);
    }

    private void fetchStats(CallStatsListener listener) {
        // With no peer connection, or with ICE neither connected nor completed, the listener gets
        // previousStats instead. That value is null until a connected fetch has happened.
        if (peerConnection == null || !isConnected(peerConnection.iceConnectionState())) {
            listener.handle(previousStats);
            return;
        }

        if (previousStats == null) {
            previousStats = new CallStats(enabled);
        }

        // getStats reports asynchronously, so processReport runs in its callback rather than here.
        peerConnection.getStats(rtcStatsReport -> processReport(listener, rtcStatsReport));
    }

    private boolean isConnected(PeerConnection.IceConnectionState state) {
        return PeerConnection.IceConnectionState.COMPLETED.equals(state) ||
                PeerConnection.IceConnectionState.CONNECTED.equals(state);
    }

    private void processReport(CallStatsListener listener, RTCStatsReport rtcStatsReport) {
        final Collection<RTCStats> statsMap = rtcStatsReport.getStatsMap().values();

        final CallStats stats = new CallStats(enabled);
        StatsPopulator.populate(stats, statsMap);

        final CallStats aggregatedStats = StatsAggregator.aggregate(previousStats, stats, enabled);
        // A zero round-trip time gives no MOS and no quality event for this sample, but the
        // aggregated stats are still delivered below.
        if (aggregatedStats.getCurrentRoundTripTime() != 0) {
            final MosCalculator mosCalculator = new MosCalculator(
                    aggregatedStats.getCurrentRoundTripTime(),
                    aggregatedStats.getAudio().getRemote().getJitter(),
                    aggregatedStats.getAudio().getRemote().getPacketsReceived(),
                    aggregatedStats.getAudio().getRemote().getPacketsLost(),
                    aggregatedStats.getAudio().getCodec());

            aggregatedStats.setMos(mosCalculator.getMos());
            eventSink.post(new RTCNetworkQualityChangedEvent(mosCalculator));
        }

        // The raw sample, not the aggregated one, becomes the baseline for the next aggregation.
        previousStats = stats;
        listener.handle(aggregatedStats);
    }

    private void processInitialReport(CallStatsListener listener, RTCStatsReport rtcStatsReport) {
        lastStats = new CallStats(enabled);

        final Collection<RTCStats> statsMap = rtcStatsReport.getStatsMap().values();

        StatsPopulator.populate(lastStats, statsMap);

        listener.handle(lastStats);
    }

    private void schedulePeriodicCollection() {
        // The first run is five seconds after construction, and each later run is five seconds
        // after the previous one ends, so runs of this task never overlap.
        statsTask = executor.scheduleWithFixedDelay(() -> collectStats(), 5, 5, TimeUnit.SECONDS);
    }

    public List<CallStats> getSamples() {
        return samples;
    }

    public void requestStats(CallStatsListener listener) {
        if (lastStats != null) {
            listener.handle(lastStats);
            return;
        }

        // With no peer connection and nothing cached, the listener receives null.
        if (peerConnection == null) {
            listener.handle(null);
            return;
        }

        // The snapshot built in the callback is stored in lastStats, so this fetch happens at most
        // once per successful report.
        peerConnection.getStats(rtcStatsReport -> processInitialReport(listener, rtcStatsReport));
    }

    public void setEnabled(boolean enabled) {
        // Only affects CallStats objects and aggregations created after the call. Samples already
        // stored keep the flag they were built with.
        this.enabled = enabled;
    }

    public void finish(CallStatsListener listener) {
        if (statsTask != null && !statsTask.isDone()) {
            // Passing true also interrupts a collection run that is in progress.
            statsTask.cancel(true);
        }
        // The periodic task was the pool's only work, so its threads end here.
        executor.shutdown();

        // Hands back the cached snapshot if one exists, otherwise fetches one more report.
        requestStats(listener);
    }
}
