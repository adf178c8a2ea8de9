package kd.ebg.note.banks.boc.net.service.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.EBContext;

/**
 * Keeps one LoginAccess for each bank login.
 */
public class LoginAccessManager {
    private static final Map<String, LoginAccess> ACCESSES = new ConcurrentHashMap<>();

    /**
     * The LoginAccess of the current bank login, kept for its later requests.
     */
    public static LoginAccess searchLock() {
        return ACCESSES.computeIfAbsent(EBContext.getContext().getBankLoginID(), id -> new LoginAccess());
    }
}
