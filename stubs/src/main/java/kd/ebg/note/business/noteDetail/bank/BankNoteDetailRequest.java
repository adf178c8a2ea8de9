// Stand-in for the host platform: a note query handed to a bank plug-in.
package kd.ebg.note.business.noteDetail.bank;

import kd.ebg.egf.common.model.bank.BankRequest;

public class BankNoteDetailRequest extends BankRequest {
    private BankNoteDetailRequestBody body;

    public BankNoteDetailRequestBody getBody() {
        return body;
    }

    public void setBody(BankNoteDetailRequestBody body) {
        this.body = body;
    }
}
