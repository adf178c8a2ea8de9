// Stand-in for the host platform: a query of a submitted receivable note's outcome.
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public interface IQueryNoteReceivable {
    List<NoteReceivableInfo> doBiz(BankNoteReceivableRequest request);
}
