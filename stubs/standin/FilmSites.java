// Part of the stand-in server: the film sites as HTML pages rendered from stubs/data/films.json
// (a pool of films, and per site the film ids of each category; pages of "pageSize" films).
//   www.piaohua.com  /                        recommend list (AppConfig.URL_RECOMMEND)
//                    /html/<type>/list_<n>.html  category page n (n from 1; past the end: a page with no items)
//                    /html/<type>/<id>.html      detail page
//   www.dy2018.com   <dir> or <dir>index.html    category page 1 (<dir> e.g. /2/ or /html/tv/hytv/)
//                    <dir>index_<n>.html         category page n >= 2
//                    /i/<id>.html                detail page
//   www.ygdy8.net    category paths of the data, "pageNo" replaced by n (e.g. /html/gndy/dyzz/list_23_2.html)
//                    /html/gndy/jddy/<id>.html   detail page
//   every site       /pic/<id>.jpg               cover picture
// List markup: piaohua "ul.ul-imgtxt1 > li" (img, h3 > a, span date); dy2018 and ygdy8 "table.tbspan"
// (img, a.ulink, font "日期：..."). Detail markup: h1 title, img.cover, div#desc, links (ftp/magnet/ed2k) in
// table.downlist.
package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FilmSites implements StandInServer.Site {
    static final String PIAOHUA = "www.piaohua.com";
    static final String DY2018 = "www.dy2018.com";
    static final String YGDY8 = "www.ygdy8.net";
    static final String[] HOSTS = {PIAOHUA, DY2018, YGDY8};
    private static final Pattern PIC = Pattern.compile("^/pic/(\\d+)\\.jpg$");
    private static final Pattern PH_LIST = Pattern.compile("^/html/([a-z]+)/list_(\\d+)\\.html$");
    private static final Pattern PH_DETAIL = Pattern.compile("^/html/([a-z]+)/(\\d+)\\.html$");
    private static final Pattern DY_PAGE = Pattern.compile("^(/.*/)(?:index(?:_(\\d+))?\\.html)?$");
    private static final Pattern DY_DETAIL = Pattern.compile("^/i/(\\d+)\\.html$");
    private static final Pattern YG_DETAIL = Pattern.compile("^/html/gndy/jddy/(\\d+)\\.html$");

    private final Map<String, Map<String, Object>> films = new LinkedHashMap<>();
    private final Map<String, Object> sites;

    FilmSites(File dataDir) throws IOException {
        Map<String, Object> data = Json.obj(StandInServer.readJson(dataDir, "films.json"));
        for (Object o : Json.arr(data.get("films"))) {
            Map<String, Object> f = Json.obj(o);
            films.put(String.valueOf(f.get("id")), f);
        }
        sites = Json.obj(data.get("sites"));
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Req req) throws Exception {
        Map<String, Object> site = Json.obj(sites.get(req.host));
        if (site == null) {
            return null;
        }
        String p = req.path;
        Matcher pic = PIC.matcher(p);
        if (pic.matches()) {
            return films.containsKey(pic.group(1))
                    ? StandInServer.Reply.bytes("image/png", Media.png(Long.parseLong(pic.group(1)))) : null;
        }
        int size = ((Number) site.get("pageSize")).intValue();
        switch (req.host) {
            case PIAOHUA:
                return piaohua(site, p, size);
            case DY2018:
                return dy2018(site, p, size);
            default:
                return ygdy8(site, p, size);
        }
    }

    private List<Map<String, Object>> films(Object ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object id : Json.arr(ids)) {
            Map<String, Object> f = films.get(String.valueOf(id));
            if (f != null) {
                list.add(f);
            }
        }
        return list;
    }

    // ---- piaohua ----

    private StandInServer.Reply piaohua(Map<String, Object> site, String p, int size) {
        Map<String, Object> cats = Json.obj(site.get("categories"));
        if (p.equals("/")) {
            List<Map<String, Object>> list = films(site.get("recommend"));
            StringBuilder b = new StringBuilder(StandInServer.pageHead("飘花电影 - 最新推荐"));
            b.append("<h2>最新推荐</h2>\n<div class=\"list-box\"><ul class=\"ul-imgtxt1\">\n");
            for (Map<String, Object> f : list) {
                piaohuaItem(b, f, piaohuaType(cats, f));
            }
            b.append("</ul></div>\n").append(StandInServer.PAGE_END);
            return StandInServer.Reply.html(b.toString());
        }
        Matcher m = PH_LIST.matcher(p);
        if (m.matches() && cats.containsKey(m.group(1))) {
            String type = m.group(1);
            int n = Integer.parseInt(m.group(2));
            List<Map<String, Object>> all = films(cats.get(type));
            StringBuilder b = new StringBuilder(StandInServer.pageHead("飘花电影 - " + type + " 第" + n + "页"));
            b.append("<div class=\"list-box\"><ul class=\"ul-imgtxt1\">\n");
            for (Map<String, Object> f : StandInServer.page(all, n, size)) {
                piaohuaItem(b, f, type);
            }
            b.append("</ul></div>\n");
            pager(b, n, all.size(), size, "list_", ".html");
            return StandInServer.Reply.html(b.append(StandInServer.PAGE_END).toString());
        }
        m = PH_DETAIL.matcher(p);
        if (m.matches() && cats.containsKey(m.group(1)) && films.containsKey(m.group(2))) {
            return detail("飘花电影", films.get(m.group(2)));
        }
        return null;
    }

    private static String piaohuaType(Map<String, Object> cats, Map<String, Object> f) {
        for (Map.Entry<String, Object> e : cats.entrySet()) {
            for (Object id : Json.arr(e.getValue())) {
                if (String.valueOf(id).equals(String.valueOf(f.get("id")))) {
                    return e.getKey();
                }
            }
        }
        return cats.keySet().iterator().next();
    }

    private static void piaohuaItem(StringBuilder b, Map<String, Object> f, String type) {
        String href = "/html/" + type + "/" + f.get("id") + ".html";
        String title = StandInServer.esc((String) f.get("title"));
        b.append("<li><a class=\"img\" href=\"").append(href).append("\"><img src=\"/pic/").append(f.get("id"))
                .append(".jpg\" alt=\"").append(title).append("\"></a>\n")
                .append(" <div class=\"txt\"><h3><a href=\"").append(href).append("\">").append(title)
                .append("</a></h3><span>").append(StandInServer.esc((String) f.get("date")))
                .append("</span></div></li>\n");
    }

    // ---- dy2018 ----

    private StandInServer.Reply dy2018(Map<String, Object> site, String p, int size) {
        Map<String, Object> cats = Json.obj(site.get("categories"));
        Matcher m = DY_DETAIL.matcher(p);
        if (m.matches()) {
            return films.containsKey(m.group(1)) ? detail("电影天堂", films.get(m.group(1))) : null;
        }
        m = DY_PAGE.matcher(p);
        if (!m.matches() || !cats.containsKey(m.group(1))) {
            return null;
        }
        int n = 1;
        if (m.group(2) != null) {
            n = Integer.parseInt(m.group(2));
            if (n < 2) {
                return null;
            }
        }
        List<Map<String, Object>> all = films(cats.get(m.group(1)));
        StringBuilder b = new StringBuilder(StandInServer.pageHead("电影天堂 - 第" + n + "页"));
        b.append("<div class=\"co_content8\"><ul>\n");
        for (Map<String, Object> f : StandInServer.page(all, n, size)) {
            tableItem(b, f, "/i/" + f.get("id") + ".html");
        }
        b.append("</ul></div>\n");
        pager(b, n, all.size(), size, "index_", ".html");
        return StandInServer.Reply.html(b.append(StandInServer.PAGE_END).toString());
    }

    private static void tableItem(StringBuilder b, Map<String, Object> f, String href) {
        String title = StandInServer.esc((String) f.get("title"));
        b.append("<table width=\"100%\" class=\"tbspan\">\n<tr><td rowspan=\"2\" class=\"pic\"><img src=\"/pic/")
                .append(f.get("id")).append(".jpg\" alt=\"").append(title).append("\"></td>")
                .append("<td><b><a href=\"").append(href).append("\" class=\"ulink\" title=\"").append(title)
                .append("\">").append(title).append("</a></b></td></tr>\n")
                .append("<tr><td><font color=\"#8F8C89\">日期：").append(StandInServer.esc((String) f.get("date")))
                .append("</font></td></tr>\n</table>\n");
    }

    // ---- ygdy8 ----

    private StandInServer.Reply ygdy8(Map<String, Object> site, String p, int size) {
        Matcher m = YG_DETAIL.matcher(p);
        if (m.matches()) {
            return films.containsKey(m.group(1)) ? detail("阳光电影", films.get(m.group(1))) : null;
        }
        for (Object o : Json.arr(site.get("categories"))) {
            Map<String, Object> cat = Json.obj(o);
            String path = (String) cat.get("path");
            int at = path.indexOf("pageNo");
            Matcher pm = Pattern.compile("^" + Pattern.quote(path.substring(0, at)) + "(\\d+)"
                    + Pattern.quote(path.substring(at + "pageNo".length())) + "$").matcher(p);
            if (!pm.matches()) {
                continue;
            }
            int n = Integer.parseInt(pm.group(1));
            List<Map<String, Object>> all = films(cat.get("films"));
            StringBuilder b = new StringBuilder(StandInServer.pageHead("阳光电影 - " + cat.get("name") + " 第" + n + "页"));
            b.append("<div class=\"co_content8\"><ul>\n");
            for (Map<String, Object> f : StandInServer.page(all, n, size)) {
                tableItem(b, f, "/html/gndy/jddy/" + f.get("id") + ".html");
            }
            b.append("</ul></div>\n");
            String file = path.substring(path.lastIndexOf('/') + 1);
            int fileAt = file.indexOf("pageNo");
            pager(b, n, all.size(), size, file.substring(0, fileAt), file.substring(fileAt + "pageNo".length()));
            return StandInServer.Reply.html(b.append(StandInServer.PAGE_END).toString());
        }
        return null;
    }

    // ---- shared ----

    private static void pager(StringBuilder b, int n, int total, int size, String before, String after) {
        int pages = Math.max(1, (total + size - 1) / size);
        b.append("<div class=\"pagination\">共").append(total).append("条 第").append(n).append('/').append(pages)
                .append("页");
        if (n < pages) {
            b.append(" <a href=\"").append(before).append(n + 1).append(after).append("\">下一页</a>");
        }
        b.append("</div>\n");
    }

    private static StandInServer.Reply detail(String siteName, Map<String, Object> f) {
        String title = StandInServer.esc((String) f.get("title"));
        StringBuilder b = new StringBuilder(StandInServer.pageHead(f.get("title") + " - " + siteName));
        b.append("<div id=\"Zoom\" class=\"content\">\n<h1>").append(title).append("</h1>\n")
                .append("<p><img class=\"cover\" src=\"/pic/").append(f.get("id")).append(".jpg\" alt=\"")
                .append(title).append("\"></p>\n")
                .append("<p class=\"date\">发布时间：").append(StandInServer.esc((String) f.get("date"))).append("</p>\n")
                .append("<div id=\"desc\">").append(StandInServer.esc((String) f.get("desc"))).append("</div>\n")
                .append("<table class=\"downlist\">\n");
        for (Object link : Json.arr(f.get("links"))) {
            String l = StandInServer.esc((String) link);
            b.append("<tr><td><a href=\"").append(l).append("\">").append(l).append("</a></td></tr>\n");
        }
        b.append("</table>\n</div>\n").append(StandInServer.PAGE_END);
        return StandInServer.Reply.html(b.toString());
    }
}
