// Stand-in for the host platform: the shared base of its bank-call classes.
package kd.ebg.egf.common.framework.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * A bank-call class packs a request of type Q into a message, sends it to the bank front end and
 * parses the answer into a result of type R.
 */
public abstract class AbstractBankImpl<Q, R> {
    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract void configFactory(ConnectionFactory factory);

    public abstract String pack(Q request, String pageTag);

    public abstract R parse(Q request, String responseStr);

    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = new ConnectionFactory();
        configFactory(factory);
        return factory;
    }

    public IConnection getConnection(ConnectionFactory factory) {
        return factory.getConnection();
    }

    public void openConnection(IConnection connection) throws IOException {
        connection.openConnection();
    }

    public OutputStream getOutputStream(IConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    public void send(OutputStream outputStream, String requestStr) throws IOException {
        outputStream.write(requestStr.getBytes(RequestContextUtils.getCharset()));
        outputStream.flush();
    }

    public InputStream getInputStream(IConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public String recv(InputStream inputStream) throws IOException {
        return new String(inputStream.readAllBytes(), RequestContextUtils.getCharset());
    }

    /** One request packed, sent and its answer parsed. */
    public R roundTrip(Q request) {
        return parse(request, doBussiness(pack(request, null)));
    }

    /** One whole round trip: the request sent, the bank's answer returned. */
    public String doBussiness(String requestStr) {
        try {
            IConnection connection = getConnection(getConnectionFactory());
            openConnection(connection);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
            }
            try (InputStream inputStream = getInputStream(connection)) {
                return recv(inputStream);
            }
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("与银行通讯失败：%s", "AbstractBankImpl_0", "ebg-egf-common"), e.getMessage()), e);
        }
    }
}
