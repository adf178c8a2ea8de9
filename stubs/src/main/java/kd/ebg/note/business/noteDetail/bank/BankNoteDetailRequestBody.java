// Stand-in for the host platform: what a note query asks for.
package kd.ebg.note.business.noteDetail.bank;

import java.time.LocalDate;

public class BankNoteDetailRequestBody {
    private String tranType;
    private String draftType;
    private LocalDate startIssueDate;
    private LocalDate endIssueDate;
    private LocalDate startDueDate;
    private LocalDate endDueDate;
    private String subRange;
    private String noteNo;
    private int pageNum;

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getDraftType() {
        return draftType;
    }

    public LocalDate getStartIssueDate() {
        return startIssueDate;
    }

    public LocalDate getEndIssueDate() {
        return endIssueDate;
    }

    public LocalDate getStartDueDate() {
        return startDueDate;
    }

    public LocalDate getEndDueDate() {
        return endDueDate;
    }

    public String getSubRange() {
        return subRange;
    }

    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
