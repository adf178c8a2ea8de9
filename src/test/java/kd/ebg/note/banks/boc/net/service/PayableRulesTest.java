/*
 * Checks how the payable outcome query and the payable status sync turn the bank's outer and inner
 * status codes into fields of a NotePayableInfo. Each case parses an answer built by the
 * BankTestSupport helpers into the one info held by the request, then compares describe(info) with
 * the expected text. JUnit makes a new instance for each test and each CSV row, so every case
 * starts from an empty info. The sync test keeps one info through several parses, so later
 * expectations build on earlier ones.
 */
package kd.ebg.note.banks.boc.net.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static stubs.HostExample.describe;

import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableStatusImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** How the payable queries read the bank's codes; the "test" login runs no follow-up sync. */
class PayableRulesTest extends BankTestSupport {
    /**
     * parse writes its result onto this object, which is why the test ignores parse's return value
     * and reads describe(info).
     */
    private final NotePayableInfo info = new NotePayableInfo();
    /**
     * The request carries exactly this one info, in an immutable list.
     */
    private final BankNotePayableRequest request = new BankNotePayableRequest(List.of(info));

    /**
     * Runs before each test and before every CSV row.
     */
    @BeforeEach
    void testLogin() {
        useContext("test", 0);
    }

    /**
     * Columns are outer code, inner code, code, sub-business type and expected text. Blank cells
     * arrive as null. When the outer code is not B001, the outer code and message are kept as
     * UNKNOWN. Otherwise the inner code and the code decide the outcome. For example, B001|B3056|B
     * gives TF0301, isRefuse=1, FAIL and the message 拒付.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "E001 |      |   | remit_register | subBizType=remit_register, paymentState=UNKNOWN, bankCode=E001, bankMsg=外层",
        "B999 |      |   | remit_register | subBizType=remit_register, paymentState=UNKNOWN, bankCode=B999, bankMsg=外层",
        "B001 | B054 | 7 | remit_register | subBizType=remit_register, cirStatus=TF0302, paymentState=SUBMITED, bankCode=B054, bankMsg=内层",
        "B001 | B053 | B | remit_register | subBizType=remit_register, cirStatus=TF0301, paymentState=FAIL, bankCode=B053, bankMsg=内层",
        "B001 | B053 | A | remit_register | subBizType=remit_register, paymentState=UNKNOWN, bankCode=B053, bankMsg=内层",
        "B001 | B999 | 7 | remit_register | subBizType=remit_register, paymentState=UNKNOWN, bankCode=B999, bankMsg=内层",
        "B001 | B3056 | B | remit_register | subBizType=remit_register, cirStatus=TF0301, isRefuse=1, paymentState=FAIL, bankCode=B, bankMsg=拒付",
        "B001 | B3056 | A | remit_register | subBizType=remit_register, cirStatus=TF0301, paymentState=SUCCESS, bankCode=A, bankMsg=内层",
        "B001 | B001 | A | remit_register | subBizType=remit_register, cirStatus=TF0301, bankRefKey=M9, paymentState=SUCCESS, bankCode=A, bankMsg=内层",
        "B001 | B001 | B | remit_register | subBizType=remit_register, cirStatus=TF0301, paymentState=FAIL, bankCode=B, bankMsg=拒付",
        "B001 | B001 | 7 | remit_register | subBizType=remit_register, cirStatus=TF0302, paymentState=SUBMITED, bankCode=7, bankMsg=内层",
        "B001 | B001 | X | remit_register | subBizType=remit_register, paymentState=UNKNOWN, bankCode=X, bankMsg=内层",
        "B001 | B498 | 9 | remit_cancle   | subBizType=remit_cancle, cirStatus=TF0301, paymentState=SUCCESS, bankCode=9, bankMsg=内层",
        "B001 | B498 | 9 | remit_register | subBizType=remit_register, paymentState=UNKNOWN, bankCode=9, bankMsg=内层",
    })
    void payableOutcome(String rspcod, String inner, String code, String subBizType, String expected) {
        // Must be set before parse: the two B498 rows differ only here, giving SUCCESS for
        // remit_cancle and UNKNOWN for remit_register.
        info.setSubBizType(subBizType);
        new QueryPayableImpl().parse(request, outcomeAnswer(rspcod, inner, code));
        assertEquals(expected, describe(info));
    }

    @Test
    void payableSyncCodes() {
        QueryPayableStatusImpl sync = new QueryPayableStatusImpl();
        // loadKDString returns its text unchanged in this build, so each error message is compared
        // in full. The three cases are a b2eerror answer, a bad outer code and a bad inner code.
        assertEquals("查询票据状态时银行返回内容为空", assertThrows(EBServiceException.class,
                () -> sync.parse(request, answer("b2eerror", status("E001", "")))).getMessage());
        assertEquals("查询票据状态时银行返回外层状态码错误", assertThrows(EBServiceException.class,
                () -> sync.parse(request, answer("b2e0697", status("B999", "")))).getMessage());
        assertEquals("查询票据状态时银行返回内层状态码错误", assertThrows(EBServiceException.class,
                () -> sync.parse(request, sync("B053", "CS03", ""))).getMessage());

        // With cirStatus preset, an inner B001 answer only adds noteStatus and sets no payment
        // state.
        info.setCirStatus("TF0301");
        sync.parse(request, sync("B001", "CS04", ""));
        assertEquals("cirStatus=TF0301, noteStatus=CS04", describe(info));
        // The same info is parsed again. With inner B054, the expected noteStatus is CS03 even
        // though the answer says A, and blcrclsts replaces cirStatus with TF0302.
        sync.parse(request, sync("B054", "A", "<blcrclsts>TF0302</blcrclsts>"));
        assertEquals("cirStatus=TF0302, noteStatus=CS03, paymentState=SUBMITED, bankCode=, bankMsg=票据已锁定，请签收后再同步结果", describe(info));
    }

    /**
     * Builds a b2e0697 answer with outer code B001 and an rs block holding the inner status, the
     * note status and the raw XML in fields; both status messages are empty.
     */
    private static String sync(String inner, String noteStatus, String fields) {
        return answer("b2e0697", status("B001", "") + "<b2e0697-rs>" + status(inner, "") + "<status>" + noteStatus + "</status>" + fields + "</b2e0697-rs>");
    }
}
