// Stand-in for the host platform: the context of the bank login a request runs under.
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

/**
 * The current bank login: its ID, its bank parameters (termid, custid, cusopr, ...), the bank front
 * end's host and port, the charset of its messages and the running parameters of the request.
 */
public class EBContext {
    private static volatile EBContext context;

    private final String bankLoginID;
    private final String host;
    private final int port;
    final String charset;
    final Map<String, String> bankParameters;
    final Map<String, String> runningParams = new HashMap<>();

    public EBContext(String bankLoginID, String host, int port, String charset, Map<String, String> bankParameters) {
        this.bankLoginID = bankLoginID;
        this.host = host;
        this.port = port;
        this.charset = charset;
        this.bankParameters = bankParameters;
    }

    public static EBContext getContext() {
        return context;
    }

    public static void setContext(EBContext current) {
        context = current;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
