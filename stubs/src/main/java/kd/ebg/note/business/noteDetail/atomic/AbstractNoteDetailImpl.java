// Stand-in for the host platform: the base of a bank plug-in's note query classes.
package kd.ebg.note.business.noteDetail.atomic;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.impl.AbstractBankImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public abstract class AbstractNoteDetailImpl extends AbstractBankImpl<BankNoteDetailRequest, List<Detail>> {
    public abstract boolean match(NoteDetailRequest noteDetailRequest);

    public boolean isNeedPage() {
        return false;
    }

    public String getFirstPageTag() {
        return null;
    }

    public String getNextPageTag(String rspStr, String pageTag) {
        return null;
    }

    public boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }

    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        if (isNeedPage()) {
            return doBizWithPage(request);
        }
        return new EBBankDetailResponse(setData(request, roundTrip(request)));
    }

    /** From the first page tag, each page packed, sent and parsed until isLastPage. */
    public EBBankDetailResponse doBizWithPage(BankNoteDetailRequest request) {
        List<Detail> details = new ArrayList<>();
        String pageTag = getFirstPageTag();
        while (true) {
            String responseStr = doBussiness(pack(request, pageTag));
            details.addAll(setData(request, parse(request, responseStr)));
            if (isLastPage(responseStr, pageTag)) {
                return new EBBankDetailResponse(details);
            }
            pageTag = getNextPageTag(responseStr, pageTag);
        }
    }

    /** The host's hook on each page's details; the stand-in keeps them as they are. */
    public List<Detail> setData(BankNoteDetailRequest request, List<Detail> details) {
        return details;
    }
}
