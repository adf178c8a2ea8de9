package kd.ebg.note.banks.boc.net.service;

import org.jdom2.Element;

/**
 * Shared pieces of the messages to the bank's B2E front end.
 */
public class BocNetUtils {
    /**
     * The root element of every message to the front end, with the message version, the security
     * flag and the language.
     */
    public static Element createRoot() {
        Element root = new Element("bocb2e");
        root.setAttribute("version", "100");
        root.setAttribute("security", "true");
        root.setAttribute("lang", "chs");
        return root;
    }
}
