/*
 * Fetches a note's details through the bank's b2e0697 transaction, and QueryPayableImpl runs it
 * after a confirmed success. pack sends the first note's drawer account, its bank reference key as
 * msgseq, and a transtype chosen from its sub-business type. parse checks the outer and each inner
 * status code, then copies the returned status, circulation flag, note number, amount, dates and
 * other fields onto that same first note. QueryPayableImpl calls it through doBiz and catches its
 * exceptions, so each rejection here is thrown as a service exception, not recorded as a payment
 * state.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryPayableStatusImpl extends AbstractQueryNotePayableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayableStatusImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The code also goes into the request header in pack, so the header and the body element
        // names must stay in step with it.
        return "b2e0697";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付同步", "QueryPayableStatusImpl_0", "ebg-note-banks-boc-net");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extraParam) {
        // As in QueryPayableImpl, the LoginAccess is released in finally, also when an unsupported
        // type throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {

            List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();
            NotePayableInfo info = notePayableInfoList.get(0);
            String token;
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            // Each supported sub-business type maps to one transtype, e.g. remit_accept gives 002;
            // any other value throws before XML is built, so the empty default is never sent.
            String type = "";
            if (info.getSubBizType().equals("remit_register")) {
                type = "001";
            } else if (info.getSubBizType().equals("remit_accept")) {
                type = "002";
            } else if (info.getSubBizType().equals("remit_receive")) {
                type = "003";
            } else if (info.getSubBizType().equals("remit_cancle")) {
                type = "032";
            } else if (info.getSubBizType().equals("remit_revocation")) {
                type = "004";
            } else {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("应付票据未实现的类型，请检查业务类型是否输入正确",
                                "QueryPayableStatusImpl_1", "ebg-note-banks-boc-net"));
            }

            Element root = Packer.getHeader(token, this.getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0697-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0697-rq");
            // The drawer account is sent here, not the request account used by b2e0703, and msgseq
            // relies on the bank reference key QueryPayableImpl stored from its b2e0703 reply.
            JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());
            JDomUtils.addChild(rq, "msgseq", info.getBankRefKey());
            JDomUtils.addChild(rq, "transtype", type);


            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }

    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfoList.get(0);

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0697-rs");
        // Unlike QueryPayableImpl, the generic error block is not turned into a state: its status
        // is looked up but unused, and the query fails outright.
        if (trn == null) {
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            b2eerror.getChild("status");
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("查询票据状态时银行返回内容为空",
                            "QueryPayableStatusImpl_2", "ebg-note-banks-boc-net"));
        }
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("查询票据状态时银行返回外层状态码错误",
                            "QueryPayableStatusImpl_3", "ebg-note-banks-boc-net"));
        }
        // Every b2e0697-rs element is written into the same first note, so with several elements
        // the last one's fields win; with none the note is returned unchanged.
        List<Element> list = trn.getChildren("b2e0697-rs");

        int size = list.size();
        for (int i = 0; i < size; i++) {

            Element rs = list.get(i);
            List<Element> inner_status = rs.getChildren("status");
            String another_rspcod = inner_status.get(0).getChildTextTrim("rspcod");
            // Each element must carry inner code B001 or B054; one bad element aborts the whole
            // parse, even after earlier elements were copied onto the note.
            if (!"B001".equals(another_rspcod) && !"B054".equals(another_rspcod)) {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("查询票据状态时银行返回内层状态码错误",
                                "QueryPayableStatusImpl_4", "ebg-note-banks-boc-net"));
            }

            // The second status element's untrimmed text becomes the note status; only A is
            // rewritten, to CS03, and other codes are stored as sent.
            String noteStatus = inner_status.get(1).getText();

            if ("A".equals(noteStatus)) {
                noteStatus = "CS03";  // 处理成功 （完成）
            }

            notePayableInfo.setNoteStatus(noteStatus);
            String blcrclsts = rs.getChildTextTrim("blcrclsts");
            logger.info("获取到银行返回的流通标识===" + blcrclsts);
            // An empty blcrclsts leaves any earlier circulation status in place.
            if (StringUtils.isNotEmpty(blcrclsts)) {
                notePayableInfo.setCirStatus(blcrclsts);
            }
            // TF0302 replaces the SUCCESS that QueryPayableImpl recorded before this call with
            // SUBMITED, plus a message asking for the note to be signed before syncing again.
            if ("TF0302".equals(blcrclsts)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, "", ResManager.loadKDString("票据已锁定，请签收后再同步结果", "QueryPayableStatusImpl_5", "ebg-note-banks-boc-net"));
            }

            // Draft type and number, like transfer flag, memo and sub-ticket range below, are set
            // unconditionally, so a missing element sets them to null; only amount and the dates
            // are guarded.
            String drafttype = rs.getChildTextTrim("drafttype");// 票据种类
            notePayableInfo.setDraftType(drafttype);
            String draftno = rs.getChildTextTrim("draftno");// 票据号
            notePayableInfo.setBillNo(draftno);
            String amount = rs.getChildTextTrim("amount");
            // A non-numeric amount makes the BigDecimal constructor throw NumberFormatException,
            // which QueryPayableImpl's catch logs.
            if (StringUtils.isNotEmpty(amount)) {
                notePayableInfo.setAmount(new BigDecimal(amount));
            }
            String date = rs.getChildTextTrim("date");// 出票日期
            if (StringUtils.isNotEmpty(date)) {
                notePayableInfo.setBookingDate(LocalDateUtil.parserDate(date));
            }
            String duedate = rs.getChildTextTrim("duedate");// 到期日
            if (StringUtils.isNotEmpty(duedate)) {
                notePayableInfo.setDueDate(LocalDateUtil.parserDate(duedate));
            }
            String transferflg = rs.getChildTextTrim("transferflg");// 是否可转让

            notePayableInfo.setTransferFlag(transferflg);
            String memo = rs.getChildTextTrim("memo");// 用途

            notePayableInfo.setExplanation(memo);
            String scbintvl = rs.getChildTextTrim("scbintvl"); // 子票区间

            notePayableInfo.setSubRange(scbintvl);

        }

        return notePayableInfoList;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
