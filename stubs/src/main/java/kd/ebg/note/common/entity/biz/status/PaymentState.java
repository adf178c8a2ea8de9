// Stand-in for the host platform: the outcome of a note business.
package kd.ebg.note.common.entity.biz.status;

public enum PaymentState {
    UNKNOWN, SUBMITED, FAIL, SUCCESS
}
