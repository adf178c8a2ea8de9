/*
 * For requests whose isNewECDS flag is "0", it supplies the note-detail implementations by class
 * name: DetailImpl as reply class, HoldInfoImpl as hold class and DetailInfoImpl as info class,
 * with no pre class. Its own doBiz and descriptive getters all return null.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {
    protected String getPreClass() {
        return null;
    }

    protected String getReplyClass() {
        return DetailImpl.class.getName();
    }

    protected String getHoldClass() {
        return HoldInfoImpl.class.getName();
    }

    protected String getInfoClass() {
        return DetailInfoImpl.class.getName();
    }
    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request){
        return null;
    }
    @Override
    public String getDeveloper(){
        return null;
    }
    @Override
    public String getBizCode(){
        return null;
    }
    @Override
    public String getBizDesc(){
        return null;
    }
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest){
        // Only the exact string "0" matches; null, empty or any other value returns false.
        String isNewECDS = noteDetailRequest.getBody().getIsNewECDS();
        if ("0".equals(isNewECDS)) {
            return true;
        }
        return false;
    }
}
