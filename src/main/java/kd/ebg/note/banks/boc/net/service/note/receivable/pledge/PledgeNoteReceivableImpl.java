/*
 * Builds and reads the bank's b2e0285 XML messages for pledging an electronic note, sent to the
 * /B2EC/E2BServlet path. pack takes a token from the shared login access and writes a head with
 * the terminal, customer and operator parameters, a new transaction id and the token. It then
 * writes a single b2e0285-rq with the paying account, the note number, the payee's bank code,
 * account and name, and the transfer flag, and releases the login access in the finally block.
 * parse checks the reply for errors, passes the top-level code for token checking, and maps each
 * result to FAIL, SUBMITED or UNKNOWN on the request's notes. Follow-up queries use
 * QueryPledgeNoteReceivableImpl.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.pledge;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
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

public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {
    /**
     * Logs the returned bill number and each local bill number while parse matches results to
     * notes.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);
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
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0285";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电票质押(b2e0285)", "PledgeNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note, so this implementation never filters the notes it is given.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The login access is taken before building and released in the finally block, so it is
        // returned even when the size check below throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0285");
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0285-rq");
            // 单次请求只能一笔
            if(noteReceivableInfos.size() > 1){
                // Two or more notes throw before any note element is added.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单次请求不能超过1笔。", "PledgeNoteReceivableImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            // Only the first note is packed, so the list must hold exactly one: more are rejected
            // above, and get(0) needs at least one.
            NoteReceivableInfo info = noteReceivableInfos.get(0);
            Element rq = JDomUtils.addChild(trn, "b2e0285-rq");
            Element account = JDomUtils.addChild(rq, "account");
            JDomUtils.addChild(account, "ibknum", "");
            // The paying account comes from the request, not from the note.
            JDomUtils.addChild(account, "actacn", request.getAcnt().getAccNo());
            //票号
            JDomUtils.addChild(rq, "draftno", info.getBillNo());
            //收款方信息
            Element pawninfo = JDomUtils.addChild(rq, "pawninfo");
            //联行支付行号(可空)、转入账号、转入户名
            JDomUtils.addChild(pawninfo, "cnaps", info.getPayeeBankCnaps());
            JDomUtils.addChild(pawninfo, "actacn", info.getPayeeAccNo());
            JDomUtils.addChild(pawninfo, "actnam", info.getPayeeAccName());
            // 转让标志
            JDomUtils.addChild(rq, "transferflg", info.getTransferFlag());
            // A new sequence is written to memo and stored on the note, tying the sent request to
            // the local record.
            String sequence = Sequence.genSequence();
            JDomUtils.addChild(rq, "memo", sequence);
            //本地保存序号到报文
            info.setSequence(sequence);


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
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0285-rs");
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
            List<Element> rsList = trn.getChildren("b2e0285-rs");
            int size = rsList.size();
            for (int i = 0; i < size; i++) {
                Element rs = rsList.get(i);
                Element anotherStatus = rs.getChild("status");
                String another_rspcod = anotherStatus.getChildTextTrim("rspcod");
                String another_rspmsg = anotherStatus.getChildTextTrim("rspmsg");
                // B053 marks the notes FAIL and skips the obssid and bill-number handling for that
                // result, so a B053 result never writes an obssid to the first note.
                if("B053".equals(another_rspcod)) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, another_rspcod, another_rspmsg);
                } else {
                    //返回接口编号
                    String obssid = rs.getChildTextTrim("obssid");
                    // The obssid is written to the first note as both obssid and bank reference
                    // key, so with several results the last one read is kept.
                    noteReceivableInfos.get(0).setObssid(obssid);
                    noteReceivableInfos.get(0).setBankRefKey(obssid);
                    //返回票据号码
                    String draftno = rs.getChildTextTrim("draftno");
                    logger.info("当前质押返回票据号码：{}", draftno);
                    // Only the first note whose bill number equals draftno is used, and a result
                    // matching no note sets no state. On a match the whole list goes to
                    // setPaymentState, as SUBMITED for B001 or B266 and as UNKNOWN for any other
                    // code.
                    for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
                        logger.info("遍历应收票据对象的票据号码:{}",noteReceivableInfo.getBillNo());
                        if(draftno.equals(noteReceivableInfo.getBillNo())) {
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
        }

        return noteReceivableInfos;
    }
}
