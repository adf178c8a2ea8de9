// Stand-in for the bank's B2E front end: an HTTP server on this machine's loopback that answers
// POST /B2EC/E2BServlet from the notes, back sides and transactions of a data file
// (stubs/bank-data.xml shows its form). Start: BankFrontEnd <data file> <port>.
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Every answer is computed from the data file, what was submitted since the start and the request.
 * b2e0001 signs on and gives a new token; any other message needs a token given here, or it gets
 * the top-level code B012. Notes are found in the account of the request: b2e0686 lists them by
 * query type a page at a time, b2e0687 gives a note's face, b2e0688 its back side and b2e0697 its
 * status and face by msgseq; b2e0111 and b2e0285 submit notes, each recorded under a new obssid,
 * and b2e0703 answers the outcome of a recorded or data-file transaction by its obssid.
 */
public class BankFrontEnd implements HttpHandler {
    private static final String OK = "B001";
    private static final String SESSION_INVALID = "B012";
    private static final String NOT_HELD = "B011";

    private final Element bank;
    private final Map<String, Element> transactions = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final HttpServer server;
    private long serial;

    public BankFrontEnd(File dataFile, int port) throws IOException, JDOMException {
        bank = new SAXBuilder().build(dataFile).getRootElement();
        for (Element transaction : bank.getChildren("transaction")) {
            transactions.put(transaction.getAttributeValue("obssid"), transaction);
        }
        // Each answer goes out at once, without waiting on the client's acknowledgement.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/B2EC/E2BServlet", this);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        BankFrontEnd frontEnd = new BankFrontEnd(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("bank front end stand-in listening on " + frontEnd.server.getAddress());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The request is read and answered in the charset its Content-Type names. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Charset charset = type != null && type.contains("charset=")
                ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
        byte[] answer;
        try {
            Element request = new SAXBuilder().build(new InputStreamReader(exchange.getRequestBody(), charset)).getRootElement();
            answer = JDomUtils.root2String(answer(request), charset.name()).getBytes(charset);
        } catch (JDOMException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset.name());
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Element answer(Element request) {
        Element head = request.getChild("head");
        String trncod = head.getChildTextTrim("trncod");
        System.out.println(trncod + " token=" + head.getChildTextTrim("token"));
        Element root = new Element(request.getName());
        Element answerHead = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(answerHead, "trnid", head.getChildTextTrim("trnid"));
        JDomUtils.addChild(answerHead, "trncod", trncod);
        Element trans = JDomUtils.addChild(root, "trans");
        Element trn = JDomUtils.addChild(trans, "trn-" + trncod + "-rs");
        if ("b2e0001".equals(trncod)) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            JDomUtils.addChild(answerHead, "token", token);
            status(trn, OK, "签到成功");
            return root;
        }
        if (!tokens.contains(head.getChildTextTrim("token"))) {
            status(trn, SESSION_INVALID, "会话已失效，请重新签到");
            return root;
        }
        Element rq = request.getChild("trans").getChild("trn-" + trncod + "-rq");
        Element one = rq.getChild(trncod + "-rq");
        switch (trncod) {
            case "b2e0686":
                list(trn, one);
                break;
            case "b2e0687":
            case "b2e0688":
                copy(trn, trncod, find(one.getChildTextTrim("actacn"), note -> note.getChildText("draftno").equals(one.getChildTextTrim("draftno"))
                        && (one.getChild("scbintvl") == null || note.getChildText("scbintvl").equals(one.getChildTextTrim("scbintvl")))));
                break;
            case "b2e0697":
                copy(trn, trncod, find(one.getChildTextTrim("actacn"), note -> one.getChildTextTrim("msgseq").equals(note.getAttributeValue("msgseq"))));
                break;
            case "b2e0111":
                status(trn, OK, "交易成功");
                rq.getChildren("b2e0111-rq").forEach(note -> submit(trn, trncod, note.getChildTextTrim("actacn"), note.getChildTextTrim("draftno")));
                break;
            case "b2e0285":
                status(trn, OK, "交易成功");
                submit(trn, trncod, one.getChild("account").getChildTextTrim("actacn"), one.getChildTextTrim("draftno"));
                break;
            case "b2e0703":
                outcome(trn, transactions.get(one.getChildTextTrim("obssid")));
                break;
            default:
                trn.setName("trn-b2eerror-rs");
                status(trn, "E001", "不支持的交易：" + trncod);
        }
        return root;
    }

