// Part of the stand-in server: the music hosts, answering from stubs/data/songs.json.
//   Baidu   GET tingapi.ting.baidu.com/v1/restserver/ting?method=baidu.ting.search.merge&query=&page_no=&page_size=
//               -> {"error_code":22000,"result":{"song_info":{"total":n,"song_list":[{song_id,title,author,pic_small,album_title,versions}]}}}
//           GET tingapi.ting.baidu.com/v1/restserver/ting?method=baidu.ting.song.play&songid=<id>
//               -> {"error_code":22000,"songinfo":{title,author,pic_radio,...},"bitrate":{"file_link":...}} ({"error_code":22001} if unknown)
//           GET zhangmenshiting.qianqian.com/data2/music/<id>.mp3 (an mp3 whose ID3 tag names the song), qukufile2.qianqian.com/data2/pic/<id>.jpg
//   QQ      GET c.y.qq.com/soso/fcgi-bin/client_search_cp?w=&p=&n=&format=json -> {"code":0,"data":{"song":{"list":[QQ song]}}}
//           GET c.y.qq.com/v8/fcg-bin/fcg_v8_toplist_cp.fcg?topid=&song_begin=&song_num=&format=json -> {"code":0,"songlist":[{"data":QQ song}]}
//           GET dl.stream.qqmusic.qq.com/<M500|M800|A000><songmid>.<mp3|mp3|ape>?vkey=&guid=&fromtag=1
//               (403 unless vkey and guid equal the Bmob QQKey row's)
//   Xiami   GET api.xiami.com/web?v=2.0&app_key=1&r=search/songs&key=&page=&limit= -> {"state":0,"data":{"songs":[...]}}
//           GET m128.xiami.net/<id>.mp3 (songs with "xiami_listen": true only)
// Searches match the keyword case-insensitively in title or artist; a page past the end is empty.
package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MusicSites implements StandInServer.Site {
    static final String[] HOSTS = {"tingapi.ting.baidu.com", "zhangmenshiting.qianqian.com",
            "qukufile2.qianqian.com", "c.y.qq.com", "dl.stream.qqmusic.qq.com", "api.xiami.com",
            "m128.xiami.net"};
    private static final Pattern QQ_FILE = Pattern.compile("^/(M500|M800|A000)([0-9A-Za-z]+)\\.(mp3|ape)$");
    private static final Pattern BAIDU_FILE = Pattern.compile("^/data2/music/(\\d+)\\.mp3$");
    private static final Pattern XIAMI_FILE = Pattern.compile("^/(\\d+)\\.mp3$");
    private static final Pattern PIC = Pattern.compile("^/data2/pic/(\\d+)\\.jpg$");

    private final List<Map<String, Object>> songs = new ArrayList<>();
    private final Map<String, Object> charts;
    private final BmobCloud bmob;

    MusicSites(File dataDir, BmobCloud bmob) throws IOException {
        Map<String, Object> data = Json.obj(StandInServer.readJson(dataDir, "songs.json"));
        for (Object o : Json.arr(data.get("songs"))) {
            songs.add(Json.obj(o));
        }
        charts = Json.obj(data.get("charts"));
        this.bmob = bmob;
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Req req) throws Exception {
        String p = req.path;
        switch (req.host) {
            case "tingapi.ting.baidu.com":
                if (!p.equals("/v1/restserver/ting")) {
                    return null;
                }
                if ("baidu.ting.search.merge".equals(req.param("method"))) {
                    return baiduSearch(req.param("query"), req.intParam("page_no", 1), req.intParam("page_size", 30));
                }
                if ("baidu.ting.song.play".equals(req.param("method"))) {
                    return baiduPlay(req.param("songid"));
                }
                return null;
            case "zhangmenshiting.qianqian.com": {
                Matcher m = BAIDU_FILE.matcher(p);
                return m.matches() && song(m.group(1)) != null ? mp3(m.group(1)) : null;
            }
            case "qukufile2.qianqian.com": {
                Matcher m = PIC.matcher(p);
                return m.matches() && song(m.group(1)) != null
                        ? StandInServer.Reply.bytes("image/png", Media.png(Long.parseLong(m.group(1)))) : null;
            }
            case "c.y.qq.com":
                if (p.equals("/soso/fcgi-bin/client_search_cp")) {
                    return qqSearch(req.param("w"), req.intParam("p", 1), req.intParam("n", 20));
                }
                if (p.equals("/v8/fcg-bin/fcg_v8_toplist_cp.fcg")) {
                    return qqTopList(req.param("topid"), req.intParam("song_begin", 0), req.intParam("song_num", 30));
                }
                return null;
            case "dl.stream.qqmusic.qq.com":
                return qqStream(req);
            case "api.xiami.com":
                if (!p.equals("/web") || !"search/songs".equals(req.param("r"))) {
                    return null;
                }
                return xiamiSearch(req.param("key"), req.intParam("page", 1), req.intParam("limit", 20));
            case "m128.xiami.net": {
                Matcher m = XIAMI_FILE.matcher(p);
                if (!m.matches()) {
                    return null;
                }
                Map<String, Object> s = song(m.group(1));
                return s != null && Boolean.TRUE.equals(s.get("xiami_listen")) ? mp3(m.group(1)) : null;
            }
            default:
                return null;
        }
    }

    private static StandInServer.Reply mp3(String id) {
        return StandInServer.Reply.bytes("audio/mpeg", Media.mp3(id));
    }

    private Map<String, Object> song(String id) {
        for (Map<String, Object> s : songs) {
            if (String.valueOf(s.get("id")).equals(id)) {
                return s;
            }
        }
        return null;
    }

    private List<Map<String, Object>> search(String keyword) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> s : songs) {
            if (StandInServer.matches(keyword, (String) s.get("title"), (String) s.get("artist"))) {
                hits.add(s);
            }
        }
        return hits;
    }

    private static String[] singers(Map<String, Object> s) {
        return ((String) s.get("artist")).split("/");
    }

    private static String joinedArtist(Map<String, Object> s) {
        return String.join(",", singers(s));
    }

    private static String pic(Map<String, Object> s) {
        return "http://qukufile2.qianqian.com/data2/pic/" + s.get("id") + ".jpg";
    }

    // ---- Baidu ----

    private StandInServer.Reply baiduSearch(String keyword, int page, int size) {
        List<Map<String, Object>> all = search(keyword);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> s : StandInServer.page(all, page, size)) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("song_id", String.valueOf(s.get("id")));
            r.put("title", s.get("title"));
            r.put("author", joinedArtist(s));
            r.put("album_title", s.get("album"));
            r.put("pic_small", pic(s));
            r.put("versions", "");
            rows.add(r);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("total", all.size());
        info.put("song_list", rows);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("song_info", info);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error_code", 22000);
        out.put("result", result);
        return StandInServer.Reply.json(out);
    }

    private StandInServer.Reply baiduPlay(String id) {
        Map<String, Object> s = song(id);
        Map<String, Object> out = new LinkedHashMap<>();
        if (s == null) {
            out.put("error_code", 22001);
            return StandInServer.Reply.json(out);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("song_id", String.valueOf(s.get("id")));
        info.put("title", s.get("title"));
        info.put("author", joinedArtist(s));
        info.put("album_title", s.get("album"));
        info.put("pic_radio", pic(s));
        info.put("pic_big", pic(s));
        info.put("pic_small", pic(s));
        Map<String, Object> bitrate = new LinkedHashMap<>();
        bitrate.put("file_link", "http://zhangmenshiting.qianqian.com/data2/music/" + s.get("id") + ".mp3");
        // Every song reports the size of the one generated file. file_duration comes from the
        // song's interval, while the file served always lasts about four seconds.
        bitrate.put("file_size", Media.MP3_SIZE);
        bitrate.put("file_extension", "mp3");
        bitrate.put("file_bitrate", 128);
        bitrate.put("file_duration", s.get("interval"));
        out.put("error_code", 22000);
        out.put("songinfo", info);
        out.put("bitrate", bitrate);
        return StandInServer.Reply.json(out);
    }

    // ---- QQ ----

    private static Map<String, Object> qqSong(Map<String, Object> s) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("songid", s.get("id"));
        r.put("songmid", s.get("mid"));
        r.put("songname", s.get("title"));
        r.put("albumname", s.get("album"));
        r.put("interval", s.get("interval"));
        List<Object> singer = new ArrayList<>();
        for (String name : singers(s)) {
            Map<String, Object> one = new LinkedHashMap<>();
            // Singer ids are made from the name's hash, kept below 100000, so one name gets the
            // same id in every song.
            one.put("id", Math.abs(name.hashCode() % 100000));
            one.put("name", name);
            singer.add(one);
        }
        r.put("singer", singer);
        return r;
    }

    private StandInServer.Reply qqSearch(String keyword, int page, int size) {
        List<Map<String, Object>> all = search(keyword);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : StandInServer.page(all, page, size)) {
            list.add(qqSong(s));
        }
        Map<String, Object> song = new LinkedHashMap<>();
        song.put("curnum", list.size());
        song.put("curpage", page);
        song.put("totalnum", all.size());
        song.put("list", list);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("keyword", keyword);
        data.put("song", song);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 0);
        out.put("data", data);
        return StandInServer.Reply.json(out);
    }

    private StandInServer.Reply qqTopList(String topId, int begin, int num) {
        Map<String, Object> out = new LinkedHashMap<>();
        Object chart = charts.get(topId);
        if (chart == null) {
            out.put("code", -1);
            out.put("msg", "no such top list: " + topId);
            return StandInServer.Reply.json(out);
        }
        List<Object> ids = Json.arr(Json.obj(chart).get("songs"));
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(0, begin); i < ids.size() && i < (long) Math.max(0, begin) + Math.max(0, num); i++) {
            Map<String, Object> s = song(String.valueOf(ids.get(i)));
            if (s == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("cur_count", String.valueOf(i + 1));
            row.put("data", qqSong(s));
            list.add(row);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("topID", Long.parseLong(topId));
        info.put("ListName", Json.obj(chart).get("name"));
        out.put("code", 0);
        out.put("topinfo", info);
        out.put("total_song_num", ids.size());
        out.put("songlist", list);
        return StandInServer.Reply.json(out);
    }

    private StandInServer.Reply qqStream(StandInServer.Req req) {
        Matcher m = QQ_FILE.matcher(req.path);
        if (!m.matches()) {
            return null;
        }
        String prefix = m.group(1);
        String ext = m.group(3);
        boolean extOk = prefix.startsWith("M") ? ext.equals("mp3") : ext.equals("ape");
        Map<String, Object> s = null;
        // Without a break, the last song with a matching mid wins here, while song() returns the
        // first with a matching id.
        for (Map<String, Object> one : songs) {
            if (m.group(2).equals(one.get("mid"))) {
                s = one;
            }
        }
        if (!extOk || s == null) {
            return null;
        }
        Map<String, Object> key = bmob.first("QQKey");
        if (key == null || !req.param("vkey").equals(key.get("vKey")) || !req.param("guid").equals(key.get("guid"))) {
            return StandInServer.Reply.text(403, "Forbidden: bad vkey or guid");
        }
        // All three prefixes get the same generated MP3 body. An A000 .ape request therefore
        // receives MP3 bytes under a generic type, and an M800 request gets the same 128 kbit/s
        // frames as M500.
        return StandInServer.Reply.bytes(ext.equals("mp3") ? "audio/mpeg" : "application/octet-stream",
                Media.mp3(String.valueOf(s.get("id"))));
    }

    // ---- Xiami ----

    private StandInServer.Reply xiamiSearch(String keyword, int page, int limit) {
        List<Map<String, Object>> all = search(keyword);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : StandInServer.page(all, page, limit)) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("song_id", s.get("id"));
            r.put("song_name", s.get("title"));
            r.put("artist_name", joinedArtist(s));
            r.put("album_name", s.get("album"));
            r.put("album_logo", pic(s));
            r.put("listen_file", Boolean.TRUE.equals(s.get("xiami_listen"))
                    ? "http://m128.xiami.net/" + s.get("id") + ".mp3" : "");
            list.add(r);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("songs", list);
        data.put("total", all.size());
        data.put("more", (long) page * limit < all.size());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("state", 0);
        out.put("message", "");
        out.put("data", data);
        return StandInServer.Reply.json(out);
    }
}
