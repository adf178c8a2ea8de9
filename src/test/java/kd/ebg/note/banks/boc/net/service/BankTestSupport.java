package kd.ebg.note.banks.boc.net.service;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import stubs.BankFrontEnd;
import stubs.HostExample;

/**
 * Starts the bank front end's stand-in on a free loopback port with the test's own data, and sets
 * the host context as the host example does, under a bank login of the test's own.
 */
abstract class BankTestSupport {
    static final String ACCOUNT = "100200300400";

    @TempDir
    File dir;
    File data;
    BankFrontEnd bank;
    String bankLoginId = "login-" + UUID.randomUUID();

    void start(String notes, String transactions) throws Exception {
        data = new File(dir, "bank.xml");
        Files.writeString(data.toPath(), "<bank><account actacn=\"" + ACCOUNT + "\">" + notes + "</account>" + transactions + "</bank>");
        restart();
    }

    /** A new front end on the same data: it knows none of the tokens given before. */
    void restart() throws Exception {
        stop();
        bank = new BankFrontEnd(data, 0);
        useContext(bankLoginId, bank.getPort());
    }

    static void useContext(String bankLoginId, int port) {
        Properties settings = new Properties();
        settings.setProperty("bankLoginId", bankLoginId);
        settings.setProperty("host", "127.0.0.1");
        settings.setProperty("port", String.valueOf(port));
        settings.setProperty("charset", "GBK");
        settings.setProperty("bank.custid", "300100");
        HostExample.useSettings(settings);
    }

    @AfterEach
    void stop() {
        if (bank != null) {
            bank.stop();
        }
    }

    static List<String> run(String... args) throws Exception {
        return HostExample.run(ACCOUNT, args);
    }

    /** A note the account holds, with its face and one back-side record. */
    static String note(String msgseq, String draftno, String querytypes, String status, String scbintvl) {
        return "<note msgseq=\"" + msgseq + "\" querytypes=\"" + querytypes + "\" status=\"" + status + "\"><draftno>" + draftno
                + "</draftno><drafttype>AC01</drafttype><amount>10.00</amount><date>2026-11-02</date><duedate>2027-05-02</duedate>"
                + "<scbintvl>" + scbintvl + "</scbintvl><blcrclsts>TF0301</blcrclsts><drawee><actnam>甲公司</actnam></drawee>"
                + "<acceptor/><toactn/><endorseinfo/><txinfo/><payinfo/><back><record><bustype>出票</bustype></record></back></note>";
    }

    /** A bank answer crafted for a parse: the transaction's answer element holding the body. */
    static String answer(String trncod, String body) {
        return "<bocb2e><head/><trans><trn-" + trncod + "-rs>" + body + "</trn-" + trncod + "-rs></trans></bocb2e>";
    }

    /** A b2e0703 answer: top code E001 stands for trn-b2eerror-rs, else the inner code, processing code, M9 and a reason. */
    static String outcomeAnswer(String rspcod, String inner, String code) {
        return "E001".equals(rspcod) ? answer("b2eerror", status(rspcod, "外层"))
                : answer("b2e0703", status(rspcod, "外层") + "<b2e0703-rs>" + status(inner, "内层") + "<status>" + code
                        + "</status><msgseq>M9</msgseq><rsltreason>拒付</rsltreason></b2e0703-rs>");
    }

    static String status(String rspcod, String rspmsg) {
        return "<status><rspcod>" + rspcod + "</rspcod><rspmsg>" + rspmsg + "</rspmsg></status>";
    }
}
