/*
 * Queries the face information of a single note through bank transaction b2e0687 and maps the
 * reply into one Detail. DetailImpl.parse calls it once per listed note and hands over msgseq
 * through the request running parameters, which pack reads back. parse checks that the returned
 * note number matches the one requested. It fills in the drawer, acceptor and payee, adds
 * back-side information from EndorseInfoImpl, and chooses the applicant and holder fields from the
 * transaction type. The login access is taken and released inside pack, in the same way as in
 * DetailImpl.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

public class DetailInfoImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailInfoImpl.class);


    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "b2e0687";
    }

    @Override
    public String getBizDesc() {
        /* 票面信息查询 */
        return ResManager.loadKDString( "票面信息查询" ,"DetailInfoImpl_0","ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        //设置交易的请求地址，即ip与端口号后面的部分
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String s) {
        BankAcnt acnt = request.getAcnt();
        // Whichever way pack exits, the finally block releases the login access.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token;

            // With the bank login ID "test", a fixed token is used instead of la.getToken.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            // trncod comes from getBizCode, so the head and getBizCode always name the same
            // transaction.
            JDomUtils.addChild(head, "trncod", getBizCode());
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0687-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0687-rq");

            JDomUtils.addChild(rq, "actacn", acnt.getAccNo());

            String querytype = "";
            String tranType = request.getBody().getTranType();
            //info、hold 场景使用通用查询类型I1，其余按业务类型设置
            if("info".equals(request.getHeader().getSubBizType()) ||
                    "hold".equals(request.getHeader().getSubBizType())) {
                querytype = "I1";
            }
            else if("02".equals(tranType)) {
                querytype = "A4";
            }
            else if("03".equals(tranType)) {
                querytype = "A8";
            }
            else if("10".equals(tranType)){
                querytype = "C3";
            }
            else if("20".equals(tranType)){
                querytype = "G1";
            }
            else if("19".equals(tranType)){
                querytype = "E6";
            }
            else if("18".equals(tranType)){
                querytype = "E1";
            }
            else {
                // An unsupported type is logged and thrown before any request text is produced.
                logger.info("不支持当前业务类型" + tranType);
                throw new EBServiceException( ResManager.loadKDString( "不支持当前业务类型" ,"DetailInfoImpl_1","ebg-note-banks-boc-net",new Object[0]));

            }

            JDomUtils.addChild(rq, "querytype", querytype);
            JDomUtils.addChild(rq, "draftno", request.getBody().getNoteNo());

            // The sub range is sent with hyphens, so "1,100" goes out as "1-100". When the sub
            // range is empty, the scbintvl element is left out entirely.
            String subRange = request.getBody().getSubRange();
            if(StringUtils.isNotEmpty(subRange)) {
                subRange = subRange.replaceAll(",", "-");
                JDomUtils.addChild(rq, "scbintvl", subRange);
            }
            // msgseq is whatever the caller last stored in the running parameters.
            // DetailImpl.parse sets it just before each call.
            JDomUtils.addChild(rq, "msgseq",RequestContextUtils.getRunningParam("msgseq"));
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String responseStr) {
        // A successful parse returns exactly one Detail.
        List<Detail> result = new ArrayList<>(1);

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0687-rs");

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer codes B001, B002 and B003 are accepted. Any other code throws with the outer
        // message at the end.
        if ("B001".equals(rspcod) || "B003".equals(rspcod) || "B002".equals(rspcod)) {
            Element rs = trn.getChild("b2e0687-rs");
            List<Element> statusList = rs.getChildren("status");
            // The first status child of b2e0687-rs must carry B001, otherwise its message is
            // thrown. The text of the second status child becomes the note status.
            String another_rspCode = statusList.get(0).getChildTextTrim("rspcod");
            String another_rspMsg = statusList.get(0).getChildTextTrim("rspmsg");
            if(!another_rspCode.equals("B001")){
                throw EBExceiptionUtil.serviceException(another_rspMsg);
            }
            String draftno = rs.getChildTextTrim("draftno");
            // A reply for a different note number is rejected, so a mismatched answer never
            // reaches the result.
            if (!draftno.equals(bankNoteDetailRequest.getBody().getNoteNo()))
                throw EBExceiptionUtil.serviceException("error note number");
            String billStatus = statusList.get(1).getText();
            Detail info = new Detail();
            info.setNoteStatus(billStatus);
            //票据类型
            String drafttype = rs.getChildTextTrim("drafttype");
            info.setDraftType(drafttype);
            //票据金额
            String amount = rs.getChildTextTrim("amount");
            info.setAmount(amount);
            //出票日
            String date = rs.getChildTextTrim("date");
            info.setIssueDate(date);
            //到期日期
            String duedate = rs.getChildTextTrim("duedate");
            info.setDueDate(duedate);
            // 可转让标志
            String transferflg = rs.getChildTextTrim("transferflg");
            info.setTransferFlag(transferflg);
            //票据备注信息
            String memo = rs.getChildTextTrim("memo");
            info.setRemark(memo);
            //子票区间
            String scbintvl = rs.getChildTextTrim("scbintvl");
            info.setSubRange(scbintvl);
            //票据循环状态
            String blcrclsts = rs.getChildTextTrim("blcrclsts");
            info.setCirStatus(blcrclsts);
            //子票区间含"-"时拆分出起止号
            if(StringUtils.isNotEmpty(scbintvl) && scbintvl.contains("-") ) {
                info.setGrdBag("1");
                String[] split = scbintvl.split("-");
                info.setStartNo(split[0]);
                info.setEndNo(split[1]);
            }
            else {
                info.setGrdBag("0");
            }

            Element drawee = rs.getChild("drawee");
            String actnam = drawee.getChildTextTrim("actnam");
            String actacn = drawee.getChildTextTrim("actacn");
            String ibknum = drawee.getChildTextTrim("ibknum");
            String bknm = drawee.getChildTextTrim("bknm");

            info.setDrawerAccName(actnam);
            info.setDrawerAccNo(actacn);
            info.setDrawerCnapsCode(ibknum);
            info.setDrawerBankName(bknm);

            Element acceptor = rs.getChild("acceptor");
            String acceptorCnapsCode = acceptor.getChildTextTrim("ibknum");
            String acceptorAccNo = acceptor.getChildTextTrim("actacn");
            String acceptorAccName = acceptor.getChildTextTrim("actnam");
            String acceptorBankName = acceptor.getChildTextTrim("bknm");
            info.setAcceptorCnapsCode(acceptorCnapsCode);
            info.setAcceptorAccNo(acceptorAccNo);
            info.setAcceptorAccName(acceptorAccName);
            info.setAcceptorBankName(acceptorBankName);

            Element toactn = rs.getChild("toactn");
            String payeeCnapsCode = toactn.getChildTextTrim("ibknum");
            String payeeAccNo = toactn.getChildTextTrim("actacn");
            String payeeName = toactn.getChildTextTrim("actnam");
            String payeeBankName = toactn.getChildTextTrim("bknm");

            info.setPayeeCnapsCode(payeeCnapsCode);
            info.setPayeeAccNo(payeeAccNo);
            info.setPayeeAccName(payeeName);
            info.setPayeeBankName(payeeBankName);

            // The note number is taken from the request. The draftno check above guarantees it
            // equals the bank's value.
            info.setNoteNo(bankNoteDetailRequest.getBody().getNoteNo());
            // The endorsement, transfer and payment parties are read untrimmed. They are only used
            // by the holder mapping below.
            Element endorseinfo = rs.getChild("endorseinfo");
            String edpname = endorseinfo.getChildText("edpname");
            String edpact = endorseinfo.getChildText("edpact");
            String edpbkn = endorseinfo.getChildText("edpbkn");
            String edpbknm = endorseinfo.getChildText("edpbknm");

            Element txinfo = rs.getChild("txinfo");
            String txractnm = txinfo.getChildText("txractnm");
            String txract = txinfo.getChildText("txract");
            String txrbkn = txinfo.getChildText("txrbkn");
            String txrbknm = txinfo.getChildText("txrbknm");

            Element payinfo = rs.getChild("payinfo");
            String reqactnm = payinfo.getChildText("reqactnm");
            String reqact = payinfo.getChildText("reqact");
            String eqbkm = payinfo.getChildText("eqbkm");
            String reqbkn = payinfo.getChildText("reqbkn");

            // A failed back-side lookup does not fail the note. The note is still returned, with
            // isNoteSidesError set to "Y" and no side information. The same request is reused for
            // EndorseInfoImpl.
            try {
                EndorseInfoImpl endorseInfo = new EndorseInfoImpl();
                EBBankDetailResponse message = endorseInfo.doBiz(bankNoteDetailRequest);
                info.setNoteSidesInfo(message.getDetails().get(0).getNoteSidesInfo());
            } catch (Exception e) {
                logger.info("查询背面信息失败，票号{}，异常信息{}", draftno, e.getMessage(), e);
                info.setIsNoteSidesError("Y");
            }

            //归属交易人信息
            if (!"hold".equals(bankNoteDetailRequest.getHeader().getSubBizType())) {
                String tranType = bankNoteDetailRequest.getBody().getTranType();
                if ("02".equals(tranType) || "03".equals(tranType)) {
                    info.setApplicantAcName(actnam);
                    info.setApplicantAcNo(actacn);
                    info.setApplicantBankName(bknm);
                    info.setApplicantBankCnaps(ibknum);
                    info.setHolderAccNo(actacn);
                    info.setPreHolderName(actnam);
                    info.setHolderBankName(bknm);
                    info.setHolderCnapsCode(ibknum);
                }
                else if ("10".equals(tranType)) {
                    info.setApplicantAcName(edpname);
                    info.setApplicantAcNo(edpact);
                    info.setApplicantBankName(edpbknm);
                    info.setApplicantBankCnaps(edpbkn);
                    info.setHolderAccNo(edpact);
                    info.setPreHolderName(edpname);
                    info.setHolderBankName(edpbknm);
                    info.setHolderCnapsCode(edpbkn);
                }
                else if ("11".equals(tranType)) {
                    info.setApplicantAcName(txractnm);
                    info.setApplicantAcNo(txract);
                    info.setApplicantBankName(txrbknm);
                    info.setApplicantBankCnaps(txrbkn);
                    info.setHolderAccNo(txract);
                    info.setPreHolderName(txractnm);
                    info.setHolderBankName(txrbknm);
                    info.setHolderCnapsCode(txrbkn);
                }
                else if ("20".equals(tranType)) {
                    info.setApplicantAcName(reqactnm);
                    info.setApplicantAcNo(reqact);
                    info.setApplicantBankName(eqbkm);
                    info.setApplicantBankCnaps(reqbkn);
                    info.setHolderAccNo(reqact);
                    info.setPreHolderName(reqactnm);
                    info.setHolderBankName(eqbkm);
                    info.setHolderCnapsCode(reqbkn);
                }
            }

            // The single mapped note is the only element of the result.
            result.add(info);

        } else {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }
        return result;
    }
}
