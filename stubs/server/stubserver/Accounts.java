// Stub: part of the stand-in for the app's REST server, which can't be had (see StubServer).
package stubserver;

import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Req;
import static stubserver.StubServer.GSON;
import static stubserver.StubServer.map;
import static stubserver.StubServer.money;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.phone;
import static stubserver.StubServer.stamp;

/**
 * Part of the stub server: sign-up and login with one-time codes, tokens, profile and PIN, KYC
 * records and uploads, referral and coupons, and the activator calls.
 */
final class Accounts {

    static final long REDEEMER_BONUS = 5000, REFERRER_BONUS = 10000, REFERRAL_MINIMUM = 50000;
    static final int REFERRAL_DAYS = 30;

    /** The user as the app reads it; transient fields are the server's own. */
    static final class User {
        int id;
        String first_name, last_name, phone_number, email = "", business_name, address = "", description = "";
        String date_of_birth, service_country, signup_country, till_number, referral_code, created_at;
        Role role;
        Kyc kyc = new Kyc();
        String token;
        transient String pin, otp;
        transient long otpUsed, balance, commission;
        transient LocalDateTime created;
        transient User activator;
    }

    static final class Role {
        String id;
    }

    static final class Kyc {
        int id;
        boolean identity_verification, address_verification, business_verification;
    }

    static final class KycRecord {
        int id;
        String user_id, type, id_type, id_number, status, note, rejection_reason = "";
        boolean is_system_action;
        transient List<String> files;
    }

    static final class Coupon {
        int id;
        String code, currency = "KES", redeemer_amount, message, expire_date;
        transient User owner;
        transient boolean used;
    }

    private final StubServer s;
    final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<KycRecord> kycs = new ArrayList<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final List<byte[]> media = new ArrayList<>();

    Accounts(StubServer s) {
        this.s = s;
        s.on("POST", "auth/login", false, this::login);
        s.on("POST", "auth/verify_otp", false, this::verifyOtp);
        s.on("POST", "auth/resend_otp", false, r -> {
            User u = byId(r.need("user_id"));
            sendOtp(u);
            return ok("A new code has been sent.", map("user_id", "" + u.id));
        });
        s.on("POST", "auth/reset_pin", false, this::resetPin);
        s.on("POST", "auth/logout", true, r -> {
            s.tokens.remove(r.token);
            return ok("Logged out.", map());
        });
        s.on("POST", "users", false, r -> {
            User u = signUp(r);
            sendOtp(u);
            return ok("Account created. Enter the code sent to your phone.", map("user_id", "" + u.id));
        });
        s.on("POST", "users/activators", true, this::addActivatorUser);
        s.on("GET", "users/signup_stats", true, this::signupStats);
        s.on("POST", "users/*/update_pin", true, r -> {
            User u = self(r);
            if (!u.pin.equals(r.need("old_pin"))) throw new Fail(400, "The old PIN is incorrect.");
            u.pin = pin(r.need("new_pin"));
            return ok("PIN updated.", u);
        });
        s.on("GET", "users/*/kycs", true, r -> {
            User u = self(r);
            List<KycRecord> mine = new ArrayList<>();
            for (KycRecord k : kycs) if (k.user_id.equals("" + u.id)) mine.add(k);
            return ok(mine);
        });
        s.on("POST", "users/*/kycs", true, this::kycAddress);
        s.on("POST", "*/kycs2", true, this::kycIdentity);
        s.on("POST", "media", true, r -> {
            if (r.files.isEmpty() || r.files.get(0).length == 0) throw new Fail(400, "No file uploaded.");
            List<Object> saved = new ArrayList<>();
            for (byte[] f : r.files) saved.add(map("id", store(f), "type", r.get("type")));
            return ok("Uploaded.", saved);
        });
        s.on("GET", "users/*/referrals", true, this::referral);
        s.on("POST", "users/*", true, this::updateProfile);
        s.on("POST", "coupons", true, this::redeemCode);
        s.on("GET", "coupons", true, r -> {
            List<Coupon> mine = new ArrayList<>();
            for (Coupon c : coupons) if (c.owner == r.user && !c.used) mine.add(0, c);
            return ok(mine);
        });
    }

    User create(String phone, String role, String pin, String first, String last, String business,
                String country, String birth, String signupCountry) {
        User u = new User();
        u.id = users.size() + 1;
        u.phone_number = phone;
        u.role = new Role();
        u.role.id = role.isEmpty() ? "2" : role;
        u.pin = pin(pin);
        u.first_name = first;
        u.last_name = last;
        u.business_name = business;
        u.service_country = country.isEmpty() ? "KE" : country.toUpperCase();
        u.signup_country = signupCountry.isEmpty() ? u.service_country : signupCountry.toUpperCase();
        u.date_of_birth = birth;
        u.kyc.id = u.id;
        u.till_number = String.valueOf(500000 + u.id);
        u.referral_code = String.format("REF%04d", u.id);
        u.created = LocalDateTime.now();
        u.created_at = stamp(u.created);
        users.put(u.id, u);
        return u;
    }

