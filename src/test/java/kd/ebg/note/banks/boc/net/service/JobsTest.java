package kd.ebg.note.banks.boc.net.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.boc.net.service.codeless.detail.DetailImpl;
import kd.ebg.note.banks.boc.net.service.codeless.detail.DetailInfoImpl;
import kd.ebg.note.banks.boc.net.service.codeless.detail.HoldInfoImpl;
import kd.ebg.note.banks.boc.net.service.codeless.detail.NoteDetailPretreat;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.HostExample;

/** One test for each job of the plug-in, run as the host example runs it. */
class JobsTest extends BankTestSupport {
    /**
     * The expected face fields of note N1 under M1, shared by several tests. Interval "0" gives
     * grdBag=0.
     */
    private static final String N1 = "noteNo=N1, noteStatus=CS01, draftType=AC01, amount=10.00, issueDate=2026-11-02, "
            + "dueDate=2027-05-02, subRange=0, cirStatus=TF0301, grdBag=0, drawerAccName=甲公司";
    /**
     * Every note built by note() has one back-side record, bustype 出票. It is flattened the way
     * EndorseInfoImpl.parse does it.
     */
    private static final String SIDES = "noteSidesInfo=bustype=出票";

    @BeforeEach
    void startBank() throws Exception {
        // OBS1's msgseq M4 belongs to note N3. OBS2's msgseq M9 belongs to no note.
        start(note("M1", "N1", "A4 E1 E6 I1", "CS01", "0") + note("M2", "N1", "A4", "CS01", "0")
                + note("M3", "N2", "A4 I1", "CS05", "0") + note("M4", "N3", "I1", "CS03", "1-100"),
                "<transaction obssid=\"OBS1\" rspcod=\"B001\" rspmsg=\"成功\" code=\"A\" msgseq=\"M4\"/>"
                        + "<transaction obssid=\"OBS2\" rspcod=\"B001\" rspmsg=\"成功\" code=\"A\" msgseq=\"M9\"/>");
    }

    @Test
    void routeNoteQuery() {
        NoteDetailPretreat pretreat = new NoteDetailPretreat();
        NoteDetailRequest request = new NoteDetailRequest();
        // A request with isNewECDS unset is not matched, and "1" is not matched either. Only "0"
        // is matched. Each key then names its own implementation class.
        assertFalse(pretreat.match(request));
        request.getBody().setIsNewECDS("1");
        assertFalse(pretreat.match(request));
        request.getBody().setIsNewECDS("0");
        assertTrue(pretreat.match(request));
        assertEquals(DetailImpl.class.getName(), pretreat.getImplClass("reply"));
        assertEquals(HoldInfoImpl.class.getName(), pretreat.getImplClass("hold"));
        assertEquals(DetailInfoImpl.class.getName(), pretreat.getImplClass("info"));
    }

    @Test
    void notesAwaitingSigningOnceEachWithFaceAndBack() throws Exception {
        // Only one line comes back: N1 appears once although the data holds it under M1 and M2,
        // and N2 and N3 are not listed.
        assertEquals(List.of(N1 + ", applicantAcName=甲公司, preHolderName=甲公司, " + SIDES + ", bankRefKey=M1"), run("note", "0", "reply", "02"));
        // An unknown tranType fails with a message that names it.
        assertEquals("查询类型错误：tranType=99", assertThrows(EBServiceException.class, () -> run("note", "0", "reply", "99")).getMessage());
    }

    @Test
    void notesAwaitingSigningOfTranType18And19() throws Exception {
        for (String tranType : new String[] {"18", "19"}) {
            // For tranTypes 18 and 19 the line lacks the applicant and previous-holder names that
            // tranType 02 adds.
            assertEquals(List.of(N1 + ", " + SIDES + ", bankRefKey=M1"), run("note", "0", "reply", tranType));
        }
    }

    @Test
    void heldNotesOfOnePage() throws Exception {
        List<String> lines = run("note", "0", "hold", "1");
        // The first line is the paging summary. The interval 1-100 of N3 is also split into
        // startNo=1 and endNo=100, with grdBag=1.
        assertEquals(List.of("keepFlag=1, concurrent=1", N1 + ", " + SIDES,
                "noteNo=N3, noteStatus=CS03, draftType=AC01, amount=10.00, issueDate=2026-11-02, dueDate=2027-05-02, subRange=1-100, "
                        + "cirStatus=TF0301, grdBag=1, startNo=1, endNo=100, drawerAccName=甲公司, " + SIDES), lines);
        // Account 999 holds no notes, so only the summary comes back, with concurrent=0.
        assertEquals(List.of("keepFlag=1, concurrent=0"), HostExample.run("999", "note", "0", "hold", "1"));
    }

    @Test
    void oneNoteFaceAndBack() throws Exception {
        assertEquals(List.of(N1 + ", " + SIDES), run("note", "0", "info", "N1"));
        // A note the account does not hold fails instead of returning an empty list.
        assertEquals("账户未持有该票据", assertThrows(EBServiceException.class, () -> run("note", "0", "info", "N9")).getMessage());
    }

