/*
 * Polls the bank for the outcome of a note-payable transaction. pack writes a b2e0703 XML query
 * from the first note's account, note number and obssid, and parse maps the reply onto the
 * request's note list. The reply has two status levels. The outer code must be B001 before the
 * body is read. The inner pair's first code picks the branch and the second element's text refines
 * it. On inner B001 with A, parse stores the returned msgseq as the bank reference and runs
 * QueryPayableStatusImpl on the same request to fill in note details.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.codeless.utils.NoteStateHandler;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryPayableImpl extends AbstractQueryNotePayableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayableImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Both classes in this package set this same path; their requests differ only in the
        // transaction code given to Packer.getHeader and in the body elements.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extraParam) {//拼串
        // The LoginAccess is taken before any work and released in the finally block, so it is
        // given back even when the empty-obssid check throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();
            String token;
            // With the bank login ID "test" a fixed token is sent instead of la.getToken(), though
            // la is still taken and released.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            Element root = Packer.getHeader(token, "b2e0703");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0703-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0703-rq");
            JDomUtils.addChild(rq, "actacn", bankNotePayableRequest.getAcnt().getAccNo());


            // Only the first note is queried, and its obssid is required: without it packing stops
            // with a service exception instead of sending an incomplete query.
            if (StringUtils.isEmpty(infos[0].getObssid())) {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("业务请求时银行返回网银流水为空，无法进行业务查询，请线下确认",
                                "QueryReceiveImpl_1", "ebg-note-banks-boc-net"));
            }
            JDomUtils.addChild(rq, "draftno", infos[0].getBillNo());
            JDomUtils.addChild(rq, "obssid", infos[0].getObssid());

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }

    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String responseStr) {//收到串后解析
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();


        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");

        Element trn = trans.getChild("trn-b2e0703-rs");


        // A missing trn-b2e0703-rs means the bank sent its generic error block; its rspcod and
        // rspmsg are recorded with state UNKNOWN and parsing returns without the token check
        // below.
        if (trn == null) {
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");

            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }

        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The outer code goes to checkTokenValid on every normal reply, including the non-B001
        // ones rejected next.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        if (!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }

        Element rs = trn.getChild("b2e0703-rs");

        // The body holds two status elements: the first carries the inner rspcod and rspmsg, the
        // second a bare text code read untrimmed with getText, so "A" matches but " A" does not.
        List<Element> statusList = rs.getChildren("status");

        Element another_status = statusList.get(0);

        String another_rspcod = another_status.getChildTextTrim("rspcod");
        String another_msg = another_status.getChildTextTrim("rspmsg");
        Element status1 = statusList.get(1);
        String code = status1.getText();

        if ("B054".equals(another_rspcod)) { // 机构暂存

            // TF0302 is the same circulation value that QueryPayableStatusImpl treats as still
            // submitted.
            infos.get(0).setCirStatus("TF0302");

            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, another_rspcod, another_msg);

        } else if ("B053".equals(another_rspcod)) { // 票据支付中

            // While the note is in payment, only second code B settles it as failed; any other
            // second code leaves the result UNKNOWN.
            if ("B".equals(code)) {
                NoteStateHandler.payFailState(infos.get(0));
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, another_rspcod, another_msg);
            } else {// 查询失败
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, another_rspcod, another_msg);
            }
        } else if ("B999".equals(another_rspcod)) { // 查无对应接口结果

            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, another_rspcod, another_msg);

        } else if ("B3056".equals(another_rspcod)) { // 票据拒付
            // For B3056, second code B records a refusal (isRefuse "1") and a failure with the
            // bank's rsltreason, A records success, and any other second code sets no state here.
            if ("B".equals(code)) {
                infos.get(0).setIsRefuse("1");
                String rsltreason = rs.getChildTextTrim("rsltreason");
                NoteStateHandler.payFailState(infos.get(0));
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, code, rsltreason);

            } else if ("A".equals(code)) { // 拒付失败
                NoteStateHandler.paySuccessState(infos.get(0));
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, code, another_msg);

            }

        } else if ("B001".equals(another_rspcod)) {
            if (code.equals("A")) {// 处理成功
                // msgseq becomes the bank reference key, which QueryPayableStatusImpl.pack sends
                // back as its msgseq, so it must be set before the follow-up query runs.
                String msgseq = rs.getChildTextTrim("msgseq");
                infos.get(0).setBankRefKey(msgseq);
                NoteStateHandler.paySuccessState(infos.get(0));
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, code, another_msg);
                // After a success, the b2e0697 query fills in the note details on the same
                // request. It is skipped for the test login. A failed query is logged and leaves
                // the success in place.
                QueryPayableStatusImpl impl = new QueryPayableStatusImpl();
                if (!"test".equals(EBContext.getContext().getBankLoginID())) {
                    try {
                        impl.doBiz(bankNotePayableRequest);
                    } catch (Exception e) {
                        logger.info("票据状态同步失败，票号{}，异常信息{}", infos.get(0).getBillNo(), e.getMessage(), e);
                    }
                }

            } else if (code.equals("B")) {  // 处理失败
                NoteStateHandler.payFailState(infos.get(0));
                String rsltreason = rs.getChildTextTrim("rsltreason");
                // As in the refusal branch, the failure is recorded with the second code and
                // rsltreason, not the inner rspcod and message.
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, code, rsltreason);

            } else if (code.equals("7")) {  // 处理中
                // Second code 7 keeps the note submitted and marks it TF0302, as the B054 branch
                // does.
                infos.get(0).setCirStatus("TF0302");
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, code, another_msg);

            } else {  // 查询出错
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, another_msg);
            }
        } else if ("B498".equals(another_rspcod)) {

            // For B498 the outcome depends on what was submitted: only a remit_cancle request
            // counts as success.
            String subBizType = infos.get(0).getSubBizType();

            if ("remit_cancle".equals(subBizType)) { // 撤销成功

                NoteStateHandler.paySuccessState(infos.get(0));
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, code, another_msg);

            } else { // 非撤销状态

                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, another_msg);
            }
        }
        // An inner code that matches no branch reaches here with the notes' payment state
        // unchanged.
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
