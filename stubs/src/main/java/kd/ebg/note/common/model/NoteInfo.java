// Stand-in for the host platform: what payable and receivable notes share, their outcome included.
package kd.ebg.note.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import kd.ebg.note.common.entity.biz.status.PaymentState;

/** The outcome is the payment state with the bank's code and message. */
public class NoteInfo {
    private String billNo;
    private String obssid;
    private String bankRefKey;
    private BigDecimal amount;
    private LocalDate bookingDate;
    private LocalDate dueDate;
    private String explanation;
    private String transferFlag;
    private PaymentState paymentState;
    private String bankCode;
    private String bankMsg;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getObssid() {
        return obssid;
    }

    public void setObssid(String obssid) {
        this.obssid = obssid;
    }

    public String getBankRefKey() {
        return bankRefKey;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public LocalDate getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(LocalDate bookingDate) {
        this.bookingDate = bookingDate;
    }

    public LocalDate getDueDate() {
        return dueDate;
    }

    public void setDueDate(LocalDate dueDate) {
        this.dueDate = dueDate;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }

    public void setPaymentState(PaymentState paymentState, String bankCode, String bankMsg) {
        this.paymentState = paymentState;
        this.bankCode = bankCode;
        this.bankMsg = bankMsg;
    }
}
