// Stand-in for the host platform: a payable note.
package kd.ebg.note.common.model;

public class NotePayableInfo extends NoteInfo {
    private String subBizType;
    private String drawerAccNo;
    private String cirStatus;
    private String isRefuse;
    private String noteStatus;
    private String draftType;
    private String subRange;

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getDrawerAccNo() {
        return drawerAccNo;
    }

    public void setDrawerAccNo(String drawerAccNo) {
        this.drawerAccNo = drawerAccNo;
    }

    public void setCirStatus(String cirStatus) {
        this.cirStatus = cirStatus;
    }

    public void setIsRefuse(String isRefuse) {
        this.isRefuse = isRefuse;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }

    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }
}
