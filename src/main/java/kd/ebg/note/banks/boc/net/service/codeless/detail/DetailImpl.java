/*
 * Lists notes waiting to be signed for through bank transaction b2e0686, 50 records per page, and
 * looks up each listed note's face details through DetailInfoImpl. pack writes the page tag as the
 * starting record number. getNextPageTag moves it forward by 50, and isLastPage reads each
 * response to decide whether another page follows. parse passes msgseq and totalcount to
 * DetailInfoImpl as request running parameters and marks each returned detail as split or whole.
 * doBiz gathers the paged result through the base class and then drops repeated note and sub-range
 * pairs.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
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
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

public class DetailImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);


    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "b2e0686";
    }

    @Override
    public String getBizDesc() {
        /* 待签收票据查询 */
        return ResManager.loadKDString( "待签收票据查询" ,"DetailImpl_2","ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        //设置交易的请求地址，即ip与端口号后面的部分
        factory.setUri( "/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    /**
     * Record numbering starts at 1, so the first request asks for records 1 to 50.
     */
    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // The tag is the starting record number, so "1" becomes "51", then "101". The step equals
        // the recnum of 50 that pack sends. A tag that is not an integer throws
        // NumberFormatException here.
        return (Integer.parseInt(pageTag)+50)+ "";
    }

    /**
     * The checks run in a fixed order. A response with no trn-b2e0686-rs element is the last page.
     * A totalnum that is empty or below 50 also ends paging before the status code is read. After
     * that, B001 or B003 ends paging, B002 asks for another page, and any other code throws. For
     * example, totalnum "50" with B002 requests the page starting at 51.
     */
    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0686-rs");
        if(trn==null ) {
            return true;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        //票据数量
        String totalnum = trn.getChildTextTrim("totalnum");
        //小于50张，一定为最后一页
        if(StringUtils.isEmpty(totalnum) || Integer.parseInt(totalnum)<50) {
            return true;
        }

        //根据返回码校验令牌是否有效
        LoginAccess la = LoginAccessManager.searchLock();
        la.checkTokenValid(rspcod);


        if("B001".equals(rspcod) || "B003".equals(rspcod)) {
            return true;
        }
        else if("B002".equals(rspcod)) {
            return false;
        }
        else {
            // The error text includes both the bank's response code and its message.
            throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString( "查询交易明细失败:%1$s %2$s","DetailImpl_0","ebg-note-banks-boc-net",new Object[0]), rspcod, rspmsg)
            );
        }
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankNoteDetailRequestBody body = request.getBody();
        BankAcnt acnt = request.getAcnt();
        // The login access is taken before anything else, and the finally block releases it
        // whichever way pack exits. That includes the exception for an unknown tranType.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token;

            // With the bank login ID "test", a fixed token is sent and la.getToken is never
            // called.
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
            JDomUtils.addChild(head, "trncod", "b2e0686");
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0686-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0686-rq");

            // Filters that are not used are still sent as empty elements, so the request keeps the
            // same set of fields every time.
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "actacn", acnt.getAccNo());
            JDomUtils.addChild(rq, "payeeactn", "");
            //根据业务类型设置查询类型
            String tranType = request.getBody().getTranType();
            // Only these six tranType values are accepted, and any other fails before a request is
            // built. DetailInfoImpl maps the same six when parse looks up each note.
            if("02".equals(tranType)) {
                JDomUtils.addChild(rq, "querytype", "A4");
            }
            else if("03".equals(tranType)) {
                JDomUtils.addChild(rq, "querytype", "A8");
            }
            else if("10".equals(tranType)){
                JDomUtils.addChild(rq, "querytype", "C3");
            }
            else if("20".equals(tranType)){
                JDomUtils.addChild(rq, "querytype", "G1");
            }
            else if("19".equals(tranType)){
                JDomUtils.addChild(rq, "querytype", "E6");
            }
            else if("18".equals(tranType)){
                JDomUtils.addChild(rq, "querytype", "E1");
            }
            else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString( "查询类型错误：tranType=%s","DetailImpl_1","ebg-note-banks-boc-net",new Object[0]), tranType));
            }


            JDomUtils.addChild(rq, "acttyp", "");
            JDomUtils.addChild(rq, "drafttype", body.getDraftType());
            // scbintvl is added as an element with no text.
            JDomUtils.addChild(rq, "scbintvl");
            JDomUtils.addChild(rq, "draweename", "");
            JDomUtils.addChild(rq, "acceptorname", "");
            JDomUtils.addChild(rq, "toname", "");
            JDomUtils.addChild(rq, "draftno", "");
            Element datescope = JDomUtils.addChild(rq, "datescope");
            // The issue-date range is only sent when both ends are present. With only one end set,
            // both from and to go out empty.
            if (body.getStartIssueDate() != null && body.getEndIssueDate() != null) {
                JDomUtils.addChild(datescope, "from", LocalDateUtil.formatDate(body.getStartIssueDate()));
                JDomUtils.addChild(datescope, "to", LocalDateUtil.formatDate(body.getEndIssueDate()));
            } else {
                JDomUtils.addChild(datescope, "from", "");
                JDomUtils.addChild(datescope, "to", "");
            }

            Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
            // The due-date range follows the same rule: both ends, or neither.
            if (body.getStartDueDate() != null && body.getEndDueDate() != null) {
                JDomUtils.addChild(duedatescope, "from", LocalDateUtil.formatDate(body.getStartDueDate()));
                JDomUtils.addChild(duedatescope, "to", LocalDateUtil.formatDate(body.getEndDueDate()));
            } else {
                JDomUtils.addChild(duedatescope, "from", "");
                JDomUtils.addChild(duedatescope, "to", "");
            }

            Element amountscope = JDomUtils.addChild(rq, "amountscope");
            JDomUtils.addChild(amountscope, "from", "");
            JDomUtils.addChild(amountscope, "to", "");
            //分页标识
            JDomUtils.addChild(rq, "begnum", pageTag);
            JDomUtils.addChild(rq, "recnum", "50");
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }


    /**
     * 通过DetailInfoImpl 查询票据信息
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        List<Detail> result = new ArrayList<>(16);
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0686-rs");

        // The outer status covers the whole list, and each record below carries its own status
        // elements.
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // B999 gives an empty list rather than an error.
        if("B999".equals(rspcod)) return result;
        // Only B001, B002 and B003 let the records be read. Any other outer code throws with the
        // bank's message further down.
        if("B001".equals(rspcod) || "B003".equals(rspcod) || "B002".equals(rspcod)){
            // Each b2e0686-rs element is one note. Its first status child holds the record's code
            // and message, and the text of its second status child is the note's status.
            List<Element> list = trn.getChildren("b2e0686-rs");
            for(int i =0,size=list.size();i<size;i++){
                Element element = list.get(i);
                List<Element> statusAll = element.getChildren("status");
                Element another_status = statusAll.get(0);
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                // One record with B076 aborts the whole page, and the notes already collected from
                // it are discarded. Records with codes other than B001 and B076 are skipped
                // without a message.
                if ("B076".equals(another_rspcod)) {
                    throw EBExceiptionUtil.serviceException(another_rspmsg);
                }

                if ("B001".equals(another_rspcod)) {
                    String billStatus = statusAll.get(1).getText();
                    // 跳过状态为CS05、CS06的票据
                    if("CS06".equals(billStatus) || "CS05".equals(billStatus) ){
                        continue;
                    }

                    // msgseq is read untrimmed, unlike the other fields here.
                    String msgseq = element.getChildText("msgseq");
                    String draftno = element.getChildTextTrim("draftno");
                    String scbintvl = element.getChildTextTrim("scbintvl");
                    String totalcount = element.getChildTextTrim("totalcount");
                    // A missing totalcount is passed on as "0".
                    if(StringUtils.isEmpty(totalcount)) {
                        totalcount = "0";
                    }
                    // DetailInfoImpl.pack reads msgseq from these running parameters, so they must
                    // be set before impl.doBiz is called. They are overwritten for each note in
                    // the loop.
                    RequestContextUtils.setRunningParam("totalcount",totalcount);
                    RequestContextUtils.setRunningParam("msgseq",msgseq);
                    // Each listed note costs one more bank round trip, using a fresh request. That
                    // request carries this request's header, the note number and sub range from
                    // the list, and the original tranType.
                    DetailInfoImpl impl = new DetailInfoImpl();
                    BankNoteDetailRequest infoRequest = new BankNoteDetailRequest();
                    infoRequest.setHeader(request.getHeader());
                    BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
                    infoRequest.setBody(body);
                    body.setSubRange(scbintvl);
                    body.setNoteNo(draftno);
                    body.setTranType(request.getBody().getTranType());
                    EBBankDetailResponse response = impl.doBiz(infoRequest);
                    List<Detail> details = response.getDetails();
                    // The list's scbintvl decides grdBag. An empty value or "0" gives "0", and
                    // anything else gives "1". This replaces the value DetailInfoImpl derived from
                    // the face data. Only the first returned detail is changed.
                    if(StringUtils.isEmpty(scbintvl) || "0".equals(scbintvl)) {
                        details.get(0).setGrdBag("0");
                    }else {
                        details.get(0).setGrdBag("1");
                    }
                    // msgseq becomes the detail's bank reference key.
                    details.get(0).setBankRefKey(msgseq);
                    result.addAll(details);
                }
            }
        }else {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }
        return result;

    }

    //按票号与子票区间去重
    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        // The paged results are merged first, and then deduplicated by note number plus sub range,
        // with a null sub range treated as "". If note "N1" with sub range "1-100" appears on two
        // pages, the first copy is kept and the second is only logged. The kept details stay in
        // their original order.
        EBBankDetailResponse ebBankDetailResponse = super.doBizWithPage(request);
        Map<String, String> billKey = new HashMap<>();
        List<Detail> details = ebBankDetailResponse.getDetails();
        List<Detail> newDetails = new ArrayList<>(details.size());
        for (Detail detail : details) {
            String subRange = detail.getSubRange();
            if (subRange == null) {
                subRange = "";
            }

            String key = detail.getNoteNo() + subRange;
            if (billKey.containsKey(key)) {
                logger.info("明细重复===票号" + detail.getNoteNo() + "==子票区间" + subRange);
            }
            else {
                newDetails.add(detail);
                billKey.put(key, subRange);
            }
        }
        // The returned response is built only from the deduplicated list.
        return new EBBankDetailResponse(newDetails);
    }
}