    User signIn(User u) {
        u.token = s.newToken();
        s.tokens.put(u.token, u);
        return u;
    }

    void checkPin(User u, String pin) {
        if (!u.pin.equals(pin)) throw new Fail(400, "Invalid account PIN.");
    }

    private static String pin(String pin) {
        if (!pin.matches("\\d{4}")) throw new Fail(400, "The PIN must be 4 digits.");
        return pin;
    }

    private User signUp(Req r) {
        String phone = phone(r.need("phone_number"));
        if (byPhone(phone) != null) throw new Fail(400, "An account with this phone number already exists.");
        return create(phone, r.get("role"), r.need("pin"), r.get("first_name"), r.get("last_name"), r.get("business_name"),
                r.get("service_country"), r.get("date_of_birth"), r.get("signup_country"));
    }

    private void sendOtp(User u) {
        u.otp = s.code(6, "" + u.id, u.phone_number);
        u.otpUsed = 0;
    }

    private User byId(String id) {
        User u = null;
        try {
            u = users.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
        }
        if (u == null) throw new Fail(400, "Unknown user.");
        return u;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone_number.equals(phone)) return u;
        return null;
    }

    /** The signed-in user, when the id in the path (may be blank) is its own. */
    private User self(Req r) {
        String id = r.arg(0);
        if (!id.isEmpty() && !id.equals("" + r.user.id)) throw new Fail(400, "This is not your account.");
        return r.user;
    }

    private Object login(Req r) {
        User u = byPhone(phone(r.need("phone_number")));
        if (u == null) throw new Fail(400, "No account found for this phone number. Please sign up.");
        sendOtp(u);
        return ok("Enter the code sent to your phone.", map("user_id", "" + u.id));
    }

    private Object verifyOtp(Req r) {
        User u = byId(r.need("user_id"));
        long now = System.currentTimeMillis();
        boolean repeat = u.otpUsed > 0;
        // A repeat of the code just used (a client retry) gets the same answer for a minute.
        if (u.otp == null || !u.otp.equals(r.need("otp")) || repeat && now - u.otpUsed > 60_000) {
            throw new Fail(400, "Invalid OTP number.");
        }
        if (!repeat) {
            u.otpUsed = now;
            signIn(u);
        }
        return ok("Verified.", u);
    }

    private Object resetPin(Req r) {
        User u = byPhone(phone(r.need("phone_number")));
        if (u == null) throw new Fail(400, "No account found for this phone number.");
        LocalDate given = StubServer.day(r.need("date_of_birth"), null);
        if (given == null || !given.equals(StubServer.day(u.date_of_birth, null))) {
            throw new Fail(400, "The date of birth does not match our records.");
        }
        u.pin = s.code(4, "" + u.id, u.phone_number);
        return ok("A new PIN has been sent to your phone.", map("user_id", "" + u.id));
    }

    private Object updateProfile(Req r) {
        User u = self(r);
        u.first_name = r.need("first_name");
        u.last_name = r.need("last_name");
        u.business_name = r.need("business_name");
        u.email = r.get("email");
        u.address = r.get("address");
        u.description = r.get("description");
        return ok("Profile updated.", u);
    }

    private int store(byte[] file) {
        media.add(file);
        return media.size();
    }

    private KycRecord kyc(User u, String type, String idType, String idNumber, String status, String note, List<String> files) {
        KycRecord k = new KycRecord();
        k.id = kycs.size() + 1;
        k.user_id = "" + u.id;
        k.type = type;
        k.id_type = idType;
        k.id_number = idNumber;
        k.status = status;
        k.note = note;
        k.files = files;
        kycs.add(k);
        return k;
    }

    void useCoupons(String userId) {
        User u = byId(userId);
        for (Coupon c : coupons) if (c.owner == u) c.used = true;
    }

    /** Sets the status of the user's latest record of the type, made if there is none; "approved" verifies that part. */
    void review(String userId, String type, String status) {
        User u = byId(userId);
        KycRecord k = null;
        for (KycRecord r : kycs) if (r.user_id.equals(userId) && r.type.equals(type)) k = r;
        if (k == null) k = kyc(u, type, "", "", status, "", new ArrayList<>());
        k.status = status;
        if (type.equals("identity_verification")) u.kyc.identity_verification = status.equals("approved");
        if (type.equals("address_verification")) u.kyc.address_verification = status.equals("approved");
    }

    private Object kycAddress(Req r) {
        User u = self(r);
        List<String> files = new ArrayList<>();
        try {
            for (JsonElement e : GSON.fromJson(r.need("files"), com.google.gson.JsonArray.class)) files.add(e.getAsString());
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid files.");
        }
        for (String f : files) if (!f.matches("\\d+") || Integer.parseInt(f) < 1 || Integer.parseInt(f) > media.size()) throw new Fail(400, "Unknown file " + f + ".");
        if (files.isEmpty()) throw new Fail(400, "Upload a proof of address.");
        u.address = r.need("address");
        return ok(kyc(u, r.need("type"), "", "", "submitted", "Your address details were submitted for review.", files));
    }

    private Object kycIdentity(Req r) {
        User u = self(r);
        if (r.files.isEmpty()) throw new Fail(400, "Attach the images of your ID.");
        List<String> files = new ArrayList<>();
        for (byte[] f : r.files) files.add("" + store(f));
        return ok(kyc(u, r.need("type"), r.get("id_type"), r.need("id_number"), "pending",
                "Your identity documents were received and are pending review.", files));
    }

    private Object referral(Req r) {
        User u = self(r);
        return ok(map("id", u.id, "kyc", u.kyc, "referral_code", u.referral_code,
                "referrer_qualifies_message", "Share your code <b>" + u.referral_code + "</b>: you earn KES " + money(REFERRER_BONUS)
                        + " for each friend who transacts KES " + money(REFERRAL_MINIMUM) + " within " + REFERRAL_DAYS + " days.",
                "referrer_does_not_qualify_message", "Verify your identity to earn KES " + money(REFERRER_BONUS) + " for each friend you refer.",
                "redeemer_amount", REDEEMER_BONUS / 100.0, "referrer_amount", REFERRER_BONUS / 100.0,
                "minimum_transaction_amount", REFERRAL_MINIMUM / 100.0, "currency", "KES", "duration", REFERRAL_DAYS,
                "show", u.kyc.identity_verification));
    }

    /** A referral code of another user: the redeemer gets a coupon. */
    private Object redeemCode(Req r) {
        String code = r.need("code").toUpperCase();
        User referrer = null;
        for (User u : users.values()) if (u.referral_code.equals(code)) referrer = u;
        if (referrer == null) throw new Fail(400, "Invalid code.");
        if (referrer == r.user) throw new Fail(400, "You cannot redeem your own code.");
        for (Coupon c : coupons) if (c.owner == r.user && c.code.equals(code)) throw new Fail(400, "This code has already been redeemed.");
        Coupon c = new Coupon();
        c.id = coupons.size() + 1;
        c.code = code;
        c.owner = r.user;
        c.redeemer_amount = money(REDEEMER_BONUS);
        c.message = "Referral bonus from " + referrer.first_name + " " + referrer.last_name;
        c.expire_date = stamp(LocalDateTime.now().plusDays(REFERRAL_DAYS));
        coupons.add(c);
        return ok("Code redeemed.", c);
    }

    private Object addActivatorUser(Req r) {
        User u = byPhone(phone(r.need("phone_number")));
        if (u == null) throw new Fail(400, "No account found for this phone number.");
        if (u == r.user || u.activator != null) throw new Fail(400, "This user has already been added.");
        u.activator = r.user;
        return ok("Activator user added successfully.", map("user_id", "" + u.id));
    }

    /** The users added by the signed-in activator who signed up in the range, with their totals. */
    private Object signupStats(Req r) {
        LocalDate from = StubServer.day(r.get("start_date"), LocalDate.MIN), to = StubServer.day(r.get("end_date"), LocalDate.MAX);
        List<User> signed = new ArrayList<>();
        for (User u : users.values()) {
            LocalDate d = u.created.toLocalDate();
            if (u.activator == r.user && !d.isBefore(from) && !d.isAfter(to)) signed.add(0, u);
        }
        long gtv = 0;
        int topUps = 0;
        List<Object> rows = new ArrayList<>();
        for (User u : signed) {
            rows.add(map("id", u.id, "first_name", u.first_name, "last_name", u.last_name, "business_name", u.business_name,
                    "phone_number", u.phone_number, "created_at", u.created_at));
            for (Money.Txn t : s.money.done(u)) {
                if (t.outward()) gtv += t.amount;
                else if (t.kind.equals("top_up") && t.amount > 30000) topUps++;
            }
        }
        return StubServer.page(r, rows, map("id", 1, "no_of_signups", signed.size(), "total_gtv", money(gtv), "no_of_topups_above_300", topUps));
    }
}
