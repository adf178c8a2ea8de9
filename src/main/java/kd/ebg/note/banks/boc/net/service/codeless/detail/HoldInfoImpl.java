/*
 * Fetches the notes held by one account through bank transaction b2e0686 and expands each eligible
 * note into detail records by calling DetailInfoImpl once per note. doBiz turns the page number
 * into a starting record number in steps of 50 and has pack build the XML request with a borrowed
 * login token. It then sends and receives over one connection, resends up to two more times while
 * isNeedRetry asks for it, and passes the last response to parse and setData. From the top-level
 * status code it sets the keep flag, and from totalnum at 50 records per page it sets the
 * concurrent page count. match always returns false; NoteDetailPretreat names this class as its
 * hold class.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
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
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.business.noteDetail.util.PageUtil;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

public class HoldInfoImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(HoldInfoImpl.class);

    public String getDeveloper() {
        return "devuser";
    }

    public String getBizCode() {
        return "b2e0686";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("持票查询", "HoldInfoImpl_1", "ebg-note-banks-boc-net", new Object[0]);
    }

    /**
     * Sets the request path on the connection factory that doBiz later gets from
     * getConnectionFactory.
     */
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * Returns false for every request, so this implementation never claims a request through
     * matching.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest){
        return false;
    }

    /**
     * pageTag is the 1-based number of the first record wanted, as computed in doBiz; the page
     * size sent is fixed at 50 to match doBiz's stride.
     */
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankNoteDetailRequestBody body = request.getBody();
        BankAcnt acnt = request.getAcnt();
        // The login access taken here is released in the finally block whether building the XML
        // succeeds or throws.
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        try {
            String token;
            // When the bank login ID is "test", a fixed token replaces the one from loginAccess,
            // but the lock is still taken and released.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = loginAccess.getToken();
            }
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0686");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0686-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0686-rq");
            // Every filter except account, draft type and start record is sent as an empty
            // element, so the query is not narrowed by payee, dates, amounts or draft number.
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "actacn", acnt.getAccNo());
            JDomUtils.addChild(rq, "payeeactn", "");
            JDomUtils.addChild(rq, "querytype", "I1");
            JDomUtils.addChild(rq, "acttyp", "AP01");
            JDomUtils.addChild(rq, "drafttype", body.getDraftType());
            JDomUtils.addChild(rq, "scbintvl");
            JDomUtils.addChild(rq, "draweename", "");
            JDomUtils.addChild(rq, "acceptorname", "");
            JDomUtils.addChild(rq, "toname", "");
            JDomUtils.addChild(rq, "draftno", "");
            Element datescope = JDomUtils.addChild(rq, "datescope");
            /*起始日*/
            JDomUtils.addChild(datescope, "from", "");
            /*截止日*/
            JDomUtils.addChild(datescope, "to", "");
            Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
            /*起始日*/
            JDomUtils.addChild(duedatescope, "from", "");
            /*截止日*/
            JDomUtils.addChild(duedatescope, "to", "");
            Element amountscope = JDomUtils.addChild(rq, "amountscope");
            JDomUtils.addChild(amountscope, "from", "");
            JDomUtils.addChild(amountscope, "to", "");
            // For example, page 3 arrives here as "101" and asks for records 101 to 150.
            JDomUtils.addChild(rq, "begnum", pageTag);
            JDomUtils.addChild(rq, "recnum", "50");
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }
    }

    /**
     * A top-level rspcod of B999 gives an empty list, and B001, B002 or B003 walk the returned
     * records. Any other code throws with the bank's rspmsg. Each kept note costs one extra bank
     * call through DetailInfoImpl, so a full page of 50 can make up to 50 more requests.
     */
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        List<Detail> result = new ArrayList<>(16);
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        /*交易状态*/
        Element trn = trans.getChild("trn-b2e0686-rs");
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        if ("B999".equals(rspcod)) {
            //交易异常，返回空信息
            return result;
        } else if (("B001".equals(rspcod))||("B003".equals(rspcod))|| ("B002".equals(rspcod))) {
            List<Element> list = trn.getChildren("b2e0686-rs");
            int size = list.size();
            for(int i = 0; i < size; ++i) {
                Element rs = list.get(i);
                /*票据状态*/
                List<Element> statusAll = rs.getChildren("status");
                // A record is used only when the rspcod of its first status element is B001; other
                // records are silently skipped.
                Element another_status = statusAll.get(0);
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                if ("B001".equals(another_rspcod)) {
                    // The text of the second status element is read as the note's status, so a
                    // B001 record must carry at least two status children. Notes whose status is
                    // CS06 or CS05 are left out.
                    String billStatus = statusAll.get(1).getText();
                    if (!"CS06".equals(billStatus) && !"CS05".equals(billStatus)) {
                        /*消息序号*/
                        String msgseq = rs.getChildText("msgseq");
                        /*票据号码*/
                        String draftno = rs.getChildTextTrim("draftno");
                        /*是否有分割信息*/
                        String scbintvl = rs.getChildTextTrim("scbintvl");
                        /*获取票据详细信息*/
                        DetailInfoImpl impl = new DetailInfoImpl();
                        // The follow-up request reuses the caller's header but gets a fresh body
                        // carrying only the split interval and note number, not the account or
                        // page.
                        BankNoteDetailRequest infoRequest = new BankNoteDetailRequest();
                        infoRequest.setHeader(request.getHeader());
                        BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
                        infoRequest.setBody(body);
                        /*分段*/
                        body.setSubRange(scbintvl);
                        /*票据号*/
                        body.setNoteNo(draftno);
                        EBBankDetailResponse response = impl.doBiz(infoRequest);
                        List<Detail> details=response.getDetails();
                        // Only the first returned detail is marked, so DetailInfoImpl must return
                        // at least one. For example, scbintvl "3" gives "1", while "0", an empty
                        // string or a missing element gives "0".
                        if (!StringUtils.isEmpty(scbintvl) && !"0".equals(scbintvl)) {
                            details.get(0).setGrdBag("1");
                        } else {
                            details.get(0).setGrdBag("0");
                        }
                        result.addAll(details);
                    }
                }
            }
            return result;
        } else {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        boolean successClose = false;

        try {
            // A page number of 0 is treated as page 1.
            int pageNo = request.getBody().getPageNum();
            if (pageNo == 0) {
                pageNo = 1;
            }

            // Start record is (page - 1) * 50 + 1: page 1 gives "1", page 2 gives "51", page 3
            // gives "101".
            String page = String.valueOf((pageNo - 1) * 50 + 1);
            String requestStr = this.pack(request, page);
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);

            try {
                OutputStream outputStream = this.getOutputStream(connection);

                //发送and接收报文
                EBBankDetailResponse detailResponse;
                try {
                    this.send(outputStream, requestStr);

                    try {
                        InputStream inputStream = this.getInputStream(connection);

                        try {
                            String responseStr = this.recv(inputStream);
                            // isNeedRetry runs before parse, so a top-level code other than B001,
                            // B002, B003 or B999 throws here first. Each resend goes through
                            // doBussiness with the same packed string, including the same token
                            // and trnid, for at most three attempts in all.
                            boolean isRetry = this.isNeedRetry(request, responseStr);
                            if (isRetry) {
                                logger.info("第一次查询失败，将进行第二次查询");
                                responseStr = this.doBussiness(requestStr);
                                isRetry = this.isNeedRetry(request, responseStr);
                                if (isRetry) {
                                    logger.info("第二次查询失败，将进行第三次查询");
                                    responseStr = this.doBussiness(requestStr);
                                    isRetry = this.isNeedRetry(request, responseStr);
                                }
                            }

                            String keepFlag = "1";
                            // parse returns the notes and setData then processes that list; the
                            // response text is parsed again below only to read the top-level
                            // status and total.
                            List<Detail> list = this.parse(request, responseStr);
                            list = this.setData(request, list);

                            Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
                            Element trans = root.getChild("trans");
                            Element trn = trans.getChild("trn-b2e0686-rs");
                            Element status = trn.getChild("status");
                            String rspcod = status.getChildTextTrim("rspcod");
                            // A top-level B002 sets the keep flag to "0"; B001, B003 and B999 all
                            // set it to "1".
                            if ("B002".equals(rspcod)) {
                                keepFlag = "0";
                            } else {
                                keepFlag = "1";
                            }

                            String totalnum = trn.getChildText("totalnum");

                            EBBankDetailResponse response = new EBBankDetailResponse(list);
                            response.setKeepFlag(keepFlag);
                            // The page count uses the same 50-record page size as pack and the
                            // start-record formula above.
                            int totalPage = PageUtil.totalPage(totalnum, 50);
                            response.setConcurrent(totalPage);
                            detailResponse = response;
                        } catch (Throwable inputError) {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable inputCloseError) {
                                    inputError.addSuppressed(inputCloseError);
                                }
                            }

                            throw inputError;
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception recvException) {
                        String errorMsg = "";
                        if (!StringUtils.isEmpty(recvException.getMessage())) {
                            errorMsg = String.format(ResManager.loadKDString("持票查询出现异常:%s", "HoldInfoImpl_3", "ebg-note-banks-boc-net", new Object[0]), recvException.getMessage());
                        }

                        throw EBExceiptionUtil.serviceException(errorMsg, recvException);
                    }
                } catch (Throwable outputError) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable outputCloseError) {
                            outputError.addSuppressed(outputCloseError);
                        }
                    }

                    throw outputError;
                }

                if (outputStream != null) {
                    outputStream.close();
                }

                return detailResponse;
            } catch (Exception connectionException) {
                String errorMsg = "";
                if (!StringUtils.isEmpty(connectionException.getMessage())) {
                    errorMsg = String.format(ResManager.loadKDString("持票查询出现异常:%s", "HoldInfoImpl_3", "ebg-note-banks-boc-net", new Object[0]), connectionException.getMessage());

                }

                throw EBExceiptionUtil.serviceException(errorMsg, connectionException);
            }
        } catch (EBServiceException serviceException) {
            throw serviceException;
        } catch (Exception exception) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("持票查询出现异常", "HoldInfoImpl_4", "ebg-note-banks-boc-net", new Object[0]), exception);
        }
    }

    /**
     * Only the first b2e0686-rs record is examined. A retry is needed when its first status has
     * rspcod B999 and an rspmsg containing "CDS.MZZZ". If there is no record, or that record has no
     * status children, the result is false. A top-level B999 asks no retry and is left to parse;
     * other top-level codes than B001, B002 and B003 throw.
     */
    public boolean isNeedRetry(BankNoteDetailRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0686-rs");
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // B003 is grouped with B001 and B002 here just as in parse, so all three let the records
        // be checked.
        if (("B001".equals(rspcod))||("B003".equals(rspcod))|| ("B002".equals(rspcod))) {
            List<Element> list = trn.getChildren("b2e0686-rs");
            if (list.isEmpty()) {
                return false;
            }
            Element rs = list.get(0);
            /*票据状态*/
            List<Element> statusAll = rs.getChildren("status");
            if(statusAll.size()>0){
                Element another_status = statusAll.get(0);
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String rspmsgother = another_status.getChildTextTrim("rspmsg");
                return "B999".equals(another_rspcod) && StringUtils.isNotEmpty(rspmsgother) && rspmsgother.contains("CDS.MZZZ");
            }
        } else if (!"B999".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }

        return false;
    }
}
