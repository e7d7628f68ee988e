/*
 * STAND-IN for the ADBrix tracker (an ad service, not rebuilt): tracking, demographics, referral,
 * CPE schedules and completions, and the eventcomplete call. It opens the sealed "j" parameter
 * with the app's hash key from stubs/host/data/adbrix.json (checking the signature where the
 * client signs it), keeps the opened JSON in the journal (Request.decoded) and answers in the
 * {"Result", "Data"} form the tracer's callbacks read.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServers.Answer;
import standin.StandInServers.Request;

final class TrackerServer {

    void register() {
        StandInServers.register(this::tracker, "api.tracker.example");
        StandInServers.register(this::eventComplete, "staging.tracker.example");
    }

    private Answer tracker(Request r) throws Exception {
        JSONObject apps = new JSONObject(StandInServers.dataText("adbrix.json"));
        switch (r.path) {
            case "/v1/tracking":
            case "/v1/tracking/SetUserDemographic":
                return open(apps, null, r, false) == null ? refused() : result(true, null);
            case "/v1/Campaign/GetSchedule": {
                JSONObject app = apps.optJSONObject(String.valueOf(r.param("k")));
                return app == null ? refused() : result(true, app.getJSONArray("schedules"));
            }
            case "/v1/conversion/GetReferral": {
                JSONObject j = open(apps, r.param("k"), r, true);
                if (j == null) return refused();
                String ck = j.optString("conversion_key"), sn = j.optString("session_no");
                return result(true, new JSONObject()
                        .put("conversion_key_list", new JSONArray().put(ck.isEmpty() ? "-1" : ck))
                        .put("referralKey", sn.isEmpty() ? "-1" : "ref-" + sn)
                        .put("user_no", String.valueOf(Math.abs(j.optString("openudid").hashCode() % 1000000))));
            }
            case "/v1/Campaign/Complete": {
                JSONObject j = open(apps, r.param("k"), r, true);
                if (j == null) return refused();
                JSONObject app = apps.getJSONObject(r.param("k"));
                JSONArray keys = j.optJSONArray("complete_conversions"), results = new JSONArray();
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    String key = keys.getString(i);
                    // 1 completed, 0 the campaign takes no completions now, 2 no such conversion
                    int code = has(app.getJSONArray("closedConversions"), null, key) ? 0
                            : has(app.getJSONArray("schedules"), "ConversionKey", key) ? 1 : 2;
                    results.put(new JSONObject().put("conversion_key", key).put("result_code", code));
                }
                return result(true, new JSONObject().put("conversion_result", results));
            }
            default:
                return null;
        }
    }

    private Answer eventComplete(Request r) throws Exception {
        if (!r.path.endsWith("/mobileservice.svc/eventcomplete")) return null;
        JSONObject apps = new JSONObject(StandInServers.dataText("adbrix.json"));
        JSONObject j = open(apps, r.param("appkey"), r, true);
        if (j == null) return refused();
        // the app's campaign activities among the sent ones; the popup from a trigger that shows progress
        JSONArray schedules = apps.getJSONObject(j.getString("appkey")).getJSONArray("schedules"), sent = j.optJSONArray("activities");
        JSONArray campaignActivities = new JSONArray();
        JSONObject data = new JSONObject().put("campaign_activity", campaignActivities).put("is_popup", false);
        for (int s = 0; s < schedules.length(); s++) {
            JSONObject trigger = schedules.getJSONObject(s).getJSONObject("Trigger");
            int steps = 0;
            for (int a = 0; sent != null && a < sent.length(); a++) {
                JSONObject activity = sent.getJSONObject(a);
                if (trigger.getString("Group").equals(activity.optString("group"))
                        && trigger.getString("Activity").equals(activity.optString("activity"))) steps++;
            }
            if (steps == 0) continue;
            campaignActivities.put(trigger.getString("Activity"));
            if (trigger.optBoolean("IsProgressShow")) {
                int count = trigger.getInt("Count");
                data.put("is_popup", true).put("title", trigger.optString("ProgressTitle")).put("message", trigger.optString("ProgressMessage"))
                        .put("max_step", count).put("current_step", Math.min(steps, count));
            }
        }
        return result(true, data);
    }

    /** Whether an item of the array (or the item's field, when one is named) is the key. */
    private static boolean has(JSONArray items, String field, String key) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (key.equals(String.valueOf(field == null ? items.get(i) : items.getJSONObject(i).get(field)))) return true;
        }
        return false;
    }

    /** Opens "j" with the named app's hash key, or with each app's when none is named. */
    private static JSONObject open(JSONObject apps, String appKey, Request r, boolean signed) {
        Iterator<String> names = apps.keys();
        while (names.hasNext()) {
            String name = names.next();
            if (appKey != null && !appKey.equals(name)) continue;
            try {
                String hashKey = apps.getJSONObject(name).getString("hashKey");
                String sealed = r.param("j");
                if (signed) {
                    int dot = sealed.lastIndexOf('.');
                    Mac mac = Mac.getInstance("HmacMD5");
                    mac.init(new SecretKeySpec(hashKey.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
                    StringBuilder expected = new StringBuilder();
                    for (byte b : mac.doFinal(sealed.substring(0, dot).getBytes(StandardCharsets.UTF_8))) {
                        expected.append(String.format("%02x", b & 0xff));
                    }
                    if (!expected.toString().equals(sealed.substring(dot + 1))) continue;
                    sealed = sealed.substring(0, dot);
                }
                byte[] raw = Base64.getDecoder().decode(sealed);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
                        .digest(hashKey.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(Arrays.copyOf(raw, 16)));
                JSONObject j = new JSONObject(new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8));
                if (!name.equals(j.optString("appkey"))) continue;
                r.decoded = j.toString();
                return j;
            } catch (Exception wrongKey) {
                // not this app's
            }
        }
        return null;
    }

    private static Answer result(boolean result, Object data) throws Exception {
        return Answer.json(new JSONObject().put("Result", result).put("Data", data == null ? JSONObject.NULL : data).toString());
    }

    private static Answer refused() throws Exception {
        return result(false, null);
    }
}
