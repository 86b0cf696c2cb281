// Stand-in for LeanCloud's cloud storage (not reachable here): the REST subset that
// cn.leancloud:storage-core 8.2.19 sends for LCQuery.find/count/get and LCObject.save, with
// objects kept in memory per class and seeded from stubs/data/leancloud/<Class>.json.
package com.ralvavia.lookmovieenglish.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class LeanCloudStore {
    static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Seed rows without dates get one minute apart from here, so later rows are newer. */
    private static final Instant SEED_TIME = Instant.parse("2024-01-01T00:00:00Z");

    /** An answer: HTTP status and JSON body. */
    static final class Answer {
        final int status;
        final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Map<String, Map<String, JsonObject>> classes = new HashMap<>();

    LeanCloudStore(File seedDir) throws IOException {
        File[] files = seedDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return;
        for (File f : files) {
            String cls = f.getName().substring(0, f.getName().length() - 5);
            JsonArray rows = JsonParser.parseString(
                    new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            Map<String, JsonObject> table = table(cls);
            for (int i = 0; i < rows.size(); i++) {
                JsonObject o = rows.get(i).getAsJsonObject();
                if (!o.has("objectId")) o.addProperty("objectId", seedId(cls, i));
                if (!o.has("createdAt")) o.addProperty("createdAt", ISO.format(SEED_TIME.plusSeconds(60L * i)));
                if (!o.has("updatedAt")) o.add("updatedAt", o.get("createdAt"));
                table.put(o.get("objectId").getAsString(), o);
            }
        }
    }

    private Map<String, JsonObject> table(String cls) {
        return classes.computeIfAbsent(cls, k -> new LinkedHashMap<>());
    }

    /** GET /1.1/classes/{cls}?where=&order=&limit=&skip=&count=1 */
    synchronized Answer find(String cls, Map<String, String> params) {
        // Only where, order, skip, limit and count are read; LeanCloud's keys and include
        // parameters are ignored here, so whole rows always come back and pointers are never
        // expanded.
        JsonObject where = params.containsKey("where")
                ? JsonParser.parseString(params.get("where")).getAsJsonObject() : new JsonObject();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : table(cls).values()) {
            if (matches(o, where)) hits.add(o);
        }
        if (params.containsKey("order")) hits.sort(order(params.get("order")));
        // A negative skip counts as 0.
        int skip = params.containsKey("skip") ? Math.max(0, Integer.parseInt(params.get("skip"))) : 0;
        int limit = params.containsKey("limit") ? Math.min(Integer.parseInt(params.get("limit")), 1000) : 100;
        JsonArray results = new JsonArray();
        for (int i = skip; i < hits.size() && i < skip + limit; i++) results.add(hits.get(i).deepCopy());
        JsonObject body = new JsonObject();
        body.add("results", results);
        if ("1".equals(params.get("count"))) body.addProperty("count", hits.size());
        return new Answer(200, body);
    }

    /** GET /1.1/classes/{cls}/{id} */
    synchronized Answer get(String cls, String id) {
        JsonObject o = table(cls).get(id);
        return o == null ? error(404, 101, "Object not found.") : new Answer(200, o.deepCopy());
    }

    /** POST /1.1/classes/{cls}: answers objectId and createdAt, as LeanCloud does. */
    synchronized Answer create(String cls, JsonObject fields, boolean fetchWhenSave) {
        JsonObject o = new JsonObject();
        String error = apply(o, fields);
        if (error != null) return error(400, 107, error);
        String now = ISO.format(Instant.now());
        o.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        o.addProperty("createdAt", now);
        o.addProperty("updatedAt", now);
        table(cls).put(o.get("objectId").getAsString(), o);
        JsonObject body = fetchWhenSave ? o.deepCopy() : new JsonObject();
        body.add("objectId", o.get("objectId"));
        body.addProperty("createdAt", now);
        return new Answer(201, body);
    }

    /** PUT /1.1/classes/{cls}/{id}: plain sets and __op Increment/Decrement/Delete. */
    synchronized Answer update(String cls, String id, JsonObject fields, boolean fetchWhenSave) {
        JsonObject o = table(cls).get(id);
        if (o == null) return error(404, 101, "Object not found.");
        JsonObject changed = o.deepCopy();
        String error = apply(changed, fields);
        if (error != null) return error(400, 107, error);
        changed.addProperty("updatedAt", ISO.format(Instant.now()));
        table(cls).put(id, changed);
        // Without fetchWhenSave the SDK applies the operations to its own copy, so only the
        // object's id and date go back.
        JsonObject body = fetchWhenSave ? changed.deepCopy() : new JsonObject();
        body.addProperty("objectId", id);
        body.add("updatedAt", changed.get("updatedAt"));
        return new Answer(200, body);
    }

    static Answer error(int status, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("error", message);
        return new Answer(status, body);
    }

    private static String apply(JsonObject o, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            String key = e.getKey();
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")) continue;
            JsonElement value = e.getValue();
            if (!(value.isJsonObject() && value.getAsJsonObject().has("__op"))) {
                o.add(key, value);
                continue;
            }
            JsonObject op = value.getAsJsonObject();
            switch (op.get("__op").getAsString()) {
                case "Increment":
                case "Decrement": {
                    Number amount = op.has("amount") ? op.get("amount").getAsNumber() : 1;
                    double sign = op.get("__op").getAsString().equals("Decrement") ? -1 : 1;
                    JsonElement old = o.get(key);
                    Number base = old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()
                            ? old.getAsNumber() : 0;
                    double sum = base.doubleValue() + sign * amount.doubleValue();
                    o.add(key, sum == Math.rint(sum) ? new JsonPrimitive((long) sum) : new JsonPrimitive(sum));
                    break;
                }
                case "Delete":
                    o.remove(key);
                    break;
                default:
                    // Array operations such as Add, AddUnique and Remove, which LeanCloud applies,
                    // end here as a 400 error with code 107, and the stored object stays as it
                    // was.
                    return "Unsupported operation " + op.get("__op").getAsString();
            }
        }
        return null;
    }

    private static boolean matches(JsonObject o, JsonObject where) {
        for (Map.Entry<String, JsonElement> e : where.entrySet()) {
            JsonElement value = o.get(e.getKey());
            JsonElement cond = e.getValue();
            if (e.getKey().equals("$or") || e.getKey().equals("$and")) {
                boolean or = e.getKey().equals("$or");
                boolean any = false, all = true;
                for (JsonElement sub : cond.getAsJsonArray()) {
                    boolean m = matches(o, sub.getAsJsonObject());
                    any |= m;
                    all &= m;
                }
                if (or ? !any : !all) return false;
            } else if (isOperators(cond)) {
                JsonObject ops = cond.getAsJsonObject();
                for (Map.Entry<String, JsonElement> op : ops.entrySet()) {
                    if (!matchesOp(value, op.getKey(), op.getValue(), ops)) return false;
                }
            } else if (!equal(value, cond)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isOperators(JsonElement cond) {
        if (!cond.isJsonObject() || cond.getAsJsonObject().size() == 0) return false;
        for (String key : cond.getAsJsonObject().keySet()) {
            if (!key.startsWith("$")) return false;
        }
        return true;
    }

    private static boolean matchesOp(JsonElement value, String op, JsonElement arg, JsonObject ops) {
        switch (op) {
            case "$ne":
                return !equal(value, arg);
            case "$in":
            case "$nin": {
                boolean found = false;
                for (JsonElement x : arg.getAsJsonArray()) found |= equal(value, x);
                return op.equals("$in") == found;
            }
            case "$exists":
                return (value != null && !value.isJsonNull()) == arg.getAsBoolean();
            case "$regex": {
                if (value == null || !value.isJsonPrimitive()) return false;
                String options = ops.has("$options") ? ops.get("$options").getAsString() : "";
                int flags = options.contains("i") ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
                try {
                    return Pattern.compile(arg.getAsString(), flags).matcher(value.getAsString()).find();
                } catch (PatternSyntaxException notRegex) {
                    // whereContains sends its text unquoted between ".*"; a text that is no valid
                    // regex is matched as plain text.
                    String text = arg.getAsString().replaceAll("^\\.\\*|\\.\\*$", "");
                    return value.getAsString().contains(text);
                }
            }
            case "$options":
                return true;
            case "$gt":
                return compare(value, arg) > 0;
            case "$gte":
                return compare(value, arg) >= 0;
            case "$lt":
                return compare(value, arg) < 0;
            case "$lte":
                return compare(value, arg) <= 0;
            default:
                // Operators that LeanCloud accepts but this store lacks, such as $all or $inQuery,
                // throw here instead of being answered.
                throw new IllegalArgumentException("Unsupported query operator " + op);
        }
    }

    /** Equality as LeanCloud (MongoDB) has it: an array field matches when one element does. */
    private static boolean equal(JsonElement value, JsonElement x) {
        if (value == null || value.isJsonNull()) return x == null || x.isJsonNull();
        if (value.isJsonArray() && !x.isJsonArray()) {
            for (JsonElement v : value.getAsJsonArray()) {
                if (v.equals(x)) return true;
            }
            return false;
        }
        return value.equals(x);
    }

    private static Comparator<JsonObject> order(String order) {
        Comparator<JsonObject> c = (a, b) -> 0;
        for (String key : order.split(",")) {
            boolean desc = key.startsWith("-");
            String k = desc ? key.substring(1) : key;
            Comparator<JsonObject> byKey = (a, b) -> compare(a.get(k), b.get(k));
            c = c.thenComparing(desc ? byKey.reversed() : byKey);
        }
        return c;
    }

    /** Missing values first, numbers by value, anything else by its text. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean noA = a == null || a.isJsonNull(), noB = b == null || b.isJsonNull();
        if (noA || noB) return noA == noB ? 0 : noA ? -1 : 1;
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber()
                && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return text(a).compareTo(text(b));
    }

    private static String text(JsonElement e) {
        if (e.isJsonObject() && e.getAsJsonObject().has("iso")) return e.getAsJsonObject().get("iso").getAsString();
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A fixed 24-hex-digit id per seed row, so runs see the same ids. */
    private static String seedId(String cls, int index) {
        try {
            byte[] d = MessageDigest.getInstance("MD5")
                    .digest((cls + "/" + index).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 12; i++) s.append(String.format("%02x", d[i]));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
