/*
 * STAND-IN for the game's servers (not rebuilt): the GMC2 constants server, the MarblePop data
 * server with its pages and images, the notice pages, the log collectors and the game server that
 * takes the game's logs and packets. Answers are computed
 * from each request and the data files in stubs/host/data.
 */
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServers.Answer;
import standin.StandInServers.Request;

final class GameServers {

    void register() {
        StandInServers.register(this::gmc2, "mmobileapi.zalvovan.net");
        StandInServers.register(this::marblePop, "marblepop.zalvovan.net");
        StandInServers.register(this::notice, "notice.zalvovan.net");
        StandInServers.register(this::collector, "nlc.zalvovan.net", "logs.example");
        StandInServers.register(this::game, "game.zalvovan.net");
    }

    /** POST /v2/commonCs/getKey: a service's constants for its zone, or "unchanged" (1). */
    private Answer gmc2(Request r) throws Exception {
        if (!r.path.equals("/v2/commonCs/getKey")) return null;
        JSONObject service = new JSONObject(StandInServers.dataText("gmc2.json")).optJSONObject(String.valueOf(r.param("service")));
        JSONObject consts = service == null ? null : service.optJSONObject(String.valueOf(r.param("zone")));
        if (consts == null) {
            return Answer.json(new JSONObject().put("resultCode", -1).put("message", "unknown service or zone").toString());
        }
        String checksum = new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(consts.toString().getBytes(StandardCharsets.UTF_8))).toString(16);
        if (checksum.equals(r.param("checksum"))) {
            return Answer.json(new JSONObject().put("resultCode", 1).toString());
        }
        return Answer.json(new JSONObject().put("resultCode", 0).put("checksum", checksum).put("consts", consts).toString());
    }

    /** GET /marblepop/info?gameCode=..: the game's web view and exit view data; its pages and images. */
    private Answer marblePop(Request r) throws Exception {
        if (r.path.equals("/marblepop/info")) {
            JSONObject game = new JSONObject(StandInServers.dataText("marblepop.json")).optJSONObject(String.valueOf(r.param("gameCode")));
            return game == null ? null : Answer.json(game.toString());
        }
        if (r.path.startsWith("/pages/")) {
            return Answer.text(200, "text/html; charset=utf-8", "<html><body><h1>" + r.path.substring(7) + "</h1></body></html>");
        }
        if (r.path.startsWith("/images/")) {
            return new Answer(200, "image/png", StandInServers.data(r.path.substring(8)));
        }
        return null;
    }

    /** GET /notice/{gameCode}/list: the game's notices as a page. */
    private Answer notice(Request r) throws Exception {
        String[] parts = r.path.split("/");
        if (parts.length != 4 || !parts[1].equals("notice") || !parts[3].equals("list")) return null;
        JSONArray notices = new JSONObject(StandInServers.dataText("notices.json")).optJSONArray(parts[2]);
        if (notices == null) return null;
        StringBuilder page = new StringBuilder("<html><body><ul>");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject n = notices.getJSONObject(i);
            page.append("<li>").append(n.getString("date")).append(" ").append(n.getString("title")).append("</li>");
        }
        return Answer.text(200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
    }

    /** POST /mobile/{logType}/tr: the log is kept in the journal. */
    private Answer collector(Request r) {
        if (!r.path.startsWith("/mobile/") || !r.path.endsWith("/tr")) return null;
        return Answer.json("{\"result\":true}");
    }

    /** POST /log/..: the game's log, kept in the journal. POST /packet/{command}: its answer. */
    private Answer game(Request r) throws Exception {
        if (r.path.startsWith("/log/")) return Answer.json("{\"result\":true}");
        if (!r.path.startsWith("/packet/")) return null;
        JSONObject packet = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
        return Answer.json(new JSONObject().put("command", r.path.substring(8)).put("result", 0)
                .put("seq", packet.optInt("seq") + 1).put("request", packet).toString());
    }
}
