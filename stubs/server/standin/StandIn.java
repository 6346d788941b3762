package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in for every web service the app calls: one handler for all hosts and paths on
 * 127.0.0.1, HTTPS on one port and HTTP on another. A request is routed by the last part of its
 * path (".../block_user_v39.php" -> "block_user_v39.php"; other names keep their folder:
 * "directions/json", "cell/get"). Pictures are served from any path under images/ or
 * ejabberd_img/; /standin/... are the test's own paths.
 *
 * Usage: java standin.StandIn KEYSTORE.p12 PASSWORD [HTTPS_PORT [HTTP_PORT]]
 * System properties: standin.xmppDomain (listing-site.example), standin.xmppPassword (the chat
 * password every account gets), standin.prosodyctl (the command that registers a chat account,
 * followed by: user domain password).
 */
public final class StandIn {

    /** What a handler computes: JSON (maps, lists), plain text, or a full Reply. */
    interface H {
        Object run(Req r) throws Exception;
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final String XMPP_DOMAIN = System.getProperty("standin.xmppDomain", "listing-site.example");
    /** Every spelling of the chat domain found in the app; a JID on any of them names the same user. */
    static final Set<String> XMPP_DOMAINS = new HashSet<>(Arrays.asList(XMPP_DOMAIN,
            "listing-site.example", "shop.example", "localdeals.example", "chat-host.example"));

    static Store store = new Store();
    private static final Map<String, H> ROUTES = new HashMap<>();
    private static final Map<String, byte[]> SCALED = new HashMap<>();
    private static final Set<String> XMPP_ACCOUNTS = new HashSet<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        int httpPort = args.length > 3 ? Integer.parseInt(args[3]) : 80;

