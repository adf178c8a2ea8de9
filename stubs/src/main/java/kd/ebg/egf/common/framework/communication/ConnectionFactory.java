// Stand-in for the host platform: makes HTTP POST connections to the bank front end.
package kd.ebg.egf.common.framework.communication;

import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * A connection goes to the front end's host and port of the current bank login, with the uri the
 * bank-call class sets; the message is the POST body, in the login's charset.
 */
public class ConnectionFactory {
    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public IConnection getConnection() {
        EBContext context = EBContext.getContext();
        String url = "http://" + context.getHost() + ":" + context.getPort() + uri;
        return new IConnection() {
            private HttpURLConnection http;

            @Override
            public void openConnection() throws IOException {
                http = (HttpURLConnection) new URL(url).openConnection();
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "text/xml; charset=" + RequestContextUtils.getCharset());
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return http.getOutputStream();
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return http.getInputStream();
            }
        };
    }
}
