package kd.ebg.note.banks.boc.net.service.note.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.boc.net.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;

/**
 * Queries the outcome of a pledge. The bank answers it with b2e0703 by the obssid that
 * PledgeNoteReceivableImpl.parse stored, as it does for a presentment for payment.
 */
public class QueryPledgeNoteReceivableImpl extends QueryPaymentNoteReceivableImpl {
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电票质押结果查询(b2e0703)", "QueryPledgeNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }
}
