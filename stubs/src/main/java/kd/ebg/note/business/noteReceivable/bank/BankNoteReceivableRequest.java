// Stand-in for the host platform: receivable notes handed to a bank plug-in.
package kd.ebg.note.business.noteReceivable.bank;

import java.util.List;

import kd.ebg.egf.common.model.bank.BankRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class BankNoteReceivableRequest extends BankRequest {
    private final List<NoteReceivableInfo> noteReceivableInfos;

    public BankNoteReceivableRequest(List<NoteReceivableInfo> noteReceivableInfos) {
        this.noteReceivableInfos = noteReceivableInfos;
    }

    public List<NoteReceivableInfo> getNoteReceivableInfos() {
        return noteReceivableInfos;
    }
}
