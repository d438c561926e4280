/*
 * Stand-in for the referral service's backend (stubs/, not part of the SDK). It serves the SDK's
 * requests over TLS on 127.0.0.1:443 for www.ref-r.com and www.campaign-host.example (stubs/hosts),
 * from the brands and campaigns in stubs/backend-data.json and from what earlier requests recorded:
 * the users it registers, link clicks, invites, leads and conversions.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralBackend {

    private static ReferralBackend running;

    private final JSONArray brands;
    private final List<JSONObject> users = new ArrayList<>();
    /** Clicks on referral links: campaign, user, the address they came from, the device they were given to. */
    private final List<JSONObject> clicks = new ArrayList<>();
    private final List<JSONObject> leads = new ArrayList<>();
    private final Set<String> installs = new HashSet<>();
    private final Set<String> orders = new HashSet<>();

    ReferralBackend(String dataFile) throws Exception {
        brands = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getJSONArray("brands");
        for (int b = 0; b < brands.length(); b++) {
            JSONArray seed = brands.getJSONObject(b).optJSONArray("users");
            for (int i = 0; seed != null && i < seed.length(); i++) {
                JSONObject u = seed.getJSONObject(i);
                register(brands.getJSONObject(b).getInt("bid"), u.getInt("campaignID"), u.getString("fname"), u.getString("email"), u.getString("mobile"));
            }
        }
    }

    /** Starts the backend once per JVM, with the key store that the build makes and the tests' JVM trusts. */
    public static synchronized ReferralBackend start() throws Exception {
        if (running == null) {
            ReferralBackend backend = new ReferralBackend(System.getProperty("stub.data", "stubs/backend-data.json"));
            backend.listen(System.getProperty("stub.keystore", "target/stub.p12"), "changeit");
            running = backend;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Referral backend stand-in listening on https://127.0.0.1:443");
    }

    private void listen(String keyStore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) {
        try {
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JSONObject answer;
            synchronized (this) {
                answer = answer(ex.getRequestURI().getPath(), p, ex.getRemoteAddress().getAddress().getHostAddress());
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    JSONObject answer(String path, Map<String, String> p, String address) throws Exception {
        if (path.startsWith("/c/o/")) return oneLink(path.split("/"), p, address);
        JSONObject brand = brand(p.get("bid"), p.get("bid_e"));
        JSONObject out = new JSONObject().put("Authentication", brand == null ? "fail" : "success");
        if (brand == null) return out;
        int bid = brand.getInt("bid");
        switch (path) {
            case "/app_user/api/settings":
                return settings(brand, p.get("android_id"), address, out);
            case "/campaign/mobile_app/thankyouMsg":
                JSONObject referrer = byReferrer(p.get("referrer"));
                JSONObject campaign = referrer == null ? null : campaign(brand, referrer.getInt("campaignID"));
                return out.put("message", campaign == null ? "" : fill(campaign.getString("thank_you"), referrer));
            case "/app_user/api/user":
                return user(brand, p, out);
            case "/campaign/mobile_app/campaignDetails":
                JSONObject c = campaign(brand, toInt(p.get("campaignid")));
                return out.put("data", new JSONObject().put("inactive_text", c == null ? "" : c.optString("inactive_text")));
            case "/campaign/mobile_app/tracking":
                return out.put("conversion_details", track(bid, p));
            case "/campaign/mobile_app/updatePoints": {
                JSONObject u = user(bid, toInt(p.get("userID")), toInt(p.get("campaignID")));
                if (u == null) return out.put("message", "");
                u.put("totalInvites", u.getInt("totalInvites") + 1);
                return out.put("message", "Thanks for inviting your friends through " + p.get("source") + "!").put("referral_stats", stats(u));
            }
            case "/campaign/mobile_app/sendLead": {
                JSONObject u = user(bid, toInt(p.get("userID")), toInt(p.get("campaignID")));
                if (u == null) return out.put("Authentication", "fail");
                leads.add(new JSONObject().put("userID", u.getInt("userID")).put("name", p.get("name")).put("email", p.get("email")).put("mobile", p.get("mobile")));
                u.put("totalInvites", u.getInt("totalInvites") + 1);
                return out.put("referral_stats", stats(u));
            }
            default:
                return out.put("message", "Unknown request");
        }
    }

    private JSONObject settings(JSONObject brand, String androidId, String address, JSONObject out) throws Exception {
        JSONObject tracking = new JSONObject().put("ir_ref", "").put("ir_code", "");
        JSONObject click = null;
        for (JSONObject c : clicks) {
            boolean given = c.has("device");
            if (androidId != null && androidId.equals(c.optString("device")) || !given && androidId != null && c.getString("address").equals(address))
                click = c;
        }
        if (click != null) {
            click.put("device", androidId);
            JSONObject u = user(brand.getInt("bid"), click.getInt("userID"), click.getInt("campaignID"));
            tracking.put("ir_ref", referrer(u)).put("ir_code", u.getString("referral_code"));
        }
        return out.put("default_campaign", brand.getInt("default_campaign")).put("widgetSettings", brand.getJSONArray("widgetSettings")).put("tracking_ios", tracking);
    }

    /** A click on a referral link: from the app with isClickUnique, or from a browser without it. */
    private JSONObject oneLink(String[] parts, Map<String, String> p, String address) throws Exception {
        JSONObject u = null;
        for (JSONObject candidate : users)
            if (parts.length > 4 && String.valueOf(candidate.getInt("userID")).equals(parts[4]) && String.valueOf(candidate.getInt("campaignID")).equals(parts[3]))
                u = candidate;
        if (u == null) return new JSONObject().put("status", "0").put("message", "Link not found");
        boolean fromApp = p.containsKey("isClickUnique");
        JSONObject click = new JSONObject().put("campaignID", u.getInt("campaignID")).put("userID", u.getInt("userID")).put("address", address);
        if (fromApp) click.put("device", "app-link");
        clicks.add(click);
        if (!fromApp || "1".equals(p.get("isClickUnique"))) u.put("totalClicks", u.getInt("totalClicks") + 1);
        JSONObject data = new JSONObject().put("ir_ref", referrer(u)).put("ir_code", u.getString("referral_code"));
        for (Map.Entry<String, String> e : parse(p.get("query_params")).entrySet()) data.put(e.getKey(), e.getValue());
        return new JSONObject().put("status", "1").put("data", data);
    }

    /** A request that names nobody gets the campaign alone, without user_data: the app then shows its login form. */
    private JSONObject user(JSONObject brand, Map<String, String> p, JSONObject out) throws Exception {
        int campaignID = p.containsKey("campaign_id") ? toInt(p.get("campaign_id")) : brand.optInt("default_campaign");
        if (campaignID == 0) return out.put("message", "Parameter missing");
        JSONObject campaign = campaign(brand, campaignID);
        if (campaign == null) return out.put("message", "Campaign id is invalid");
        if (!campaign.getBoolean("active")) return out.put("message", "Campaign id is inactive");
        int loginType = campaign.getInt("login_type");
        String key = loginType == 2 ? "mobile" : "email";
        String wanted = p.getOrDefault("referrer_" + key, "");
        JSONObject u = null;
        for (JSONObject candidate : users)
            if (!wanted.isEmpty() && candidate.getInt("campaignID") == campaignID && candidate.getString(key).equalsIgnoreCase(wanted))
                u = candidate;
        if (u == null && !wanted.isEmpty())
            u = register(brand.getInt("bid"), campaignID, p.getOrDefault("referrer_name", ""), p.getOrDefault("referrer_email", ""), p.getOrDefault("referrer_mobile", ""));
        JSONObject data = new JSONObject().put("campaignID", String.valueOf(campaignID)).put("login_type", loginType)
                .put("tracking_period", campaign.getString("tracking_period"));
        for (String k : new String[]{"shareBtns", "fb_share_image", "tnc", "howItWorks", "home_form_type", "sharing_description",
                "login_form_type", "login_description", "loginOptions", "share_custom", "actionbar_enabled", "btnWidgetText", "btnWidgetBgColor"})
            data.put(k, campaign.get(k));
        if (campaign.has("templateID")) data.put("templateID", campaign.get("templateID"));
        String text = fill(campaign.getString("share_text"), u);
        data.put("twitter_share_text", text).put("whatsapp_share_text", text)
                .put("inviteMail", fill(campaign.getString("inviteMail"), u)).put("inviteMailSubj", fill(campaign.getString("inviteMailSubj"), u));
        out.put("campaign_data", data);
        if (u != null) {
            JSONObject userData = new JSONObject();
            int rank = 1;
            for (JSONObject other : users)
                if (other.getInt("campaignID") == campaignID && other.getInt("totalConverts") > u.getInt("totalConverts")) rank++;
            userData.put("userID", u.getInt("userID")).put("fname", u.getString("fname")).put("email", u.getString("email"))
                    .put("mobile", u.getString("mobile")).put("referral_code", u.getString("referral_code")).put("referrer_rank", rank)
                    .put("referral_link", link(u)).put("unique_code", u.getString("unique_code"))
                    .put("stats", new JSONObject().put("totalInvites", u.getInt("totalInvites")).put("totalClicks", u.getInt("totalClicks"))
                            .put("totalConverts", u.getInt("totalConverts")))
                    .put("referral_stats", stats(u));
            out.put("user_data", userData);
        }
        return out;
    }

    private JSONObject track(int bid, Map<String, String> p) throws Exception {
        JSONObject referrer = byReferrer(p.get("referrer"));
        for (JSONObject u : users)
            if (referrer == null && u.getInt("bid") == bid && (u.getString("referral_code").equals(p.get("referCode")) || u.getString("unique_code").equals(p.get("unique_code"))))
                referrer = u;
        JSONObject result = new JSONObject().put("conversion", "fail");
        String event = p.getOrDefault("event", "");
        if (referrer == null) return result.put("message", "Referrer not found");
        if (event.equals("install") ? !installs.add(p.getOrDefault("android_id", "")) : !orders.add(p.getOrDefault("orderID", "")) || p.getOrDefault("orderID", "").isEmpty())
            return result.put("message", event.equals("install") ? "Install already tracked for this device" : "Order already tracked or missing");
        referrer.put("totalConverts", referrer.getInt("totalConverts") + 1);
        return result.put("conversion", "success").put("message", event + " credited to " + referrer.getString("fname")).put("referrer", referrer(referrer));
    }

    private JSONObject register(int bid, int campaignID, String name, String email, String mobile) throws Exception {
        int id = 5001 + users.size();
        String prefix = name.replaceAll("[^A-Za-z]", "").toUpperCase();
        JSONObject u = new JSONObject().put("bid", bid).put("userID", id).put("campaignID", campaignID).put("fname", name).put("email", email)
                .put("mobile", mobile).put("referral_code", prefix.substring(0, Math.min(4, prefix.length())) + id)
                .put("unique_code", "U" + Integer.toHexString(id * 7919)).put("totalInvites", 0).put("totalClicks", 0).put("totalConverts", 0);
        users.add(u);
        return u;
    }

    private JSONObject brand(String bid, String bidE) throws Exception {
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.getJSONObject(i);
            if (String.valueOf(b.getInt("bid")).equals(bid) && b.getString("bid_e").equals(bidE)) return b;
        }
        return null;
    }

    private static JSONObject campaign(JSONObject brand, int campaignID) throws Exception {
        JSONArray campaigns = brand.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++)
            if (campaigns.getJSONObject(i).getInt("campaignID") == campaignID) return campaigns.getJSONObject(i);
        return null;
    }

    private JSONObject user(int bid, int userID, int campaignID) throws Exception {
        for (JSONObject u : users)
            if (u.getInt("bid") == bid && u.getInt("userID") == userID && u.getInt("campaignID") == campaignID) return u;
        return null;
    }

    /** A referrer is "bid-campaignID-userID", possibly with more parts after it. */
    private JSONObject byReferrer(String referrer) throws Exception {
        String[] parts = referrer == null ? new String[0] : referrer.split("-");
        return parts.length < 3 ? null : user(toInt(parts[0]), toInt(parts[2]), toInt(parts[1]));
    }

    private static String referrer(JSONObject u) throws Exception {
        return u.getInt("bid") + "-" + u.getInt("campaignID") + "-" + u.getInt("userID");
    }

    private static String link(JSONObject u) throws Exception {
        return "https://www.ref-r.com/c/o/" + u.getInt("campaignID") + "/" + u.getInt("userID");
    }

    private static String fill(String text, JSONObject u) throws Exception {
        return text.replace("{link}", u == null ? "" : link(u)).replace("{code}", u == null ? "" : u.getString("referral_code"))
                .replace("{name}", u == null ? "" : u.getString("fname"));
    }

    private static String stats(JSONObject u) throws Exception {
        return "<p>Invites: " + u.getInt("totalInvites") + "<br>Clicks: " + u.getInt("totalClicks") + "<br>Conversions: " + u.getInt("totalConverts") + "</p>";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The user registered or seeded under this email in a campaign, for tests and the example to read the counts. */
    public synchronized JSONObject user(String email, int campaignID) {
        for (JSONObject u : users)
            if (u.optString("email").equalsIgnoreCase(email) && u.optInt("campaignID") == campaignID) return u;
        return null;
    }

    public synchronized List<JSONObject> leads() {
        return new ArrayList<>(leads);
    }
}