    @Test
    void payableOutcomeThenSync() throws Exception {
        // OBS1 points at msgseq M4, so N3's face fields are filled in next to the outcome.
        assertEquals(List.of("subBizType=remit_register, drawerAccNo=100200300400, cirStatus=TF0301, noteStatus=CS03, draftType=AC01, "
                + "subRange=1-100, billNo=N3, obssid=OBS1, bankRefKey=M4, amount=10.00, bookingDate=2026-11-02, dueDate=2027-05-02, "
                + "paymentState=SUCCESS, bankCode=A, bankMsg=成功"), run("payable", "remit_register", "N3", "OBS1"));
        // With no obssid the job fails before any query is sent.
        assertEquals("业务请求时银行返回网银流水为空，无法进行业务查询，请线下确认",
                assertThrows(EBServiceException.class, () -> run("payable", "remit_register", "N3")).getMessage());
        // OBS2 points at M9, which matches no note. Only the request's own fields and the outcome
        // come back.
        assertEquals(List.of("subBizType=remit_register, drawerAccNo=100200300400, cirStatus=TF0301, billNo=N3, obssid=OBS2, bankRefKey=M9, "
                + "paymentState=SUCCESS, bankCode=A, bankMsg=成功"), run("payable", "remit_register", "N3", "OBS2"));
    }

    @Test
    void payableSync() throws Exception {
        // Syncing by msgseq M4 gives N3's face fields without any outcome.
        assertEquals(List.of("subBizType=remit_accept, drawerAccNo=100200300400, cirStatus=TF0301, noteStatus=CS03, draftType=AC01, "
                + "subRange=1-100, billNo=N3, bankRefKey=M4, amount=10.00, bookingDate=2026-11-02, dueDate=2027-05-02"),
                run("payable-sync", "remit_accept", "M4"));
        assertEquals("应付票据未实现的类型，请检查业务类型是否输入正确",
                assertThrows(EBServiceException.class, () -> run("payable-sync", "remit_other", "M4")).getMessage());
    }

    @Test
    void presentForPaymentThenOutcome() throws Exception {
        // The first line is the submission, SUBMITED with code B001. The serial OB1 is also used
        // as bankRefKey. The second line is the b2e0703 query, where code A gives SUCCESS.
        List<String> lines = run("payment", "2026-12-01", "10.00", "N3");
        assertTrue(lines.get(0).endsWith("billNo=N3, obssid=OB1, bankRefKey=OB1, amount=10.00, bookingDate=2026-12-01, "
                + "paymentState=SUBMITED, bankCode=B001, bankMsg=交易成功"), lines.get(0));
        assertTrue(lines.get(1).endsWith("obssid=OB1, bankRefKey=OB1, amount=10.00, bookingDate=2026-12-01, "
                + "paymentState=SUCCESS, bankCode=A, bankMsg=交易成功"), lines.get(1));
        // 51 notes, one more than the limit of 50.
        String[] tooMany = Stream.concat(Stream.of("payment", "2026-12-01", "10.00"), Stream.generate(() -> "N3").limit(51)).toArray(String[]::new);
        assertEquals("单次请求不能超过50笔。", assertThrows(EBServiceException.class, () -> run(tooMany)).getMessage());
    }

    @Test
    void pledgeThenOutcome() throws Exception {
        // The same flow goes through the pledge query. There, two notes already exceed the limit
        // of one.
        List<String> lines = run("pledge", "600500", "戊公司", "N3");
        assertTrue(lines.get(0).endsWith("payeeAccName=戊公司, billNo=N3, obssid=OB1, bankRefKey=OB1, paymentState=SUBMITED, bankCode=B001, bankMsg=交易成功"), lines.get(0));
        assertTrue(lines.get(1).endsWith("obssid=OB1, bankRefKey=OB1, paymentState=SUCCESS, bankCode=A, bankMsg=交易成功"), lines.get(1));
        assertEquals("单次请求不能超过1笔。", assertThrows(EBServiceException.class, () -> run("pledge", "600500", "戊公司", "N3", "N1")).getMessage());
    }

    @Test
    void signOnOnceAndAgainAfterTheBankDropsTheSession() throws Exception {
        // The first token() signs on. The job and the second token() reuse that token.
        String token = token();
        run("payable-sync", "remit_accept", "M4");
        assertEquals(token, token());
        // The new front end knows none of the earlier tokens. The next job fails with the
        // session-invalid message and clears the token. The job after it signs on again and gets a
        // different token.
        restart();
        assertEquals("银行会话已失效，请重新发起交易",
                assertThrows(EBServiceException.class, () -> run("payable-sync", "remit_accept", "M4")).getMessage());
        assertEquals(1, run("payable-sync", "remit_accept", "M4").size());
        assertNotEquals(token, token());
    }

    private static String token() {
        // Pairs getToken with unavailableRelease in a finally block, as the pack methods do, so
        // the login's lock is not left held.
        LoginAccess access = LoginAccessManager.searchLock();
        try {
            return access.getToken();
        } finally {
            access.unavailableRelease();
        }
    }
}
