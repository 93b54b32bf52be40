// Stub: part of the stand-in for the app's REST server, which can't be had (see StubServer).
package stubserver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Part of the stub server: the services of the app's bundled database, read from the SQL file
 * the asset is built from (src/main/sql/*.sql, found from the working directory upwards, or the
 * system property stubserver.sql). Ids, categories, fees and commission rates are those rows.
 */
final class Catalog {

    static final class Service {
        int id;
        String name, category, code, country;
        boolean topUp, transfer, quick, up = true;
        long fee;
        double rate;
        List<String> vouchers = Collections.emptyList();

        long commission(long amount) {
            return Math.round(amount * rate / 100);
        }

        /** As the app's model ServiceClass reads it. */
        Map<String, Object> json() {
            return StubServer.map("id", id, "category", category, "name", name, "code_name", code, "country", country,
                    "is_transfer_provider", transfer, "is_top_up_provider", topUp, "is_mobile_money", topUp || transfer,
                    "is_quick_services", quick, "provider_supports_voucher_airtime", !vouchers.isEmpty(),
                    "voucher_airtime_provider_denominations", vouchers);
        }
    }

    final Map<Integer, Service> services = new LinkedHashMap<>();

    Catalog() throws IOException {
        String sql = new String(Files.readAllBytes(file()), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "");
        String table = sql.substring(sql.indexOf("CREATE TABLE services"));
        List<String> columns = new ArrayList<>();
        for (String def : table.substring(table.indexOf('(') + 1, table.indexOf(");")).split(",")) {
            columns.add(def.trim().split("\\s+")[0]);
        }
        List<List<String>> countries = rows(sql.substring(sql.indexOf("INSERT INTO countries")));
        for (List<String> row : rows(sql.substring(sql.indexOf("INSERT INTO services")))) {
            Map<String, String> v = new HashMap<>();
            for (int i = 0; i < columns.size(); i++) v.put(columns.get(i), row.get(i));
            Service s = new Service();
            s.id = Integer.parseInt(v.get("id"));
            s.name = v.get("service_name");
            s.category = v.get("category");
            s.code = v.get("service_code");
            s.country = countries.get(Integer.parseInt(v.get("country_id")) - 1).get(0);
            s.topUp = v.get("is_top_up_provider").equals("1");
            s.transfer = v.get("is_transfer_provider").equals("1");
            s.quick = v.get("is_quick_service").equals("1");
            s.fee = StubServer.cents(v.get("fee"));
            s.rate = Double.parseDouble(v.get("commission_rate"));
            if (!v.get("voucher_denominations").isEmpty()) s.vouchers = Arrays.asList(v.get("voucher_denominations").split(","));
            services.put(s.id, s);
        }
    }

    Service get(String id) {
        Service s = null;
        try {
            s = services.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
        }
        if (s == null) throw new StubServer.Fail(400, "Unknown service.");
        return s;
    }

    /** The value tuples of the INSERT at the start of text: quoted strings unquoted, other values as written. */
    private static List<List<String>> rows(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        int depth = 0;
        for (int i = text.indexOf("VALUES") + 6; i < text.length(); i++) {
            char c = text.charAt(i);
            if (depth == 0) {
                if (c == ';') break;
                if (c == '(') {
                    depth = 1;
                    row = new ArrayList<>();
                }
            } else if (c == '\'') {
                int end = i + 1;
                while ((end = text.indexOf('\'', end)) + 1 < text.length() && text.charAt(end + 1) == '\'') end += 2;
                value.append(depth > 1 ? text.substring(i, end + 1) : text.substring(i + 1, end).replace("''", "'"));
                i = end;
            } else if (depth == 1 && (c == ',' || c == ')')) {
                row.add(value.toString().trim());
                value.setLength(0);
                if (c == ')') {
                    rows.add(row);
                    depth = 0;
                }
            } else {
                if (c == '(') depth++;
                if (c == ')') depth--;
                value.append(c);
            }
        }
        return rows;
    }

    private static Path file() throws IOException {
        if (System.getProperty("stubserver.sql") != null) return Paths.get(System.getProperty("stubserver.sql"));
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path sql = dir.resolve("src/main/sql");
            if (!Files.isDirectory(sql)) continue;
            try (Stream<Path> files = Files.list(sql)) {
                Path found = files.filter(f -> f.toString().endsWith(".sql")).findFirst().orElse(null);
                if (found != null) return found;
            }
        }
        throw new FileNotFoundException("src/main/sql/*.sql (or set -Dstubserver.sql)");
    }
}
