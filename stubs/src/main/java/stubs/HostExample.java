// The host example: stands in for the host platform's part of a job. It reads its settings from
// stubs/host.properties (each can be overridden with -Dname=value), builds the job's request from
// its arguments, runs it through the plug-in as the host would and prints what comes back.
package stubs;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankHeader;
import kd.ebg.note.banks.boc.net.service.codeless.detail.NoteDetailPretreat;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableStatusImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * Jobs and their arguments:
 * note isNewECDS reply tranType | note isNewECDS hold pageNum | note isNewECDS info draftno [scbintvl];
 * payable subBizType draftno [obssid] | payable-sync subBizType msgseq;
 * payment bookingDate amount draftno... | pledge payeeAccNo payeeAccName draftno...
 */
public class HostExample {
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of("stubs/host.properties"))) {
            settings.load(in);
        }
        settings.putAll(System.getProperties());
        useSettings(settings);
        try {
            run(settings.getProperty("account"), args).forEach(System.out::println);
        } catch (EBServiceException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    /** The host's context of the bank login the settings name; "bank." settings are its bank parameters. */
    public static void useSettings(Properties settings) {
        Map<String, String> bankParameters = new HashMap<>();
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("bank.")) {
                bankParameters.put(name.substring(5), settings.getProperty(name));
            }
        }
        EBContext.setContext(new EBContext(settings.getProperty("bankLoginId"), settings.getProperty("host"),
                Integer.parseInt(settings.getProperty("port")), settings.getProperty("charset"), bankParameters));
    }

    /** Runs one job on the account and returns a line for each result. */
    public static List<String> run(String account, String... args) throws ReflectiveOperationException {
        BankHeader header = new BankHeader();
        header.setAcnt(new BankAcnt(account));
        List<String> lines = new ArrayList<>();
        switch (args[0]) {
            case "note":
                EBBankDetailResponse response = note(header, args);
                if (response.getKeepFlag() != null) {
                    lines.add("keepFlag=" + response.getKeepFlag() + ", concurrent=" + response.getConcurrent());
                }
                response.getDetails().forEach(detail -> lines.add(describe(detail)));
                return lines;
            case "payable":
            case "payable-sync":
                NotePayableInfo payable = new NotePayableInfo();
                payable.setSubBizType(args[1]);
                payable.setDrawerAccNo(account);
                header.setSubBizType(args[1]);
                BankNotePayableRequest payableRequest = new BankNotePayableRequest(List.of(payable));
                payableRequest.setHeader(header);
                if ("payable".equals(args[0])) {
                    payable.setBillNo(args[2]);
                    payable.setObssid(args.length > 3 ? args[3] : null);
                    new QueryPayableImpl().doBiz(payableRequest);
                } else {
                    payable.setBankRefKey(args[2]);
                    new QueryPayableStatusImpl().doBiz(payableRequest);
                }
                lines.add(describe(payable));
                return lines;
            default:
                List<NoteReceivableInfo> receivables = new ArrayList<>();
                for (int i = 3; i < args.length; i++) {
                    NoteReceivableInfo receivable = new NoteReceivableInfo();
                    receivable.setBillNo(args[i]);
                    if ("payment".equals(args[0])) {
                        receivable.setBookingDate(LocalDate.parse(args[1]));
                        receivable.setAmount(new BigDecimal(args[2]));
                    } else {
                        receivable.setPayeeAccNo(args[1]);
                        receivable.setPayeeAccName(args[2]);
                    }
                    receivables.add(receivable);
                }
                BankNoteReceivableRequest receivableRequest = new BankNoteReceivableRequest(receivables);
                receivableRequest.setHeader(header);
                AbstractNoteReceivableImpl impl = "payment".equals(args[0]) ? new PaymentNoteReceivableImpl() : new PledgeNoteReceivableImpl();
                impl.doBiz(receivableRequest).forEach(info -> lines.add("submitted: " + describe(info)));
                impl.defaultQueryClass().getDeclaredConstructor().newInstance().doBiz(receivableRequest)
                        .forEach(info -> lines.add("outcome: " + describe(info)));
                return lines;
        }
    }

    /** NoteDetailPretreat takes the query, and the class it gives for the sub-business type runs it. */
    private static EBBankDetailResponse note(BankHeader header, String... args) throws ReflectiveOperationException {
        NoteDetailRequest noteDetailRequest = new NoteDetailRequest();
        noteDetailRequest.getBody().setIsNewECDS(args[1]);
        NoteDetailPretreat pretreat = new NoteDetailPretreat();
        if (!pretreat.match(noteDetailRequest)) {
            throw EBExceiptionUtil.serviceException("NoteDetailPretreat does not take this query (isNewECDS=" + args[1] + ")");
        }
        header.setSubBizType(args[2]);
        BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
        if ("reply".equals(args[2])) {
            body.setTranType(args[3]);
        } else if ("hold".equals(args[2])) {
            body.setPageNum(Integer.parseInt(args[3]));
        } else {
            body.setNoteNo(args[3]);
            body.setSubRange(args.length > 4 ? args[4] : null);
        }
        BankNoteDetailRequest request = new BankNoteDetailRequest();
        request.setHeader(header);
        request.setBody(body);
        String implClass = pretreat.getImplClass(args[2]);
        return ((AbstractNoteDetailImpl) Class.forName(implClass).getDeclaredConstructor().newInstance()).doBiz(request);
    }

    /** Every field that is set, as name=value. */
    public static String describe(Object result) {
        StringJoiner line = new StringJoiner(", ");
        for (Class<?> type = result.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(result);
                    if (value != null) {
                        line.add(field.getName() + "=" + value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return line.toString();
    }
}
