// Stand-in for ExoPlayer (a media player, not served here): the HTTP data source factory. Its sources read with
// HttpURLConnection and ask for a range when reading from an offset.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    /**
     * listener is ignored; the library reports transfers to it.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource(userAgent);
    }

    static final class HttpDataSource implements DataSource {
        private final String userAgent;
        private HttpURLConnection connection;
        private InputStream stream;
        private Uri uri;

        HttpDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position > 0 || dataSpec.length != -1) {
                String end = dataSpec.length == -1 ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            int code = connection.getResponseCode();
            // Only 200 and 206 pass, where the library accepts any 2xx code and throws its own
            // response-code exception.
            if (code != 200 && code != 206) {
                connection.disconnect();
                throw new IOException("Response code: " + code);
            }
            stream = connection.getInputStream();
            if (code == 200 && dataSpec.position > 0) {
                // The server ignored the range: skip to the position.
                long skipped = 0;
                while (skipped < dataSpec.position) {
                    long n = stream.skip(dataSpec.position - skipped);
                    if (n <= 0) {
                        throw new IOException("Stream ended before position " + dataSpec.position);
                    }
                    skipped += n;
                }
            }
            long length = connection.getContentLengthLong();
            // A set dataSpec.length is neither returned nor enforced here; the library stops
            // reading after that many bytes.
            return length >= 0 && code == 200 ? length - dataSpec.position : length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return stream.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            try {
                if (stream != null) {
                    stream.close();
                }
            } finally {
                stream = null;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }
}
