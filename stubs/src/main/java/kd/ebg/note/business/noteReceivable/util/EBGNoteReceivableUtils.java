// Stand-in for the host platform: sets the outcome of receivable notes.
package kd.ebg.note.business.noteReceivable.util;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class EBGNoteReceivableUtils {
    public static void setPaymentState(List<NoteReceivableInfo> infos, PaymentState state, String code, String message) {
        infos.forEach(info -> info.setPaymentState(state, code, message));
    }
}