        Accounts.register(ROUTES);
        Ads.register(ROUTES);
        Listings.register(ROUTES);
        Chats.register(ROUTES);
        Outside.register(ROUTES);
        registerAdmin();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            ks.load(in, args[1].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[1].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StandIn::handle);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
        }
        System.out.println("stand-in server on 127.0.0.1:" + httpsPort + " (https) and :" + httpPort + " (http)");
    }

    private static void handle(HttpExchange ex) {
        Reply reply;
        try {
            Req r = new Req(ex);
            String name = routeName(r.path);
            boolean picture = r.path.contains("/images/") || r.path.contains("/ejabberd_img/");
            H h = picture ? StandIn::image : ROUTES.get(name);
            if (h == null) {
                System.err.println("no such path: " + r.method + " " + r.path);
                reply = text(404, "No such path: " + r.path);
            } else {
                Object out;
                // Each server runs eight threads, but this lock makes every handler, pictures
                // included, run one at a time. So Store and the maps here are never touched
                // concurrently, and a slow picture scale delays every other request.
                synchronized (StandIn.class) {
                    if (!picture && !name.startsWith("standin/")) {
                        logRequest(name, r);
                    }
                    out = h.run(r);
                }
                reply = out instanceof Reply ? (Reply) out
                        : out instanceof String ? text(200, (String) out)
                        : new Reply(200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "Server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            // HttpExchange treats a length of -1 as no body and 0 as a chunked body of any length,
            // so an empty reply must be sent as -1.
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } catch (Exception e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** The last path part; a name without ".php" keeps its folder ("directions/json"). */
    static String routeName(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) {
                parts.add(p);
            }
        }
        if (parts.isEmpty()) {
            return "";
        }
        String last = parts.get(parts.size() - 1);
        // A first part of standin keeps its folder even for a .php name. "/standin/user" gives
        // "standin/user", "/a/b/list.php" gives "list.php", "/maps/api/directions/json" gives
        // "directions/json", and a one-part "/x" gives "x".
        if (parts.size() > 1 && (parts.get(0).equals("standin") || !last.endsWith(".php"))) {
            return parts.get(parts.size() - 2) + "/" + last;
        }
        return last;
    }

    static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void logRequest(String name, Req r) {
        Map<String, Object> entry = Json.obj("path", name, "method", r.method);
        entry.put("params", new HashMap<>(r.params));
        List<String> files = new ArrayList<>();
        for (Map.Entry<String, Req.Upload> f : r.files.entrySet()) {
            files.add(f.getKey() + "=" + f.getValue().fileName + " (" + f.getValue().bytes.length + " bytes)");
        }
        entry.put("files", files);
        store.record("requests", entry);
    }

    // ---------------------------------------------------------------- pictures

    private static final Pattern VARIANT = Pattern.compile("(.+)_(th|m|large)\\.([A-Za-z0-9]+)");

    /** A stored picture by name, or its _th, _m or _large copy scaled from the stored one. */
    private static Object image(Req r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        byte[] bytes = store.images.get(name);
        Matcher m = VARIANT.matcher(name);
        if (bytes == null && m.matches()) {
            String original = m.group(1) + "." + m.group(3);
            byte[] source = store.images.get(original);
            if (source != null) {
                bytes = SCALED.get(name);
                if (bytes == null) {
                    // The copy fits its longer side in 200, 600 or 1200 pixels and is never
                    // enlarged. A 400x300 original gives a 200x150 _th and a 400x300 _m, each
                    // cached in SCALED until a reset.
                    int side = m.group(2).equals("th") ? 200 : m.group(2).equals("m") ? 600 : 1200;
                    bytes = scale(source, side, m.group(3));
                    SCALED.put(name, bytes);
                }
            }
        }
        if (bytes == null) {
            return text(404, "No such picture: " + name);
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return new Reply(200, ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg", bytes);
    }

    private static byte[] scale(byte[] source, int side, String ext) {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(source));
            if (in == null) {
                // ImageIO.read returns null when no installed reader knows the format. The stored
                // bytes are then served unscaled under the variant's name.
                return source;
            }
            double f = Math.min(1.0, (double) side / Math.max(in.getWidth(), in.getHeight()));
            int w = Math.max(1, (int) Math.round(in.getWidth() * f));
            int h = Math.max(1, (int) Math.round(in.getHeight() * f));
            boolean png = ext.equalsIgnoreCase("png");
            BufferedImage out = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(in, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(out, png ? "png" : "jpeg", bos);
            return bos.toByteArray();
        } catch (Exception e) {
            return source;
        }
    }

    // ---------------------------------------------------------------- chat accounts

    /** Registers key@domain on Prosody with the app's chat password, once per key. */
    static void xmppAccount(String key) {
        String command = System.getProperty("standin.prosodyctl", "");
        if (command.isEmpty() || key.isEmpty() || XMPP_ACCOUNTS.contains(key)) {
            return;
        }
        List<String> cmd = new ArrayList<>(Arrays.asList(command.trim().split("\\s+")));
        cmd.addAll(Arrays.asList("register", key, XMPP_DOMAIN, System.getProperty("standin.xmppPassword", "")));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Only a zero exit marks the key as registered, so a failed registration is tried
            // again on the next call for that key.
            if (p.waitFor() == 0) {
                XMPP_ACCOUNTS.add(key);
            } else {
                System.err.println("chat account " + key + " not registered: " + out);
            }
        } catch (Exception e) {
            System.err.println("chat account " + key + " not registered: " + e);
        }
    }

    // ---------------------------------------------------------------- the test's own paths

    private static void registerAdmin() {
        // Sets a user's state: /standin/user?email=..&state=active|blocked|deactivated
        ROUTES.put("standin/user", r -> {
            Store.User u = store.userOrCreate(r.get("email"));
            if (u == null) {
                return Json.obj("error", true, "message", "email missing");
            }
            if (!r.get("state").isEmpty()) {
                u.status = r.get("state");
            }
            return Json.obj("error", false, "email", u.email, "state", u.status, "user_id", u.id);
        });
        // What the server recorded: /standin/records?list=pushes|requests|feedback|locations|
        // reports|responses|leads|offers[&field=value...] keeps the entries whose fields match.
        ROUTES.put("standin/records", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> e : store.recorded(r.get("list"))) {
                boolean match = true;
                for (Map.Entry<String, String> f : r.params.entrySet()) {
                    Object v = e.get(f.getKey());
                    if (!f.getKey().equals("list") && (v == null || !String.valueOf(v).equalsIgnoreCase(f.getValue()))) {
                        match = false;
                    }
                }
                if (match) {
                    out.add(e);
                }
            }
            return out;
        });
        // The app version mandatory_update compares with: /standin/app_version?latest=N&minimum=M
        ROUTES.put("standin/app_version", r -> {
            store.latestVersion = (int) Store.num(r.get("latest"), store.latestVersion);
            store.minimumVersion = (int) Store.num(r.get("minimum"), store.minimumVersion);
            return Json.obj("latest", store.latestVersion, "minimum", store.minimumVersion);
        });
        // Makes an ad a partner feed's ad: /standin/feed?ad_id=..&url=..
        ROUTES.put("standin/feed", r -> {
            Store.Ad a = store.ad(r.get("ad_id"));
            if (a == null) {
                return Json.obj("error", true, "message", "No such ad");
            }
            a.feedUrl = r.get("url");
            return Json.obj("error", false, "ad_id", a.id, "feed_url", a.feedUrl);
        });
        ROUTES.put("standin/reset", r -> {
            // This replaces the whole Store and the scaled-picture cache. XMPP_ACCOUNTS is kept,
            // so a key registered before a reset is not registered again.
            store = new Store();
            SCALED.clear();
            return Json.obj("error", false, "message", "reset");
        });
    }
}
