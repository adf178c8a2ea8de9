package kd.ebg.note.banks.boc.net.service.login;

import java.util.concurrent.locks.ReentrantLock;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.impl.AbstractBankImpl;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.Parser;

import org.jdom2.Element;

/**
 * The bank session of one bank login. getToken takes the login's lock and signs on to the bank
 * (b2e0001) when no token is held; the caller releases the lock with unavailableRelease once its
 * message is packed. checkTokenValid forgets the token when the bank says the session is no longer
 * valid, so that the next getToken signs on again.
 */
public class LoginAccess {
    /** The bank's return code for a session it no longer knows. */
    public static final String SESSION_INVALID = "B012";

    private final ReentrantLock lock = new ReentrantLock();
    private volatile String token;

    public String getToken() {
        lock.lock();
        if (token == null) {
            token = new SignOnImpl().roundTrip(null);
        }
        return token;
    }

    /**
     * Releases the lock where this thread holds it; a request that took no token holds none.
     */
    public void unavailableRelease() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    public void checkTokenValid(String rspcod) {
        if (SESSION_INVALID.equals(rspcod)) {
            token = null;
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行会话已失效，请重新发起交易", "LoginAccess_0", "ebg-note-banks-boc-net", new Object[0]));
        }
    }

    /**
     * The sign-on message with the login's bank parameters; its answer carries the new token.
     */
    private static class SignOnImpl extends AbstractBankImpl<Void, String> {
        @Override
        public String getDeveloper() {
            return "devuser";
        }

        @Override
        public String getBizCode() {
            return "b2e0001";
        }

        @Override
        public String getBizDesc() {
            return ResManager.loadKDString("签到", "LoginAccess_1", "ebg-note-banks-boc-net", new Object[0]);
        }

        @Override
        public void configFactory(ConnectionFactory factory) {
            factory.setUri("/B2EC/E2BServlet");
        }

        @Override
        public String pack(Void request, String pageTag) {
            Element root = Packer.getHeader("", getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0001-rq");
            JDomUtils.addChild(trn, "b2e0001-rq");
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        }

        @Override
        public String parse(Void request, String responseStr) {
            Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
            Parser.parserB2eError(root);
            Element status = root.getChild("trans").getChild("trn-b2e0001-rs").getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            if (!"B001".equals(rspcod)) {
                throw EBExceiptionUtil.serviceException(String.format(
                        ResManager.loadKDString("签到失败：%1$s %2$s", "LoginAccess_2", "ebg-note-banks-boc-net", new Object[0]),
                        rspcod, status.getChildTextTrim("rspmsg")));
            }
            return root.getChild("head").getChildTextTrim("token");
        }
    }
}
