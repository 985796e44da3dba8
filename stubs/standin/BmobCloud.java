// Part of the stand-in server: Bmob's REST tables and file CDN, seeded from stubs/data/bmob.json.
//   GET  api.bmob.cn/1/classes/<Table>?where=<JSON object of field:value equalities>&order=<f1,-f2>
//        -> {"results":[rows]} (an unknown table has no rows)
//   POST api.bmob.cn/1/classes/<Table> with a JSON object -> 201 {"objectId":...,"createdAt":"yyyy-MM-dd HH:mm:ss"}
//        (rows are kept in memory for the life of the server)
//   GET  bmob-cdn.b0.upaiyun.com/<path> -> the file of "files" (an apk made in code)
package standin;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BmobCloud implements StandInServer.Site {
    static final String API = "api.bmob.cn";
    static final String CDN = "bmob-cdn.b0.upaiyun.com";
    static final String[] HOSTS = {API, CDN};
    private static final Pattern TABLE = Pattern.compile("^/1/classes/([A-Za-z_][A-Za-z0-9_]*)$");

    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, Object> files;
    private int nextId = 1;

    BmobCloud(File dataDir) throws IOException {
        Map<String, Object> data = Json.obj(StandInServer.readJson(dataDir, "bmob.json"));
        for (Map.Entry<String, Object> e : Json.obj(data.get("tables")).entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object o : Json.arr(e.getValue())) {
                rows.add(Json.obj(o));
            }
            tables.put(e.getKey(), rows);
        }
        files = Json.obj(data.get("files"));
    }

    /** The first row of a table, or null. */
    synchronized Map<String, Object> first(String table) {
        List<Map<String, Object>> rows = tables.get(table);
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Req req) throws Exception {
        if (CDN.equals(req.host)) {
            Object f = files.get(req.path);
            if (f == null || !"GET".equals(req.method)) {
                return null;
            }
            Map<String, Object> file = Json.obj(f);
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            return StandInServer.Reply.bytes("application/vnd.android.package-archive",
                    Media.apk(name + " " + file.get("versionName"), ((Number) file.get("size")).intValue()));
        }
        Matcher m = TABLE.matcher(req.path);
        if (!m.matches()) {
            return null;
        }
        String table = m.group(1);
        if ("POST".equals(req.method)) {
            return insert(table, req.body);
        }
        // Bmob also pages results with limit and skip; only where and order are read here, so
        // every matching row comes back in one reply.
        return query(table, req.param("where"), req.param("order"));
    }

    private static StandInServer.Reply error(int status, int code, String message) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", code);
        e.put("error", message);
        return StandInServer.Reply.json(status, e);
    }

    private synchronized StandInServer.Reply query(String table, String where, String order) {
        Map<String, Object> filter = Collections.emptyMap();
        if (!where.trim().isEmpty()) {
            try {
                filter = Json.obj(Json.parse(where));
            } catch (RuntimeException e) {
                return error(400, 102, "invalid where: " + where);
            }
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        List<Map<String, Object>> rows = tables.get(table);
        if (rows != null) {
            for (Map<String, Object> r : rows) {
                boolean ok = true;
                // Each where entry is a plain equality test; Bmob also accepts operator objects
                // with keys such as $gt or $in, which here match only a row whose field holds that
                // same object.
                for (Map.Entry<String, Object> e : filter.entrySet()) {
                    if (!same(r.get(e.getKey()), e.getValue())) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    hits.add(r);
                }
            }
        }
        if (!order.trim().isEmpty()) {
            final String[] keys = order.split(",");
            Collections.sort(hits, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    for (String k : keys) {
                        k = k.trim();
                        boolean desc = k.startsWith("-");
                        String field = desc ? k.substring(1) : k;
                        int c = compareValues(a.get(field), b.get(field));
                        if (c != 0) {
                            return desc ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("results", hits);
        return StandInServer.Reply.json(out);
    }

    private synchronized StandInServer.Reply insert(String table, String body) {
        Map<String, Object> row;
        try {
            row = new LinkedHashMap<>(Json.obj(Json.parse(body)));
        } catch (RuntimeException e) {
            return error(400, 107, "invalid json: " + body);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String id = String.format("s%09d", nextId++);
        row.put("objectId", id);
        row.put("createdAt", now);
        row.put("updatedAt", now);
        List<Map<String, Object>> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        rows.add(row);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("objectId", id);
        out.put("createdAt", now);
        return StandInServer.Reply.json(201, out);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
