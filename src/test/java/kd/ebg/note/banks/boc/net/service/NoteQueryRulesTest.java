package kd.ebg.note.banks.boc.net.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.boc.net.service.codeless.detail.DetailImpl;
import kd.ebg.note.banks.boc.net.service.codeless.detail.HoldInfoImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;

import org.junit.jupiter.api.Test;

/** Paging of the note lists, and the answers of the bank the stand-in does not give. */
class NoteQueryRulesTest extends BankTestSupport {
    @Test
    void pagesOf50() throws Exception {
        StringBuilder notes = new StringBuilder();
        for (int i = 1; i <= 120; i++) {
            notes.append(note("M" + i, "N" + i, "A4 I1", "CS01", "0"));
        }
        start(notes.toString(), "");
        // The reply query returns all 120 notes at once.
        assertEquals(120, run("note", "0", "reply", "02").size());
        List<String> second = run("note", "0", "hold", "2");
        // 120 notes make three hold pages: 50, 50 and 20. Page 2 says there is more (keepFlag=0),
        // then lists N51 to N100 after the summary line.
        assertEquals("keepFlag=0, concurrent=3", second.get(0));
        assertEquals(51, second.size());
        assertTrue(second.get(1).startsWith("noteNo=N51,"));
        List<String> last = run("note", "0", "hold", "3");
        // The last page sets keepFlag=1 and holds the remaining 20 notes.
        assertEquals("keepFlag=1, concurrent=3", last.get(0));
        assertEquals(21, last.size());
    }

    @Test
    void entryB076FailsThePage() {
        useContext("test", 0);
        // An entry coded B076 under an outer B001 fails the whole page with the entry's message.
        String answer = answer("b2e0686", status("B001", "") + "<totalnum>1</totalnum><b2e0686-rs>" + status("B076", "票据已被锁定")
                + "<status>CS01</status></b2e0686-rs>");
        assertEquals("票据已被锁定", assertThrows(EBServiceException.class, () -> new DetailImpl().parse(new BankNoteDetailRequest(), answer)).getMessage());
    }

    @Test
    void heldNotesRetryOnlyOnCdsMzzz() {
        useContext("test", 0);
        HoldInfoImpl hold = new HoldInfoImpl();
        BankNoteDetailRequest request = new BankNoteDetailRequest();
        String entry = "<b2e0686-rs>" + status("B999", "CDS.MZZZ 系统繁忙") + "</b2e0686-rs>";
        // A retry happens only when an entry's message contains CDS.MZZZ. An outer B999, a total
        // of zero and another prefix all give no retry. Code B010 throws with the bank's message.
        assertTrue(hold.isNeedRetry(request, answer("b2e0686", status("B001", "") + entry)));
        assertFalse(hold.isNeedRetry(request, answer("b2e0686", status("B001", "") + entry.replace("CDS.MZZZ", "CDS.OTHER"))));
        assertFalse(hold.isNeedRetry(request, answer("b2e0686", status("B999", "查无记录"))));
        assertFalse(hold.isNeedRetry(request, answer("b2e0686", status("B001", "") + "<totalnum>0</totalnum>")));
        assertEquals("账户不存在", assertThrows(EBServiceException.class,
                () -> hold.isNeedRetry(request, answer("b2e0686", status("B010", "账户不存在")))).getMessage());
    }
}
