/*
 * STAND-IN for the AdPOPcorn tracer's server (an ad service, not rebuilt): decodes the tracer's
 * query string, checks its signedValue (HMAC-MD5 of puid + appKey + vendor + pudid under the app's
 * hash key from stubs/host/data/tracer.json) and answers the activation in the form
 * {"Result", "ResultCode", "ResultMsg"}.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import standin.StandInServers.Answer;
import standin.StandInServers.Request;

final class TracerServer {

    void register() {
        StandInServers.register(this::activate, "live.tracer.example");
    }

    private Answer activate(Request r) throws Exception {
        if (!r.path.endsWith("/mobileservice.svc/MobileTracerEncode") || r.query.get("querystring") == null) return null;
        Map<String, String> p = new HashMap<String, String>();
        String decoded = new String(Base64.getUrlDecoder().decode(r.query.get("querystring")), StandardCharsets.UTF_8);
        for (String pair : decoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String hashKey = new JSONObject(StandInServers.dataText("tracer.json")).optString(String.valueOf(p.get("appKey")), null);
        if (hashKey == null) return answer(false, -1, "unknown app key");
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(hashKey.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        StringBuilder expected = new StringBuilder();
        for (byte b : mac.doFinal((p.get("puid") + p.get("appKey") + p.get("vendor") + p.get("pudid")).getBytes(StandardCharsets.UTF_8))) {
            expected.append(String.format("%02x", b & 0xff));
        }
        if (!expected.toString().equals(p.get("signedValue"))) return answer(false, -2, "signedValue does not match");
        return answer(true, 1, "activated " + p.get("appKey") + " on " + p.get("model"));
    }

    private static Answer answer(boolean result, int code, String message) throws Exception {
        return Answer.json(new JSONObject().put("Result", result).put("ResultCode", code).put("ResultMsg", message).toString());
    }
}
