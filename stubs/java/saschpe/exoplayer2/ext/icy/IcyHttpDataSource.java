// Stand-in for saschpe's exoplayer2-ext-icy IcyHttpDataSource, over ExoPlayer 2.14.2's
// DefaultHttpDataSource: asks for ICY metadata ("Icy-MetaData: 1"), strips the metadata blocks
// (every icy-metaint bytes: a length byte L, then L*16 bytes) out of the audio it returns, and
// hands the headers and each block's StreamTitle/StreamUrl to the listeners.
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcyHttpDataSource extends DefaultHttpDataSource {
    private static final String METAINT_HEADER = "icy-metaint";
    private static final Pattern METADATA_PATTERN = Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

    private final IcyHeadersListener icyHeadersListener;
    private final IcyMetadataListener icyMetadataListener;
    private int metaInt;
    private int bytesUntilMetadata;

    IcyHttpDataSource(String userAgent, IcyHeadersListener icyHeadersListener,
                      IcyMetadataListener icyMetadataListener) {
        super(userAgent);
        this.icyHeadersListener = icyHeadersListener;
        this.icyMetadataListener = icyMetadataListener;
        setRequestProperty("Icy-MetaData", "1");
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        long length = super.open(dataSpec);
        metaInt = 0;
        for (Map.Entry<String, List<String>> header : super.getResponseHeaders().entrySet()) {
            if (METAINT_HEADER.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                try {
                    metaInt = Integer.parseInt(header.getValue().get(0).trim());
                } catch (NumberFormatException e) {
                    metaInt = 0;
                }
            }
        }
        bytesUntilMetadata = metaInt;
        if (icyHeadersListener != null) {
            icyHeadersListener.onIcyHeaders(new IcyHeaders(metaInt, super.getResponseHeaders()));
        }
        // The stripped stream is shorter than the body, so its length is unknown.
        return metaInt > 0 ? C.LENGTH_UNSET : length;
    }

    /**
     * Leaves out icy-metaint once this source strips the metadata itself, so ExoPlayer does not
     * strip it a second time.
     */
    @Override
    public Map<String, List<String>> getResponseHeaders() {
        Map<String, List<String>> headers = new HashMap<>(super.getResponseHeaders());
        if (metaInt > 0) {
            headers.keySet().removeIf(key -> METAINT_HEADER.equalsIgnoreCase(key));
        }
        return headers;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        if (metaInt <= 0) {
            return super.read(buffer, offset, readLength);
        }
        if (bytesUntilMetadata == 0) {
            if (!readMetadata()) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesUntilMetadata = metaInt;
        }
        int read = super.read(buffer, offset, Math.min(readLength, bytesUntilMetadata));
        if (read != C.RESULT_END_OF_INPUT) {
            bytesUntilMetadata -= read;
        }
        return read;
    }

    private boolean readMetadata() throws HttpDataSourceException {
        byte[] lengthByte = new byte[1];
        if (!readFully(lengthByte)) {
            return false;
        }
        int length = (lengthByte[0] & 0xFF) * 16;
        if (length == 0) {
            return true;
        }
        byte[] metadata = new byte[length];
        if (!readFully(metadata)) {
            return false;
        }
        while (length > 0 && metadata[length - 1] == 0) {
            length--;
        }
        String streamTitle = null;
        String streamUrl = null;
        Matcher matcher = METADATA_PATTERN.matcher(new String(metadata, 0, length, StandardCharsets.UTF_8));
        while (matcher.find()) {
            String key = matcher.group(1).trim();
            if ("StreamTitle".equalsIgnoreCase(key)) {
                streamTitle = matcher.group(2);
            } else if ("StreamUrl".equalsIgnoreCase(key)) {
                streamUrl = matcher.group(2);
            }
        }
        if (icyMetadataListener != null) {
            icyMetadataListener.onIcyMetaData(new IcyMetadata(streamTitle, streamUrl));
        }
        return true;
    }

    private boolean readFully(byte[] target) throws HttpDataSourceException {
        int done = 0;
        while (done < target.length) {
            int read = super.read(target, done, target.length - done);
            if (read == C.RESULT_END_OF_INPUT) {
                return false;
            }
            done += read;
        }
        return true;
    }

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders headers);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata metaData);
    }

    public static final class IcyHeaders {
        private final int metaInt;
        private final Map<String, List<String>> headers;

        IcyHeaders(int metaInt, Map<String, List<String>> headers) {
            this.metaInt = metaInt;
            this.headers = headers;
        }

        public int getMetaInt() {
            return metaInt;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }
    }

    public static final class IcyMetadata {
        private final String streamTitle;
        private final String streamUrl;

        IcyMetadata(String streamTitle, String streamUrl) {
            this.streamTitle = streamTitle;
            this.streamUrl = streamUrl;
        }

        public String getStreamTitle() {
            return streamTitle;
        }

        public String getStreamUrl() {
            return streamUrl;
        }
    }
}
