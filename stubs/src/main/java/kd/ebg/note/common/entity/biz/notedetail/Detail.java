// Stand-in for the host platform: one note as a note query returns it.
package kd.ebg.note.common.entity.biz.notedetail;

public class Detail {
    private String noteNo;
    private String noteStatus;
    private String draftType;
    private String amount;
    private String issueDate;
    private String dueDate;
    private String transferFlag;
    private String remark;
    private String subRange;
    private String cirStatus;
    private String grdBag;
    private String startNo;
    private String endNo;
    private String drawerAccName;
    private String drawerAccNo;
    private String drawerCnapsCode;
    private String drawerBankName;
    private String acceptorAccName;
    private String acceptorAccNo;
    private String acceptorCnapsCode;
    private String acceptorBankName;
    private String payeeAccName;
    private String payeeAccNo;
    private String payeeCnapsCode;
    private String payeeBankName;
    private String applicantAcName;
    private String applicantAcNo;
    private String applicantBankName;
    private String applicantBankCnaps;
    private String holderAccNo;
    private String preHolderName;
    private String holderBankName;
    private String holderCnapsCode;
    private String noteSidesInfo;
    private String isNoteSidesError;
    private String bankRefKey;

    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSubRange() {
        return subRange;
    }

    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }

    public void setCirStatus(String cirStatus) {
        this.cirStatus = cirStatus;
    }

    public void setGrdBag(String grdBag) {
        this.grdBag = grdBag;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }

    public void setDrawerAccName(String drawerAccName) {
        this.drawerAccName = drawerAccName;
    }

    public void setDrawerAccNo(String drawerAccNo) {
        this.drawerAccNo = drawerAccNo;
    }

    public void setDrawerCnapsCode(String drawerCnapsCode) {
        this.drawerCnapsCode = drawerCnapsCode;
    }

    public void setDrawerBankName(String drawerBankName) {
        this.drawerBankName = drawerBankName;
    }

    public void setAcceptorAccName(String acceptorAccName) {
        this.acceptorAccName = acceptorAccName;
    }

    public void setAcceptorAccNo(String acceptorAccNo) {
        this.acceptorAccNo = acceptorAccNo;
    }

    public void setAcceptorCnapsCode(String acceptorCnapsCode) {
        this.acceptorCnapsCode = acceptorCnapsCode;
    }

    public void setAcceptorBankName(String acceptorBankName) {
        this.acceptorBankName = acceptorBankName;
    }

    public void setPayeeAccName(String payeeAccName) {
        this.payeeAccName = payeeAccName;
    }

    public void setPayeeAccNo(String payeeAccNo) {
        this.payeeAccNo = payeeAccNo;
    }

    public void setPayeeCnapsCode(String payeeCnapsCode) {
        this.payeeCnapsCode = payeeCnapsCode;
    }

    public void setPayeeBankName(String payeeBankName) {
        this.payeeBankName = payeeBankName;
    }

    public void setApplicantAcName(String applicantAcName) {
        this.applicantAcName = applicantAcName;
    }

    public void setApplicantAcNo(String applicantAcNo) {
        this.applicantAcNo = applicantAcNo;
    }

    public void setApplicantBankName(String applicantBankName) {
        this.applicantBankName = applicantBankName;
    }

    public void setApplicantBankCnaps(String applicantBankCnaps) {
        this.applicantBankCnaps = applicantBankCnaps;
    }

    public void setHolderAccNo(String holderAccNo) {
        this.holderAccNo = holderAccNo;
    }

    public void setPreHolderName(String preHolderName) {
        this.preHolderName = preHolderName;
    }

    public void setHolderBankName(String holderBankName) {
        this.holderBankName = holderBankName;
    }

    public void setHolderCnapsCode(String holderCnapsCode) {
        this.holderCnapsCode = holderCnapsCode;
    }

    public String getNoteSidesInfo() {
        return noteSidesInfo;
    }

    public void setNoteSidesInfo(String noteSidesInfo) {
        this.noteSidesInfo = noteSidesInfo;
    }

    public void setIsNoteSidesError(String isNoteSidesError) {
        this.isNoteSidesError = isNoteSidesError;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }
}
