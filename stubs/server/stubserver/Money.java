// Stub: part of the stand-in for the app's REST server, which can't be had (see StubServer).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.Accounts.User;
import stubserver.Catalog.Service;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Req;
import static stubserver.StubServer.cents;
import static stubserver.StubServer.map;
import static stubserver.StubServer.money;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.phone;
import static stubserver.StubServer.stamp;

/**
 * Part of the stub server: services, fee quotes, payments and wallet loads or transfers (pending
 * until the next request settles them by the rules in settle), transactions, stats, wallets,
 * commission, notifications and the fees document with its page images.
 */
final class Money {

    /** Largest amount of one transaction, in cents. */
    static final long LIMIT = 15_000_000;
    private static final int[] PAGE_COLOURS = {0x2e7d32, 0x1565c0};

    static final class Txn {
        int id;
        User user;
        Service service;
        String kind, phone, account, type, status = "pending", message = "";
        long amount, fee, commission;
        LocalDateTime at = LocalDateTime.now();

        boolean outward() {
            return !kind.equals("top_up") && !kind.equals("redeem");
        }

        /** A bill or airtime sale, as counted in the sales stats. */
        boolean sale() {
            return outward() && !kind.equals("transfer");
        }

        int serviceId() {
            return service == null ? 0 : service.id;
        }

        String serviceName() {
            return service == null ? "Commission" : service.name;
        }
    }

    static final class Note {
        int id, service_id;
        String message, created_at, transaction_id, type = "app";
        transient User user;
    }

    private final StubServer s;
    private final List<Txn> txns = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final LocalDateTime started = LocalDateTime.now();

    Money(StubServer s) {
        this.s = s;
        s.on("GET", "services/*", true, r -> ok(s.catalog.get(r.arg(0)).json()));
        s.on("POST", "services/simulate_cost", true, r -> {
            Service v = s.catalog.get(r.need("service_id"));
            long amount = cents(r.need("amount"));
            if (amount < 0) throw new Fail(400, "Invalid amount, please enter a valid amount");
            return ok(map("service", v.name, "amount", money(amount), "processing_fee", money(v.fee),
                    "total_charge", money(amount + v.fee), "commission", money(v.commission(amount))));
        });
        s.on("GET", "transactions/confirm", true, this::quote);
        s.on("GET", "transactions/stats", true, this::stats);
        s.on("GET", "transactions/dashboard_stats", true, this::dashboard);
        s.on("GET", "transactions/*", true, r -> ok(details(r)));
        s.on("GET", "transactions", true, this::list);
        s.on("POST", "airtime", true, r -> pay(r, "airtime"));
        s.on("POST", "utilities/power", true, r -> pay(r, "utilities"));
        s.on("POST", "utilities/water", true, r -> pay(r, "utilities"));
        s.on("POST", "internet_tv", true, r -> pay(r, "internet_tv"));
        s.on("POST", "others", true, r -> pay(r, "others"));
        s.on("POST", "wallets/transfer", true, r -> pay(r, "transfer"));
        s.on("POST", "wallets/top_up", true, r -> pay(r, "top_up"));
        s.on("POST", "wallets/redeem", true, this::redeem);
        s.on("GET", "wallets", true, r -> ok(Collections.singletonList(wallet(r.user))));
        s.on("GET", "notifications", true, r -> {
            List<Note> mine = new ArrayList<>();
            for (Note n : notes) if (n.user == r.user && (r.get("type").isEmpty() || r.get("type").equals(n.type))) mine.add(0, n);
            return StubServer.page(r, mine, map());
        });
        s.on("GET", "fees_and_commissions", false, r -> feesDocument());
        s.on("GET", "fees/*", false, this::feesFile);
    }

    /** Settles every pending transaction: above the limit or the balance it fails, else it moves the money. */
    void settle() {
        for (Txn t : txns) {
            if (!t.status.equals("pending")) continue;
            String what = t.outward()
                    ? t.service.name + " payment of KES " + money(t.amount) + " to " + (t.account.isEmpty() ? t.phone : t.account)
                    : "Wallet load of KES " + money(t.amount) + " from " + t.service.name + " " + t.phone;
            if (t.amount > LIMIT) {
                t.status = "failed";
                t.message = what + " failed: the amount is above the limit of KES " + money(LIMIT) + ".";
            } else if (t.outward() && t.amount + t.fee > t.user.balance) {
                t.status = "failed";
                t.message = what + " failed: insufficient wallet balance.";
            } else {
                if (t.outward()) {
                    t.user.balance -= t.amount + t.fee;
                    t.user.commission += t.commission;
                } else {
                    t.user.balance += t.amount;
                }
                t.status = "successful";
                t.message = what + " was successful.";
            }
            note(t);
        }
    }

