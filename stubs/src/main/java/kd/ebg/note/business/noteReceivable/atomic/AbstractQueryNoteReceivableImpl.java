// Stand-in for the host platform: the base of a bank plug-in's receivable note outcome queries.
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.egf.common.framework.impl.AbstractBankImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractQueryNoteReceivableImpl extends AbstractBankImpl<BankNoteReceivableRequest, List<NoteReceivableInfo>>
        implements IQueryNoteReceivable {
    @Override
    public List<NoteReceivableInfo> doBiz(BankNoteReceivableRequest request) {
        return roundTrip(request);
    }
}
