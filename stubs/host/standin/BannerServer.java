/*
 * STAND-IN for the banner ad service (not rebuilt): the banner list of a game code as XML, built
 * from stubs/host/data/banners.json, the banner images, and the impression (nls) and click (nrd)
 * rd-code pixels, which the journal keeps.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServers.Answer;
import standin.StandInServers.Request;

final class BannerServer {
    private static final String[] FIELDS = {"probability", "verticalPartBannerUrl", "horizontalPartBannerUrl",
            "verticalFullBannerUrl", "horizontalFullBannerUrl", "linkUrl", "rdCode"};

    void register() {
        StandInServers.register(this::list, "m.api.adserver.example");
        StandInServers.register(r -> r.path.endsWith(".png") ? new Answer(200, "image/png", StandInServers.data(r.path.substring(1))) : null,
                "img.adserver.example");
        StandInServers.register(r -> r.path.equals("/pv.asp") || r.path.endsWith(".rd") ? Answer.text(200, "text/plain", "OK") : null,
                "nls.adserver.example", "nrd.adserver.example");
    }

    /** /banner?gameCode=..: the game's banners, with no text between tags. */
    private Answer list(Request r) throws Exception {
        if (!r.path.equals("/banner")) return null;
        JSONArray banners = new JSONObject(StandInServers.dataText("banners.json")).optJSONArray(String.valueOf(r.param("gameCode")));
        if (banners == null) return null;
        StringBuilder xml = new StringBuilder("<banners>");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            xml.append("<banner>");
            for (String field : FIELDS) {
                xml.append('<').append(field).append('>').append(banner.get(field)).append("</").append(field).append('>');
            }
            xml.append("</banner>");
        }
        return Answer.text(200, "application/xml; charset=utf-8", xml.append("</banners>").toString());
    }
}
