package fmradio.radio.henilshahapps.media.service;

import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.session.MediaSession;
import android.os.Binder;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

/** The device's parts that Robolectric leaves out and playback needs: the media session service, a decoder, a sound output. */
public final class MediaHost {

    private MediaHost() {
    }

    /** The host's parts for playing through MusicService: an MP3 decoder, and its session reached by controllers. */
    public static void install(MusicService service) throws Exception {
        addMp3Decoder();
        routeTransportControls(service.mPlaybackManager.mSession);
    }

    /**
     * The system's media session service: a controller's transport call (play, pause, playFromSearch ...) reaches the
     * session's callback stub as the system passes it. Call before any controller of the session is made.
     */
    private static void routeTransportControls(MediaSessionCompat session) throws Exception {
        MediaSession framework = (MediaSession) session.getMediaSession();
        Object callbacks = ReflectionHelpers.getField(framework, "mCbStub");
        Class<?> controller = Class.forName("android.media.session.ISessionController", false, MediaSession.class.getClassLoader());
        Object binder = Proxy.newProxyInstance(controller.getClassLoader(), new Class<?>[]{controller}, (proxy, method, args) -> {
            String name = "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
            int count = args == null ? 0 : args.length;
            for (Method target : callbacks.getClass().getMethods()) {
                if (target.getName().equals(name) && target.getParameterCount() == count + 2) {
                    // (package, args...) -> (package, pid, uid, args...)
                    Object[] passed = new Object[count + 2];
                    passed[0] = args[0];
                    passed[1] = Process.myPid();
                    passed[2] = Process.myUid();
                    System.arraycopy(args, 1, passed, 3, count - 1);
                    return target.invoke(callbacks, passed);
                }
            }
            if (method.getName().equals("asBinder")) return new Binder();
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == long.class) return 0L;
            return null;
        });
        ReflectionHelpers.setField(framework.getSessionToken(), "mBinder", binder);
    }

    /** The device's MP3 decoder (silence out, 1152 stereo samples a frame): without one ExoPlayer ends a stream at once. */
    private static void addMp3Decoder() {
        MediaCodecUtil.clearDecoderInfoCache();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.mp3.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2)).build())
                .build());
        ShadowMediaCodec.addDecoder("fake.mp3.decoder", new ShadowMediaCodec.CodecConfig(8192, 1152 * 2 * 2, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[1152 * 2 * 2]);
        }));
    }

    /** A sound output that plays in real time (Robolectric's takes every byte at once), so a stream stays READY. */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private long written;
        private double played;
        private long checked = System.nanoTime();

        private long played() {
            long now = System.nanoTime();
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                played = Math.min(written, played + (now - checked) * track.getSampleRate() / 1e9);
            }
            checked = now;
            return (long) played;
        }

        private int accept(int bytes) {
            int frameSize = track.getChannelCount() * 2;
            long room = track.getBufferSizeInFrames() - (written - played());
            long frames = Math.max(0, Math.min(room, bytes / frameSize));
            written += frames;
            return (int) frames * frameSize;
        }

        @Implementation
        protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
            return accept(size);
        }

        @Implementation
        protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
            return accept(size);
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            return (int) played();
        }

        @Implementation
        protected void flush() {
            written = 0;
            played = 0;
            checked = System.nanoTime();
        }
    }
}
