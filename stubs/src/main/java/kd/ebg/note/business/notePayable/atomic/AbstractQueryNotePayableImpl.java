// Stand-in for the host platform: the base of a bank plug-in's payable note queries.
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.egf.common.framework.impl.AbstractBankImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractQueryNotePayableImpl extends AbstractBankImpl<BankNotePayableRequest, List<NotePayableInfo>> {
    public abstract boolean match(NotePayableInfo notePayableInfo);

    public abstract int getBatchSize();

    public List<NotePayableInfo> doBiz(BankNotePayableRequest request) {
        return roundTrip(request);
    }
}
