/*
 * Packs and reads b2e0703, the outcome query for a note transaction sent earlier. The first note
 * of the request supplies the note number and obssid for the whole message. pack holds the login
 * lock only while the message is built. parse maps each layer of the answer onto a PaymentState
 * and writes it through EBGNoteReceivableUtils.setPaymentState to every note in the request's
 * list, then returns that same list. A session-invalid code is the one case where parse throws
 * instead of writing a state.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * Queries the outcome of a presentment for payment with b2e0703, by the bank serial (obssid) that
 * PaymentNoteReceivableImpl.parse stored on the first note. The state is written to the whole
 * list.
 */
public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0703";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据提示付款结果查询(b2e0703)", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // On an empty list, get(0) throws before any lock is taken.
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            // getToken signs on with b2e0001 when the login holds no token. There is no "test"
            // bypass here, so every login needs a working sign-on. The lock it takes is released
            // in the finally block below.
            Element root = Packer.getHeader(la.getToken(), getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0703-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0703-rq");
            JDomUtils.addChild(rq, "actacn", request.getAcnt().getAccNo());
            JDomUtils.addChild(rq, "draftno", info.getBillNo());
            JDomUtils.addChild(rq, "obssid", info.getObssid());
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    /**
     * trn-b2eerror-rs or a top code other than B001 leaves the outcome unknown. Under an inner B001
     * the processing code A is success, B failure with the bank's reason and 7 still in progress;
     * anything else is unknown.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        Element trans = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset()).getChild("trans");
        Element trn = trans.getChild("trn-b2e0703-rs");
        // The bank answered with trn-b2eerror-rs instead. The notes are set to UNKNOWN with that
        // error's code and message, and nothing is thrown.
        if (trn == null) {
            Element status = trans.getChild("trn-b2eerror-rs").getChild("status");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, status.getChildTextTrim("rspcod"), status.getChildTextTrim("rspmsg"));
            return infos;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        // B012 clears the login's token and throws, so the next request signs on again. Any other
        // code passes on to the checks below.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Any other outer code, such as B999, leaves the outcome UNKNOWN with the bank's code and
        // message.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, status.getChildTextTrim("rspmsg"));
            return infos;
        }
        Element rs = trn.getChild("b2e0703-rs");
        // b2e0703-rs holds two status elements, read by position. The first carries rspcod and
        // rspmsg. The second's plain text is the processing code, e.g. <status>A</status>.
        List<Element> statusList = rs.getChildren("status");
        String anotherRspcod = statusList.get(0).getChildTextTrim("rspcod");
        String anotherMsg = statusList.get(0).getChildTextTrim("rspmsg");
        // This is read before the inner code is checked, so a second status must be present even
        // when the inner code is not B001; without it, get(1) throws.
        String code = statusList.get(1).getTextTrim();
        if (!"B001".equals(anotherRspcod)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, anotherRspcod, anotherMsg);
        } else if ("A".equals(code)) { // 处理成功
            // On success the bank code stored is "A" itself, together with the inner message.
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, code, anotherMsg);
        } else if ("B".equals(code)) { // 处理失败
            // On failure the message comes from rsltreason, not from the inner rspmsg. For
            // example, the test answers give "拒付".
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, code, rs.getChildTextTrim("rsltreason"));
        } else if ("7".equals(code)) { // 处理中
            // Code 7 maps to SUBMITED: the outcome can be queried again later.
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, code, anotherMsg);
        } else {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, anotherMsg);
        }
        return infos;
    }
}
