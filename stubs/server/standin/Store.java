package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Everything the stand-in server knows, in memory. Handlers run one at a time on it. */
final class Store {

    /** Category names by id, as the posting screens number them (index 0 unused). */
    static final String[] CATEGORIES = {"", "Cars & Trucks", "Electronics & Computers", "Clothing & Shoes",
            "Furniture & Home Decor", "Kitchen Appliances", "Mobile Phones & Tablets", "Property & Real Estate",
            "Everything Else", "Art & Antiques", "Auto Accessories", "Baby & Kids", "Bags & Wallets",
            "Books & Magazines", "Games & Toys", "Jewelry & Beauty", "Motorbikes & Bicycles",
            "Musical Instruments", "Pets & Pet Care", "Sporting Gears", "Tools & Machinery"};

    static final class User {
        String id;
        String email;
        String name = "";
        String mobile = "0";
        String ccode = "91";
        String image = "";
        String bio;
        String status = "active";      // active, blocked or deactivated
        String showMobile = "1";       // "0" shows the call button
        String locationStatus = "2";   // "1" shows the address
        String regId = "";
        String appVersion = "";
        long created = System.currentTimeMillis();
        long lastActive = created;
    }

    static final class Ad {
        String id;
        String email;
        String title = "";
        String desc = "";
        String price = "0";
        String currency = "INR";
        String category = "";
        double lat;
        double lng;
        String address1 = "";
        String locality = "";
        String city = "";
        String state = "";
        String pincode = "0";
        String country = "";
        String fullAddress = "";
        /** A partner feed's ad: the page the app opens instead of a chat (see /standin/feed). */
        String feedUrl = "";
        final List<String> images = new ArrayList<>();
        boolean sold;
        boolean deleted;
        int views;
        int calls;
        long rank;
        long posted = System.currentTimeMillis();
        long updated = posted;
        final Map<String, Long> favourites = new LinkedHashMap<>();
        /** Users already alerted (a buy lead of theirs matched this ad). */
        final Set<String> alerted = new LinkedHashSet<>();
    }

    static final class Msg {
        String from;
        String to;
        String body;
        long micros;
        String msgid;
    }

    /** One chat: two users (chat keys) about one ad. */
    static final class Conv {
        String adId;
        String a;
        String b;
        final List<Msg> msgs = new ArrayList<>();
        final Map<String, Long> readUpTo = new LinkedHashMap<>();
        final Map<String, Long> deletedAt = new LinkedHashMap<>();
        long created = micros();
    }

    static final class Presence {
        boolean online;
        long time;
        String adId;
        String peer;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Ad> ads = new LinkedHashMap<>();
    final Map<String, byte[]> images = new LinkedHashMap<>();
    final Map<String, Conv> convs = new LinkedHashMap<>();
    final Map<String, Presence> presence = new LinkedHashMap<>();
    /** Named lists of what was recorded: pushes, feedback, locations, reports, responses, leads, ... */
    final Map<String, List<Map<String, Object>>> records = new LinkedHashMap<>();
    final Map<String, double[]> cells = new LinkedHashMap<>();
    final Map<String, Map<String, String>> missedCalls = new LinkedHashMap<>();
    int latestVersion;
    int minimumVersion;
    private int nextUser = 1;
    private int nextAd = 1;
    private int nextImage = 1;
    private long rankSeq;
    private static long lastMicros;

    // ---------------------------------------------------------------- users

    /** The chat key (XMPP local part) of an email: '@' -> '_', '.' -> '-', lower case. */
    static String key(String email) {
        return email.toLowerCase(Locale.ROOT).replace("@", "_").replace(".", "-");
    }

    /**
     * A chat user as the app names it: a key, a JID "key@domain[/resource]" or an email.
     * Returns the key.
     */
    String keyOf(String who) {
        if (who == null) {
            return "";
        }
        String s = who.trim();
        int slash = s.indexOf('/');
        if (slash >= 0) {
            s = s.substring(0, slash);
        }
        int at = s.indexOf('@');
        if (at < 0) {
            return s.toLowerCase(Locale.ROOT);
        }
        String domain = s.substring(at + 1).toLowerCase(Locale.ROOT);
        if (StandIn.XMPP_DOMAINS.contains(domain)) {
            return s.substring(0, at).toLowerCase(Locale.ROOT);
        }
        return key(s);
    }

    User user(String email) {
        return email == null || email.isEmpty() ? null : users.get(email.toLowerCase(Locale.ROOT));
    }

    User userOrCreate(String email) {
        User u = user(email);
        if (u == null && email != null && !email.isEmpty()) {
            u = new User();
            u.id = String.valueOf(nextUser++);
            u.email = email;
            u.name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
            users.put(email.toLowerCase(Locale.ROOT), u);
        }
        return u;
    }

    User userByKey(String key) {
        for (User u : users.values()) {
            if (key(u.email).equals(key)) {
                return u;
            }
        }
        return null;
    }

