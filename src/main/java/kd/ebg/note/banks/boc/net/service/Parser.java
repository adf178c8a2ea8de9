package kd.ebg.note.banks.boc.net.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/**
 * Shared reading of the front end's answers.
 */
public class Parser {
    /**
     * Where the bank answered with trn-b2eerror-rs instead of the transaction's own answer, the
     * request fails with the bank's code and message.
     */
    public static void parserB2eError(Element root) {
        Element b2eerror = root.getChild("trans").getChild("trn-b2eerror-rs");
        if (b2eerror != null) {
            Element status = b2eerror.getChild("status");
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("银行返回错误：%1$s %2$s", "Parser_0", "ebg-note-banks-boc-net", new Object[0]),
                    status.getChildTextTrim("rspcod"), status.getChildTextTrim("rspmsg")));
        }
    }
}
