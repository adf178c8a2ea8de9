/*
 * Builds and reads the bank's b2e0111 XML messages for presenting receivable notes for payment,
 * sent to the /B2EC/E2BServlet path. pack takes a session token from the shared login access and
 * writes a head with the terminal, customer and operator parameters, a new transaction id and the
 * token. It then writes one b2e0111-rq element per note and releases the login access however it
 * exits. parse checks the reply for errors, passes the top-level response code to the login access
 * for token checking, and maps each per-note result onto the payment state of the request's notes.
 * Follow-up queries go to QueryPaymentNoteReceivableImpl.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.payment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.Parser;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0111";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据提示付款(b2e0111)", "PaymentNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The login access is taken before any XML is built and released in the finally block, so
        // it is returned even when the 50-note check below throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0111");
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0111-rq");
            // 单次请求不能超过50笔
            if(noteReceivableInfos.size() > 50){
                // Exactly 50 notes still pass; 51 throws a service exception before any note
                // element is written.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单次请求不能超过50笔。", "PaymentNoteReceivableImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            for (int i = 0; i < noteReceivableInfos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0111-rq");
                //付款账号的内部账户(可空)、账号
                JDomUtils.addChild(rq, "ibknum", "");
                // The account number comes from the request, so every note in the batch is sent
                // with the same paying account.
                JDomUtils.addChild(rq, "actacn", request.getAcnt().getAccNo());
                //票号
                JDomUtils.addChild(rq, "draftno", noteReceivableInfos.get(i).getBillNo());
                // 入账日期
                LocalDate today = LocalDate.now();
                LocalDate bookingDate = noteReceivableInfos.get(i).getBookingDate();
                // A booking date of today or earlier is sent as an empty bookdate. Only a future
                // date is formatted, as eight digits for year, month and day with no separators.
                if(bookingDate.isBefore(today) || bookingDate.equals(today)) {
                    JDomUtils.addChild(rq, "bookdate", "");
                } else {
                    JDomUtils.addChild(rq, "bookdate", noteReceivableInfos.get(i).getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                }
                //入账金额
                JDomUtils.addChild(rq, "amount", noteReceivableInfos.get(i).getAmount() + "");
                // An autoAccept of exactly "0" maps to SM00; any other value, null included, maps
                // to SM01, because equals is called on the literal.
                if("0".equals(noteReceivableInfos.get(i).getAutoAccept())) {
                    JDomUtils.addChild(rq, "onlflg", "SM00");
                } else {
                    JDomUtils.addChild(rq, "onlflg", "SM01");
                }
                // overduereason is always written. It stays empty unless the operation code is
                // "21" and the booking date is more than ten days after the due date: with a due
                // date D, booking on D+11 sends the explanation, while D+10 sends an empty value.
                String overdueReason = "";
                LocalDate dueDate = noteReceivableInfos.get(i).getDueDate();
                if("21".equals(noteReceivableInfos.get(i).getOperationCode()) && bookingDate.isAfter(dueDate.plusDays(10))) {
                    // 逾期原因
                    overdueReason = noteReceivableInfos.get(i).getExplanation();

                }
                JDomUtils.addChild(rq, "overduereason", overdueReason);
                // A new sequence is written to memo and stored on the note, tying the sent request
                // to the local record.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", sequence);
                //本地保存序号到报文
                noteReceivableInfos.get(i).setSequence(sequence);
            }

            // Serialised with the request context charset, which parse also uses to read the
            // reply.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // The request's notes are updated in place, and the same list is returned.
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // Error replies are handled by Parser.parserB2eError before any element of the reply is
        // read.
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0111-rs");
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The top-level response code goes to the login access for token checking before any state
        // is set.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Any top-level code other than B001 marks the notes UNKNOWN with that code and message,
        // and the per-note results are not read.
        if(!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            List<Element> rsList = trn.getChildren("b2e0111-rs");
            int size = rsList.size();
            for (int i = 0; i < size; i++) {
                Element rs = rsList.get(i);
                Element anotherStatus = rs.getChild("status");
                String another_rspcod = anotherStatus.getChildTextTrim("rspcod");
                String another_rspmsg = anotherStatus.getChildTextTrim("rspmsg");
                //返回接口编号
                String obssid = rs.getChildTextTrim("obssid");
                // Each result's obssid is written to the first note as both obssid and bank
                // reference key, so with several results the last one read is kept.
                noteReceivableInfos.get(0).setObssid(obssid);
                noteReceivableInfos.get(0).setBankRefKey(obssid);
                //返回票据号码
                String draftno = rs.getChildTextTrim("draftno");
                // Only the first note whose bill number equals the returned draftno is used, and a
                // result matching no note sets no state. On a match the whole list goes to
                // setPaymentState, as SUBMITED for B001 or B266 and as UNKNOWN for any other code.
                for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
                    if (draftno.equals(noteReceivableInfo.getBillNo())) {
                        if("B001".equals(another_rspcod) || "B266".equals(another_rspcod)) {
                            // 已提交
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                        }
                        break;
                    }
                }
            }
        }

        return noteReceivableInfos;
    }
}
