// Stand-in for the host platform: the base of a bank plug-in's receivable note businesses.
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.egf.common.framework.impl.AbstractBankImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractNoteReceivableImpl extends AbstractBankImpl<BankNoteReceivableRequest, List<NoteReceivableInfo>> {
    public abstract long getBankInterval();

    public abstract int getBatchSize();

    /** The class the host creates after a submission to query its outcome. */
    public abstract Class<? extends IQueryNoteReceivable> defaultQueryClass();

    public abstract boolean match(NoteReceivableInfo noteReceivableInfo);

    public List<NoteReceivableInfo> doBiz(BankNoteReceivableRequest request) {
        return roundTrip(request);
    }
}
