/*
 * Builds and reads the bank's b2e0688 back-side query for one note. pack gets the login's session
 * through LoginAccessManager, puts Packer's standard head above a body with the account, the note
 * number and an optional interval, and releases the login lock in a finally block. parse checks
 * the outer status and then the inner status, and only then flattens the records. Nothing is kept
 * between the two calls: the note number in the result is read again from the request.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

/**
 * Back-side query of a single note (its endorsement history), run by DetailInfoImpl.parse with the
 * face query's request. parse returns one Detail whose noteSidesInfo holds every back-side record.
 */
public class EndorseInfoImpl extends AbstractNoteDetailImpl {
    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "b2e0688";
    }

    @Override
    public String getBizDesc() {
        /* 票据背面信息查询 */
        return ResManager.loadKDString("票据背面信息查询", "EndorseInfoImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Returning false keeps request matching from ever choosing this class for a
        // NoteDetailRequest.
        return false;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        // The LoginAccess of the current bank login. getToken takes its lock, and the finally
        // block below releases it.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token;
            // Under the bank login id "test" no sign-on is made and no lock is taken, so the
            // release below finds nothing held and does nothing.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            Element root = Packer.getHeader(token, getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            // The element names come from the biz code: trn-b2e0688-rq wraps b2e0688-rq.
            Element trn = JDomUtils.addChild(trans, "trn-" + getBizCode() + "-rq");
            Element rq = JDomUtils.addChild(trn, getBizCode() + "-rq");
            JDomUtils.addChild(rq, "actacn", request.getAcnt().getAccNo());
            JDomUtils.addChild(rq, "draftno", request.getBody().getNoteNo());
            // The interval is sent as DetailInfoImpl sends it: commas become hyphens, and an empty
            // interval leaves the element out.
            String subRange = request.getBody().getSubRange();
            if (StringUtils.isNotEmpty(subRange)) {
                // For example, "1,100" is sent as "1-100".
                JDomUtils.addChild(rq, "scbintvl", subRange.replaceAll(",", "-"));
            }
            // Uses the same request charset that parse reads the answer with.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            // Runs even when sign-on or packing throws, so a failure does not leave the login's
            // lock held against its later requests.
            la.unavailableRelease();
        }
    }

    /**
     * Each back-side record becomes "name=value" pairs joined by commas, and the records are joined
     * by semicolons in the bank's order. A bank error code throws with the bank's message.
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trn = root.getChild("trans").getChild("trn-" + getBizCode() + "-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        // The outer code may be B001, B002 or B003. Any other code fails with the bank's own
        // rspmsg.
        if (!"B001".equals(rspcod) && !"B003".equals(rspcod) && !"B002".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(status.getChildTextTrim("rspmsg"));
        }
        Element rs = trn.getChild(getBizCode() + "-rs");
        Element anotherStatus = rs.getChild("status");
        // The inner status must be exactly B001, whatever the outer code was.
        if (!"B001".equals(anotherStatus.getChildTextTrim("rspcod"))) {
            throw EBExceiptionUtil.serviceException(anotherStatus.getChildTextTrim("rspmsg"));
        }
        StringJoiner sides = new StringJoiner(";");
        // Records <bustype>出票</bustype><date>d</date> and <bustype>背书</bustype> give
        // "bustype=出票,date=d;bustype=背书". With no records the result is an empty string. Fields
        // keep the bank's order.
        for (Element record : rs.getChildren("record")) {
            StringJoiner fields = new StringJoiner(",");
            for (Element field : record.getChildren()) {
                fields.add(field.getName() + "=" + field.getTextTrim());
            }
            sides.add(fields.toString());
        }
        Detail detail = new Detail();
        // The note number comes from the request, not from the answer.
        detail.setNoteNo(request.getBody().getNoteNo());
        detail.setNoteSidesInfo(sides.toString());
        // Holds exactly one Detail, whatever the number of records.
        List<Detail> result = new ArrayList<>(1);
        result.add(detail);
        return result;
    }
}