    String emailOfKey(String key) {
        User u = userByKey(key);
        return u == null ? "" : u.email;
    }

    /** Profile points: name 10, email 10, bio 15, picture 15, mobile 20, address 15, call button 15. */
    static int points(User u) {
        int p = 10;
        p += u.name.isEmpty() ? 0 : 10;
        p += u.bio == null || u.bio.isEmpty() ? 0 : 15;
        p += u.image.isEmpty() ? 0 : 15;
        p += u.mobile.equals("0") || u.mobile.isEmpty() ? 0 : 20;
        p += u.locationStatus.equals("1") ? 15 : 0;
        p += u.showMobile.equals("0") ? 15 : 0;
        return p;
    }

    // ---------------------------------------------------------------- ads

    Ad newAd(String email) {
        Ad a = new Ad();
        a.id = String.valueOf(nextAd++);
        a.email = email;
        a.rank = ++rankSeq;
        ads.put(a.id, a);
        return a;
    }

    /** An ad that is not deleted, or null. */
    Ad ad(String id) {
        Ad a = id == null ? null : ads.get(id.trim());
        return a == null || a.deleted ? null : a;
    }

    void pushToTop(Ad a) {
        a.rank = ++rankSeq;
        a.updated = System.currentTimeMillis();
    }

    List<Ad> liveAds() {
        List<Ad> list = new ArrayList<>();
        for (Ad a : ads.values()) {
            if (!a.deleted) {
                list.add(a);
            }
        }
        return list;
    }

    /** The 1-based place of the ad among the unsold ads of its category, newest push first. */
    int ranking(Ad ad) {
        int place = 1;
        for (Ad a : ads.values()) {
            if (!a.deleted && !a.sold && a != ad && a.category.equals(ad.category) && a.rank > ad.rank) {
                place++;
            }
        }
        return place;
    }

    static Set<String> hashtags(Ad a) {
        Set<String> tags = new LinkedHashSet<>();
        Matcher m = Pattern.compile("#(\\w+)").matcher(a.title + " " + a.desc);
        while (m.find()) {
            tags.add(m.group(1).toLowerCase(Locale.ROOT));
        }
        return tags;
    }

    /** Stores an uploaded picture under a new name "<prefix><n>.<ext>" and returns the name. */
    String saveImage(String prefix, Req.Upload up) {
        String ext = "jpg";
        if (up.fileName != null && up.fileName.lastIndexOf('.') >= 0) {
            String e = up.fileName.substring(up.fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (e.matches("[a-z0-9]{1,5}")) {
                ext = e;
            }
        }
        String name = prefix + (nextImage++) + "." + ext;
        images.put(name, up.bytes);
        return name;
    }

    // ---------------------------------------------------------------- chats

    Conv conv(String adId, String k1, String k2, boolean create) {
        String id = adId + "|" + (k1.compareTo(k2) < 0 ? k1 + "|" + k2 : k2 + "|" + k1);
        Conv c = convs.get(id);
        if (c == null && create) {
            c = new Conv();
            c.adId = adId;
            c.a = k1;
            c.b = k2;
            convs.put(id, c);
        }
        return c;
    }

    static String peerIn(Conv c, String me) {
        return c.a.equals(me) ? c.b : c.a;
    }

    static long lastTime(Conv c) {
        return c.msgs.isEmpty() ? c.created : c.msgs.get(c.msgs.size() - 1).micros;
    }

    /** False once the user deleted the chat and nothing was written since. */
    static boolean visibleTo(Conv c, String me) {
        Long del = c.deletedAt.get(me);
        return (c.a.equals(me) || c.b.equals(me)) && (del == null || lastTime(c) > del);
    }

    static int unread(Conv c, String me) {
        long read = c.readUpTo.getOrDefault(me, 0L);
        int n = 0;
        for (Msg m : c.msgs) {
            if (m.to.equals(me) && m.micros > read) {
                n++;
            }
        }
        return n;
    }

    Msg addMessage(Conv c, String from, String body) {
        Msg m = new Msg();
        m.from = from;
        m.to = peerIn(c, from);
        m.body = body;
        m.micros = micros();
        m.msgid = (m.micros / 1000 % 1000) + "-" + String.format("%02d", c.msgs.size() % 100);
        c.msgs.add(m);
        c.readUpTo.put(from, m.micros);
        return m;
    }

    // ---------------------------------------------------------------- records and time

    void record(String list, Map<String, Object> entry) {
        entry.put("time", now());
        records.computeIfAbsent(list, k -> new ArrayList<>()).add(entry);
    }

    List<Map<String, Object>> recorded(String list) {
        return records.getOrDefault(list, new ArrayList<>());
    }

    /** Strictly increasing microseconds, the unit of the chat timestamps. */
    static synchronized long micros() {
        long t = System.currentTimeMillis() * 1000;
        lastMicros = Math.max(t, lastMicros + 1);
        return lastMicros;
    }

    static String now() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static double num(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
