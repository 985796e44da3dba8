// Part of the stand-in server: the two BT search sites as HTML rendered from stubs/data/torrents.json.
// A torrent matches when its name (dots read as spaces) contains the keyword (case-insensitive); pages hold "pageSize" torrents.
//   www.btdao.me     /                               hot keywords: div.hot-words > a (href = the keyword's list)
//                    /list/<keyword>-s1d-<n>.html     result page n: div.search-item (h3 > a to the detail, b.size, b.date)
//                    /magnet/<hash>.html              detail: a#magnet href="magnet:?xt=urn:btih:<hash>&dn=<name>"
//   www.zhongzidi.com /list/<keyword>/<n>             result page n: tr.item (td.title > a, td.size, td.date, a.magnet)
// The keyword is percent-encoded UTF-8 in the path (a space as %20).
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BtSites implements StandInServer.Site {
    static final String BTDAO = "www.btdao.me";
    static final String ZHONGZIDI = "www.zhongzidi.com";
    static final String[] HOSTS = {BTDAO, ZHONGZIDI};
    private static final Pattern BTDAO_LIST = Pattern.compile("^/list/(.+)-s1d-(\\d+)\\.html$");
    private static final Pattern BTDAO_DETAIL = Pattern.compile("^/magnet/([0-9a-f]{40})\\.html$");
    private static final Pattern ZZD_LIST = Pattern.compile("^/list/([^/]+)/(\\d+)$");

    private final List<Map<String, Object>> torrents = new ArrayList<>();
    private final List<Object> hotwords;
    private final int pageSize;

    BtSites(File dataDir) throws IOException {
        Map<String, Object> data = Json.obj(StandInServer.readJson(dataDir, "torrents.json"));
        for (Object o : Json.arr(data.get("torrents"))) {
            torrents.add(Json.obj(o));
        }
        hotwords = Json.arr(data.get("hotwords"));
        pageSize = ((Number) data.get("pageSize")).intValue();
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Req req) throws Exception {
        String raw = req.rawPath;
        if (BTDAO.equals(req.host)) {
            if (raw.equals("/")) {
                StringBuilder b = new StringBuilder(StandInServer.pageHead("BT道 - 磁力搜索"));
                b.append("<div class=\"hot-words\">\n");
                for (Object w : hotwords) {
                    b.append(" <a href=\"/list/").append(encode((String) w)).append("-s1d-1.html\">")
                            .append(StandInServer.esc((String) w)).append("</a>\n");
                }
                b.append("</div>\n");
                return StandInServer.Reply.html(b.append(StandInServer.PAGE_END).toString());
            }
            Matcher m = BTDAO_LIST.matcher(raw);
            if (m.matches()) {
                String keyword = StandInServer.pathDecode(m.group(1));
                List<Map<String, Object>> hits = StandInServer.page(search(keyword), Integer.parseInt(m.group(2)), pageSize);
                StringBuilder b = new StringBuilder(StandInServer.pageHead(keyword + " - BT道"));
                b.append("<div class=\"search-list\">\n");
                if (hits.isEmpty()) {
                    b.append("<p class=\"empty\">没有找到相关资源</p>\n");
                }
                for (Map<String, Object> t : hits) {
                    b.append("<div class=\"search-item\"><div class=\"item-title\"><h3><a href=\"/magnet/")
                            .append(t.get("hash")).append(".html\">").append(StandInServer.esc((String) t.get("name")))
                            .append("</a></h3></div>\n<div class=\"item-bar\"><span>文件大小：<b class=\"size\">")
                            .append(StandInServer.esc((String) t.get("size")))
                            .append("</b></span> <span>创建时间：<b class=\"date\">")
                            .append(StandInServer.esc((String) t.get("date")))
                            .append("</b></span> <span>文件数：<b>").append(t.get("files"))
                            .append("</b></span></div></div>\n");
                }
                b.append("</div>\n");
                return StandInServer.Reply.html(b.append(StandInServer.PAGE_END).toString());
            }
            m = BTDAO_DETAIL.matcher(raw);
            return m.matches() ? detail(m.group(1), "BT道") : null;
        }
        Matcher m = ZZD_LIST.matcher(raw);
        if (m.matches()) {
            String keyword = StandInServer.pathDecode(m.group(1));
            List<Map<String, Object>> hits = StandInServer.page(search(keyword), Integer.parseInt(m.group(2)), pageSize);
            StringBuilder b = new StringBuilder(StandInServer.pageHead(keyword + " - 种子帝"));
            b.append("<table class=\"table list\"><tbody>\n");
            for (Map<String, Object> t : hits) {
                b.append("<tr class=\"item\"><td class=\"title\"><a href=\"/info-").append(t.get("hash")).append("\">")
                        .append(StandInServer.esc((String) t.get("name"))).append("</a></td><td class=\"size\">")
                        .append(StandInServer.esc((String) t.get("size"))).append("</td><td class=\"date\">")
                        .append(StandInServer.esc((String) t.get("date"))).append("</td><td class=\"links\">")
                        .append("<a class=\"magnet\" href=\"").append(StandInServer.esc(magnet(t)))
                        .append("\">磁力链接</a></td></tr>\n");
            }
            b.append("</tbody></table>\n");
            if (hits.isEmpty()) {
                b.append("<p class=\"empty\">没有找到相关资源</p>\n");
            }
            return StandInServer.Reply.html(b.append(StandInServer.PAGE_END).toString());
        }
        return null;
    }

    private List<Map<String, Object>> search(String keyword) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> t : torrents) {
            String name = (String) t.get("name");
            // Names use dots for spaces, so "blue morning" finds "Blue.Morning.2018...".
            if (StandInServer.matches(keyword, name, name.replace('.', ' ').replace('_', ' '))) {
                hits.add(t);
            }
        }
        return hits;
    }

    private StandInServer.Reply detail(String hash, String siteName) {
        for (Map<String, Object> t : torrents) {
            if (hash.equals(t.get("hash"))) {
                String name = StandInServer.esc((String) t.get("name"));
                String page = StandInServer.pageHead(t.get("name") + " - " + siteName)
                        + "<div class=\"detail\"><h1>" + name + "</h1>\n"
                        + "<p>文件大小：" + StandInServer.esc((String) t.get("size")) + " 创建时间："
                        + StandInServer.esc((String) t.get("date")) + "</p>\n"
                        + "<p>磁力链接：<a id=\"magnet\" href=\"" + StandInServer.esc(magnet(t)) + "\">"
                        + StandInServer.esc(magnet(t)) + "</a></p></div>\n" + StandInServer.PAGE_END;
                return StandInServer.Reply.html(page);
            }
        }
        return null;
    }

    static String magnet(Map<String, Object> t) {
        return "magnet:?xt=urn:btih:" + t.get("hash") + "&dn=" + encode((String) t.get("name"));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