    /** The account's notes of the query type, recnum of them from begnum on. */
    private void list(Element trn, Element rq) {
        String querytype = rq.getChildTextTrim("querytype");
        List<Element> notes = notes(rq.getChildTextTrim("actacn")).stream()
                .filter(note -> Arrays.asList(note.getAttributeValue("querytypes").split(" ")).contains(querytype))
                .collect(Collectors.toList());
        int from = Integer.parseInt(rq.getChildTextTrim("begnum")) - 1;
        int to = Math.min(notes.size(), from + Integer.parseInt(rq.getChildTextTrim("recnum")));
        if (from >= to) {
            status(trn, "B999", "查无记录");
            return;
        }
        status(trn, to < notes.size() ? "B002" : OK, "交易成功");
        JDomUtils.addChild(trn, "totalnum", String.valueOf(notes.size()));
        for (Element note : notes.subList(from, to)) {
            Element rs = JDomUtils.addChild(trn, "b2e0686-rs");
            status(rs, OK, "交易成功");
            JDomUtils.addChild(rs, "status", note.getAttributeValue("status"));
            JDomUtils.addChild(rs, "msgseq", note.getAttributeValue("msgseq"));
            JDomUtils.addChild(rs, "draftno", note.getChildText("draftno"));
            JDomUtils.addChild(rs, "scbintvl", note.getChildText("scbintvl"));
        }
    }

    /** A note's back-side records for b2e0688; for the others its status and face. */
    private void copy(Element trn, String trncod, Element note) {
        status(trn, OK, "交易成功");
        Element rs = JDomUtils.addChild(trn, trncod + "-rs");
        if (note == null) {
            status(rs, NOT_HELD, "账户未持有该票据");
            return;
        }
        status(rs, OK, "交易成功");
        if ("b2e0688".equals(trncod)) {
            note.getChild("back").getChildren().forEach(record -> rs.addContent(record.clone()));
            return;
        }
        JDomUtils.addChild(rs, "status", note.getAttributeValue("status"));
        note.getChildren().stream().filter(field -> !"back".equals(field.getName())).forEach(field -> rs.addContent(field.clone()));
    }

    /** A note the account holds is accepted and its outcome recorded under a new obssid. */
    private void submit(Element trn, String trncod, String actacn, String draftno) {
        Element rs = JDomUtils.addChild(trn, trncod + "-rs");
        Element note = find(actacn, held -> held.getChildText("draftno").equals(draftno));
        if (note == null) {
            status(rs, NOT_HELD, "账户未持有该票据");
        } else {
            String obssid = "OB" + (++serial);
            Element transaction = new Element("transaction").setAttribute("obssid", obssid).setAttribute("rspcod", OK)
                    .setAttribute("rspmsg", "交易成功").setAttribute("code", "A").setAttribute("msgseq", note.getAttributeValue("msgseq"));
            transactions.put(obssid, transaction);
            status(rs, OK, "交易成功");
            JDomUtils.addChild(rs, "obssid", obssid);
        }
        JDomUtils.addChild(rs, "draftno", draftno);
    }

    private void outcome(Element trn, Element transaction) {
        status(trn, OK, "交易成功");
        Element rs = JDomUtils.addChild(trn, "b2e0703-rs");
        if (transaction == null) {
            status(rs, "B999", "查无对应接口结果");
            JDomUtils.addChild(rs, "status", "");
            return;
        }
        status(rs, transaction.getAttributeValue("rspcod"), transaction.getAttributeValue("rspmsg"));
        JDomUtils.addChild(rs, "status", transaction.getAttributeValue("code"));
        JDomUtils.addChild(rs, "msgseq", transaction.getAttributeValue("msgseq"));
        JDomUtils.addChild(rs, "rsltreason", transaction.getAttributeValue("rsltreason"));
    }

    private List<Element> notes(String actacn) {
        return bank.getChildren("account").stream().filter(account -> account.getAttributeValue("actacn").equals(actacn))
                .flatMap(account -> account.getChildren("note").stream()).collect(Collectors.toList());
    }

    private Element find(String actacn, Predicate<Element> match) {
        return notes(actacn).stream().filter(match).findFirst().orElse(null);
    }

    private static void status(Element parent, String rspcod, String rspmsg) {
        Element status = JDomUtils.addChild(parent, "status");
        JDomUtils.addChild(status, "rspcod", rspcod);
        JDomUtils.addChild(status, "rspmsg", rspmsg);
    }
}
