/*
 * Checks presenting for payment (b2e0111) and pledging (b2e0285) through three paths. One test
 * packs four payment requests and reads bookdate, onlflg and overduereason back out of the XML.
 * The other two parse answers into the shared info and compare describe(info): one for submission
 * answers, one for the payment outcome query. JUnit makes a new instance per test and per CSV row,
 * so each row starts from an info that holds only billNo N1.
 */
package kd.ebg.note.banks.boc.net.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static stubs.HostExample.describe;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankHeader;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The rules of presenting for payment and pledging, and how their answers and outcomes are read. */
class ReceivableRulesTest extends BankTestSupport {
    private final NoteReceivableInfo info = new NoteReceivableInfo();
    private final BankNoteReceivableRequest request = new BankNoteReceivableRequest(List.of(info));

    /**
     * billNo N1 is set here so every expected text starts with it. It is also what the draftno
     * column is compared against.
     */
    ReceivableRulesTest() {
        info.setBillNo("N1");
    }
    @Test
    void paymentBookingDateOnlflgAndOverdueReason() throws Exception {
        start("", "");
        LocalDate today = LocalDate.now();
        // Booked today with autoAccept 0, so it is the only request expected with onlflg SM00 and
        // an empty bookdate.
        NoteReceivableInfo now = receivable(today);
        now.setAutoAccept("0");
        // Only a future booking date is written, as yyyyMMdd. The two today-booked notes with
        // operation code 21 expect an empty bookdate as well.
        NoteReceivableInfo future = receivable(today.plusDays(3));
        // Due 11 days back, it expects the explanation as overduereason. justInTime, at 10 days
        // back, expects none, which puts the limit between those two ages.
        NoteReceivableInfo overdue = receivable(today);
        overdue.setOperationCode("21");
        overdue.setDueDate(today.minusDays(11));
        NoteReceivableInfo justInTime = receivable(today);
        justInTime.setOperationCode("21");
        justInTime.setDueDate(today.minusDays(10));
        // Order matters: the XML holds one b2e0111-rq per note, and the assertions compare lists
        // in this order.
        BankNoteReceivableRequest four = new BankNoteReceivableRequest(List.of(now, future, overdue, justInTime));
        BankHeader header = new BankHeader();
        // The header is required, since BankRequest.getAcnt reads the account through it and would
        // throw on a null header.
        header.setAcnt(new BankAcnt(ACCOUNT));
        four.setHeader(header);
        // The packed string is parsed back with JDomUtils, and the payment elements are collected
        // under trans/trn-b2e0111-rq.
        List<Element> rqs = JDomUtils.string2Root(new PaymentNoteReceivableImpl().pack(four, null), "GBK")
                .getChild("trans").getChild("trn-b2e0111-rq").getChildren("b2e0111-rq");
        assertEquals(List.of("", today.plusDays(3).format(DateTimeFormatter.ofPattern("yyyyMMdd")), "", ""),
                rqs.stream().map(rq -> rq.getChildText("bookdate")).toList());
        assertEquals(List.of("SM00", "SM01", "SM01", "SM01"), rqs.stream().map(rq -> rq.getChildText("onlflg")).toList());
        assertEquals(List.of("", "", "逾期说明", ""), rqs.stream().map(rq -> rq.getChildText("overduereason")).toList());
    }

    /**
     * Columns are trade code, outer code, inner code, draftno and expected text. Inner B053 gives
     * UNKNOWN for payment but FAIL for pledge, and the pledge row sets no obssid. For the N7 row,
     * whose draftno differs from billNo N1, the expected text has obssid and bankRefKey but no
     * payment state.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "b2e0111 | B999 | B001 | N1 | billNo=N1, paymentState=UNKNOWN, bankCode=B999, bankMsg=外层",
        "b2e0111 | B001 | B266 | N1 | billNo=N1, obssid=OB9, bankRefKey=OB9, paymentState=SUBMITED, bankCode=B266, bankMsg=内层",
        "b2e0111 | B001 | B053 | N1 | billNo=N1, obssid=OB9, bankRefKey=OB9, paymentState=UNKNOWN, bankCode=B053, bankMsg=内层",
        "b2e0111 | B001 | B001 | N7 | billNo=N1, obssid=OB9, bankRefKey=OB9",
        "b2e0285 | B001 | B053 | N1 | billNo=N1, paymentState=FAIL, bankCode=B053, bankMsg=内层",
    })
    void submissionAnswers(String trncod, String rspcod, String inner, String draftno, String expected) {
        useContext("test", 0);
        // The trade code picks the class: b2e0111 is payment, and anything else is pledge.
        AbstractNoteReceivableImpl impl = "b2e0111".equals(trncod) ? new PaymentNoteReceivableImpl() : new PledgeNoteReceivableImpl();
        // Outer status carries message 外层; the rs block carries inner message 内层, obssid OB9 and
        // the row's draftno.
        impl.parse(request, answer(trncod, status(rspcod, "外层") + "<" + trncod + "-rs>" + status(inner, "内层")
                + "<obssid>OB9</obssid><draftno>" + draftno + "</draftno></" + trncod + "-rs>"));
        assertEquals(expected, describe(info));
        // The same instance is then given a b2eerror answer. The expected error joins code E001
        // and its message after the prefix.
        assertEquals("银行返回错误：E001 不支持的交易", assertThrows(EBServiceException.class,
                () -> impl.parse(request, answer("b2eerror", status("E001", "不支持的交易")))).getMessage());
    }

    /**
     * Follows the same code rules as the payable query, with no cirStatus; B001|B001|B gives FAIL
     * with the message 拒付.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "E001 |      |   | UNKNOWN, bankCode=E001, bankMsg=外层",
        "B999 |      |   | UNKNOWN, bankCode=B999, bankMsg=外层",
        "B001 | B999 |   | UNKNOWN, bankCode=B999, bankMsg=内层",
        "B001 | B001 | A | SUCCESS, bankCode=A, bankMsg=内层",
        "B001 | B001 | B | FAIL, bankCode=B, bankMsg=拒付",
        "B001 | B001 | 7 | SUBMITED, bankCode=7, bankMsg=内层",
        "B001 | B001 | X | UNKNOWN, bankCode=X, bankMsg=内层",
    })
    void receivableOutcome(String rspcod, String inner, String code, String expected) {
        useContext("test", 0);
        new QueryPaymentNoteReceivableImpl().parse(request, outcomeAnswer(rspcod, inner, code));
        assertEquals("billNo=N1, paymentState=" + expected, describe(info));
    }

    /**
     * Each note gets billNo N1 and the same explanation. Only a note past the due-date limit is
     * expected to carry that explanation as overduereason.
     */
    private static NoteReceivableInfo receivable(LocalDate bookingDate) {
        NoteReceivableInfo receivable = new NoteReceivableInfo();
        receivable.setBillNo("N1");
        receivable.setBookingDate(bookingDate);
        receivable.setExplanation("逾期说明");
        return receivable;
    }
}
