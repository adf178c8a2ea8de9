package kd.ebg.note.banks.boc.net.service.codeless.utils;

import kd.ebg.note.common.model.NotePayableInfo;

/**
 * Circulation status of a payable note once its transaction has finished. While it is in progress
 * the note is locked (TF0302); after success or failure it is in circulation again (TF0301).
 */
public class NoteStateHandler {
    private static final String IN_CIRCULATION = "TF0301";

    public static void paySuccessState(NotePayableInfo info) {
        info.setCirStatus(IN_CIRCULATION);
    }

    public static void payFailState(NotePayableInfo info) {
        info.setCirStatus(IN_CIRCULATION);
    }
}
