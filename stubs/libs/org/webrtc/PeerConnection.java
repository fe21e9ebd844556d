/*
 * Stand-in for WebRTC's PeerConnection (native library, not runnable here): no media flows; it writes
 * a minimal SDP of its own, stores descriptions, records candidates and tracks, and answers observers
 * at once.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the connection state in plain fields and calls each observer synchronously on the caller's
 * thread, whereas WebRTC reports on its own signaling thread. No ICE gathering, transport or media
 * ever happens here.
 */
public class PeerConnection {
    public final List<IceCandidate> iceCandidates = new ArrayList<>();
    public final List<MediaStreamTrack> tracks = new ArrayList<>();
    public SessionDescription localDescription;
    public SessionDescription remoteDescription;
    public boolean closed;

    PeerConnection() {
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        createDescription(observer, SessionDescription.Type.OFFER);
    }

    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        createDescription(observer, SessionDescription.Type.ANSWER);
    }

    /**
     * The SDP holds only a session header and one m-line per added track, for example two tracks
     * give mids 0 and 1. WebRTC also writes ICE credentials, a DTLS fingerprint and codec lines,
     * which are absent here.
     */
    private void createDescription(SdpObserver observer, SessionDescription.Type type) {
        if (closed) {
            observer.onCreateFailure("PeerConnection is closed");
            return;
        }
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.identityHashCode(this))
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (int i = 0; i < tracks.size(); i++) {
            sdp.append(tracks.get(i) instanceof VideoTrack ? "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n" : "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("a=mid:").append(i).append("\r\na=sendrecv\r\n");
        }
        observer.onCreateSuccess(new SessionDescription(type, sdp.toString()));
    }

    /**
     * Stores the description without parsing it, so malformed SDP succeeds here, unlike WebRTC,
     * which reports a set failure.
     */
    public void setLocalDescription(SdpObserver observer, SessionDescription description) {
        if (closed) {
            observer.onSetFailure("PeerConnection is closed");
            return;
        }
        localDescription = description;
        observer.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription description) {
        if (closed) {
            observer.onSetFailure("PeerConnection is closed");
            return;
        }
        remoteDescription = description;
        observer.onSetSuccess();
    }

    public void addIceCandidate(IceCandidate candidate) {
        iceCandidates.add(candidate);
    }

    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        tracks.add(track);
    }

    public void setAudioPlayout(boolean playout) {
    }

    public void setAudioRecording(boolean recording) {
    }

    /**
     * Always delivers an empty report, where WebRTC fills it with transport, codec and RTP
     * statistics.
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        callback.onStatsDelivered(new RTCStatsReport(new HashMap<>()));
    }

    public void close() {
        closed = true;
    }

    public void dispose() {
        closed = true;
    }

    public enum BundlePolicy {
        MAXBUNDLE
    }

    public enum ContinualGatheringPolicy {
        GATHER_CONTINUALLY
    }

    public enum IceConnectionState {
        CONNECTED,
        COMPLETED,
        FAILED
    }

    public enum IceGatheringState {
    }

    public enum IceTransportsType {
        RELAY
    }

    public enum SdpSemantics {
        UNIFIED_PLAN
    }

    public enum SignalingState {
    }

    public interface Observer {
        void onSignalingChange(SignalingState state);

        void onIceConnectionChange(IceConnectionState state);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState state);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] streams);

        void onTrack(RtpTransceiver transceiver);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public SdpSemantics sdpSemantics;
        public BundlePolicy bundlePolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public IceTransportsType iceTransportsType;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }
}