    List<Txn> done(User u) {
        List<Txn> list = new ArrayList<>();
        for (Txn t : txns) if (t.user == u && t.status.equals("successful")) list.add(t);
        return list;
    }

    private void note(Txn t) {
        Note n = new Note();
        n.id = notes.size() + 1;
        n.user = t.user;
        n.service_id = t.serviceId();
        n.message = t.message;
        n.transaction_id = "" + t.id;
        n.created_at = stamp(LocalDateTime.now());
        notes.add(n);
    }

    private Txn add(User u, Service v, String kind, long amount) {
        Txn t = new Txn();
        t.id = 1001 + txns.size();
        t.user = u;
        t.service = v;
        t.kind = kind;
        t.amount = amount;
        t.fee = v == null ? 0 : v.fee;
        t.commission = v == null ? 0 : v.commission(amount);
        txns.add(t);
        return t;
    }

    private static long positive(String amount) {
        long c = cents(amount);
        if (c <= 0) throw new Fail(400, "Invalid amount, please enter a valid amount");
        return c;
    }

    private Map<String, Object> wallet(User u) {
        return map("id", u.id, "user_id", "" + u.id, "balance", money(u.balance), "commission", money(u.commission), "currency", "KES");
    }

    private Object quote(Req r) {
        Service v = s.catalog.get(r.need("service_id"));
        long amount = positive(r.need("amount"));
        Map<String, Object> m = map("service_status", v.up ? "up" : "down", "amount", money(amount), "processing_fee", money(v.fee),
                "commission", money(v.commission(amount)), "total_charge", money(amount + v.fee));
        return ok(m);
    }

    private Object pay(Req r, String kind) {
        Service v = s.catalog.get(r.need("service_id"));
        boolean fits = kind.equals("transfer") ? v.transfer : kind.equals("top_up") ? v.topUp : v.category.equals(kind);
        if (!fits) throw new Fail(400, v.name + " cannot be paid here.");
        long amount = positive(r.need("amount"));
        if (!kind.equals("top_up")) s.accounts.checkPin(r.user, r.need("pin"));
        if (kind.equals("airtime") && "false".equals(r.get("is_direct_topup")) && !v.vouchers.contains(money(amount).replace(".00", ""))) {
            throw new Fail(400, "Invalid voucher amount.");
        }
        String phone = phone(r.get("recipient_phone_number").isEmpty() ? r.get("phone_number") : r.get("recipient_phone_number"));
        if (phone.length() < 9) throw new Fail(400, "Invalid phone number.");
        String account = r.get("account_number");
        if (account.isEmpty() && !kind.equals("airtime") && !kind.equals("transfer") && !kind.equals("top_up")) {
            throw new Fail(400, "Invalid account number.");
        }
        Txn t = add(r.user, v, kind, amount);
        t.phone = phone;
        t.account = account;
        t.type = r.get("type");
        return ok("Request received.", map("id", "" + t.id, "note", "Your " + v.name + " request of KES " + money(amount) + " is being processed."));
    }

    private Object redeem(Req r) {
        s.accounts.checkPin(r.user, r.need("pin"));
        if (r.user.commission <= 0) throw new Fail(400, "You have no commission to redeem.");
        Txn t = add(r.user, null, "redeem", r.user.commission);
        t.phone = r.user.phone_number;
        t.account = "";
        t.type = "";
        t.status = "successful";
        t.message = "Commission of KES " + money(t.amount) + " moved to your wallet.";
        r.user.balance += t.amount;
        r.user.commission = 0;
        note(t);
        return ok(t.message, wallet(r.user));
    }

    private Map<String, Object> row(Txn t) {
        return map("id", "" + t.id, "service_id", t.serviceId(), "service_name", t.serviceName(), "business_name", t.user.business_name,
                "status", t.status, "cash_flow", t.outward() ? "outward" : "inward", "type", t.type, "amount", money(t.amount),
                "processing_fee", money(t.fee), "total_charge", money(t.amount + t.fee), "user_commission", money(t.commission),
                "currency", "KES", "phone_number", t.phone, "account_number", t.account, "message", t.message, "created_at", stamp(t.at));
    }

