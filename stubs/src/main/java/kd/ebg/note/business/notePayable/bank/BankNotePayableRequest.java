// Stand-in for the host platform: payable notes handed to a bank plug-in.
package kd.ebg.note.business.notePayable.bank;

import java.util.List;

import kd.ebg.egf.common.model.bank.BankRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class BankNotePayableRequest extends BankRequest {
    private final List<NotePayableInfo> notePayableInfoList;

    public BankNotePayableRequest(List<NotePayableInfo> notePayableInfoList) {
        this.notePayableInfoList = notePayableInfoList;
    }

    public List<NotePayableInfo> getNotePayableInfoList() {
        return notePayableInfoList;
    }

    public NotePayableInfo[] getNotePayableInfosAsArray() {
        return notePayableInfoList.toArray(new NotePayableInfo[0]);
    }
}
