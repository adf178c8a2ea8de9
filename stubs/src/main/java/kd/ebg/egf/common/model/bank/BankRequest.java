// Stand-in for the host platform: a request to a bank plug-in; its account is the header's.
package kd.ebg.egf.common.model.bank;

public class BankRequest {
    private BankHeader header;

    public BankHeader getHeader() {
        return header;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }

    public BankAcnt getAcnt() {
        return header.getAcnt();
    }
}