    /** One transaction of the user, in the order the receipt shows it (blank values left out). */
    private Map<String, Object> details(Req r) {
        Txn t = null;
        for (Txn x : txns) if (("" + x.id).equals(r.arg(0)) && x.user == r.user) t = x;
        if (t == null) throw new Fail(400, "Unknown transaction.");
        return map("id", "" + t.id, "business_name", t.user.business_name, "message", t.message, "service", t.serviceName(),
                "status", t.status, "amount", money(t.amount), "processing_fee", money(t.fee), "total_charge", money(t.amount + t.fee),
                "commission", money(t.commission), "phone_number", t.phone.isEmpty() ? null : t.phone,
                "account_number", t.account.isEmpty() ? null : t.account, "date", stamp(t.at));
    }

    /** The user's transactions of the end_date day (all when blank), newest first, optionally of one cash_flow. */
    private Object list(Req r) {
        LocalDate day = StubServer.day(r.get("end_date"), null);
        List<Object> rows = new ArrayList<>();
        for (Txn t : txns) {
            Map<String, Object> row = row(t);
            if (t.user == r.user && (day == null || t.at.toLocalDate().equals(day))
                    && (r.get("cash_flow").isEmpty() || r.get("cash_flow").equals(row.get("cash_flow")))) rows.add(0, row);
        }
        return StubServer.page(r, rows, map());
    }

    private Object stats(Req r) {
        LocalDate from = StubServer.day(r.get("start_date"), LocalDate.MIN), to = StubServer.day(r.get("end_date"), LocalDate.MAX);
        long today = 0, sent = 0, received = 0, commission = 0, sales = 0, loaded = 0;
        int sold = 0;
        for (Txn t : done(r.user)) {
            LocalDate d = t.at.toLocalDate();
            if (t.sale() && d.equals(LocalDate.now())) today += t.amount;
            if (d.isBefore(from) || d.isAfter(to)) continue;
            if (t.sale()) {
                sales += t.amount;
                sold++;
            }
            if (t.kind.equals("transfer")) sent += t.amount;
            if (!t.outward()) received += t.amount;
            if (t.kind.equals("top_up")) loaded += t.amount;
            commission += t.commission;
        }
        return ok(map("id", 1, "today_sales", money(today), "amount_sent", money(sent), "amount_received", money(received),
                "commissions_earned", money(commission), "total_sales", money(sales), "number_of_services_sold", "" + sold,
                "wallet_load", money(loaded)));
    }

    /** Sales of the last 7 days (oldest first) and of today. */
    private Object dashboard(Req r) {
        LocalDate today = LocalDate.now();
        long[] week = new long[7];
        int bills = 0;
        for (Txn t : done(r.user)) {
            long ago = ChronoUnit.DAYS.between(t.at.toLocalDate(), today);
            if (!t.sale() || ago < 0 || ago > 6) continue;
            week[(int) ago] += t.amount;
            if (ago == 0) bills++;
        }
        List<Object> days = new ArrayList<>();
        for (int i = 6; i >= 0; i--) days.add(map("date", stamp(today.minusDays(i).atStartOfDay()), "total", money(week[i])));
        return ok(map("id", 1, "week_sales", days, "today_sales", money(week[0]), "currency", "KES",
                "number_of_bills_processed_today", "" + bills));
    }

    // ---- fees document: a PDF listing the catalog's fees, and page images of one colour each --

    private Object feesDocument() {
        List<Object> files = new ArrayList<>();
        String timestamp = "" + started.atZone(ZoneId.systemDefault()).toEpochSecond();
        for (int i = 1; i <= PAGE_COLOURS.length; i++) {
            files.add(map("file", s.baseUrl() + "fees/" + i + ".png", "timestamp", timestamp,
                    "datetime", started.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
        }
        return map("pdf", s.baseUrl() + "fees/fees.pdf", "images", map("pages", PAGE_COLOURS.length, "files", files));
    }

    private Object feesFile(Req r) throws IOException {
        String name = r.arg(0);
        if (name.equals("fees.pdf")) {
            r.type = "application/pdf";
            return pdf();
        }
        int page = name.matches("\\d\\.png") ? name.charAt(0) - '0' : 0;
        if (page < 1 || page > PAGE_COLOURS.length) throw new Fail(404, "Not found.");
        r.type = "image/png";
        return png(120, 160, PAGE_COLOURS[page - 1]);
    }

    private byte[] pdf() {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 16 TL (Fees and commissions) Tj");
        for (Service v : s.catalog.services.values()) {
            text.append(" T* (").append(v.name).append(": fee KES ").append(money(v.fee)).append(", commission ").append(v.rate).append("%) Tj");
        }
        text.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>>>>>/Contents 4 0 R>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer<</Size 5/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream(), zipped = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
