// Stand-in for the host platform: reads and writes the current EBContext.
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static String getCharset() {
        return EBContext.getContext().charset;
    }

    public static String getBankParameterValue(String name) {
        return EBContext.getContext().bankParameters.get(name);
    }

    public static void setRunningParam(String name, String value) {
        EBContext.getContext().runningParams.put(name, value);
    }

    public static String getRunningParam(String name) {
        return EBContext.getContext().runningParams.get(name);
    }
}
