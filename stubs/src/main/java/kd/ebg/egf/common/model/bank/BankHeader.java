// Stand-in for the host platform: the header of a request to a bank plug-in.
package kd.ebg.egf.common.model.bank;

public class BankHeader {
    private String subBizType;
    private BankAcnt acnt;

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public BankAcnt getAcnt() {
        return acnt;
    }

    public void setAcnt(BankAcnt acnt) {
        this.acnt = acnt;
    }
}
