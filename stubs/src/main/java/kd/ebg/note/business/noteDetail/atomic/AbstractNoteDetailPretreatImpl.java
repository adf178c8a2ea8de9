// Stand-in for the host platform: the base of a bank plug-in's note query routing.
package kd.ebg.note.business.noteDetail.atomic;

import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public abstract class AbstractNoteDetailPretreatImpl {
    protected abstract String getPreClass();

    protected abstract String getReplyClass();

    protected abstract String getHoldClass();

    protected abstract String getInfoClass();

    public abstract boolean match(NoteDetailRequest noteDetailRequest);

    public abstract EBBankDetailResponse doBiz(BankNoteDetailRequest request);

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    /** The host's choice: the name of the class that runs a query of this sub-business type. */
    public String getImplClass(String subBizType) {
        switch (subBizType) {
            case "pre":
                return getPreClass();
            case "reply":
                return getReplyClass();
            case "hold":
                return getHoldClass();
            case "info":
                return getInfoClass();
            default:
                return null;
        }
    }
}
