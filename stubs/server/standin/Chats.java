package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat bookkeeping beside Prosody: who chats with whom about which ad, the messages (each sent
 * message is reported through send_notification, which also records the push Firebase would
 * deliver), unread counts, last activity and online state, deals and offers, deleted chats and
 * chat pictures. Users are named by their chat key (email with '@' -> '_', '.' -> '-').
 */
final class Chats {

    /** Online means the last update_last_activity said so less than this long ago. */
    private static final long ONLINE_MILLIS = 5 * 60 * 1000;

    /** How far before the time check_for_chat_update sends a change still counts as new. */
    private static final long UPDATE_WINDOW_MICROS = 5_000_000;

    private Chats() {
    }

    private static Store s() {
        return StandIn.store;
    }

    static void register(Map<String, StandIn.H> routes) {
        routes.put("update_last_activity.php", r -> {
            String me = s().keyOf(r.get("u_name"));
            String peer = s().keyOf(r.get("peer"));
            if (me.isEmpty()) {
                return Json.obj("error", true, "status", "u_name missing");
            }
            Store.Presence p = s().presence.computeIfAbsent(me, k -> new Store.Presence());
            p.online = r.get("IsOnline").equalsIgnoreCase("true");
            p.time = System.currentTimeMillis();
            p.adId = r.get("AdId");
            p.peer = peer;
            Store.User u = s().userByKey(me);
            if (u != null) {
                u.lastActive = p.time;
            }
            if (!peer.isEmpty() && !peer.equals(me) && s().ad(p.adId) != null) {
                s().conv(p.adId, me, peer, true);
            }
            return Json.obj("error", false, "status", p.online ? "online" : "offline");
        });
        routes.put("fetch_online_status.php", r -> {
            String peer = s().keyOf(r.get("peer"));
            Store.Presence p = s().presence.get(peer);
            return Json.obj("data", List.of(Json.obj("u_name", peer, "isonline", online(peer) ? "online" : "offline",
                    "last_activity", p == null ? "" : Store.format(p.time, "yyyy-MM-dd HH:mm:ss"))));
        });
        routes.put("ejabberd_retrieve_chat_history_v32.php", r -> messages(r, false));
        routes.put("ejabberd_retrieve_chat_notification_v32.php", r -> messages(r, true));
        routes.put("ejabberd_user_rooster_v35.php", r -> {
            String me = s().keyOf(r.get("u_name"));
            String type = r.get("type");
            List<Store.Conv> mine = new ArrayList<>();
            for (Store.Conv c : s().convs.values()) {
                if (Store.visibleTo(c, me) && (type.isEmpty() || type.equals("all") || type.equals(role(c, me)))) {
                    mine.add(c);
                }
            }
            mine.sort((x, y) -> Long.compare(Store.lastTime(y), Store.lastTime(x)));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Conv c : mine) {
                rows.add(row(c, me));
            }
            return Json.obj("data", rows);
        });
        routes.put("chat_details.php", r -> {
            String me = s().keyOf(r.get("user_one"));
            String peer = s().keyOf(r.get("user_two"));
            Store.Conv c = s().conv(r.get("ad_id"), me, peer, false);
            if (c == null) {
                c = new Store.Conv();
                c.adId = r.get("ad_id");
                c.a = me;
                c.b = peer;
            }
            return row(c, me);
        });
        routes.put("delete_perticular_chat.php", r -> {
            String me = s().keyOf(r.get("sender"));
            Store.Conv c = s().conv(r.get("ad_id"), me, s().keyOf(r.get("peer")), false);
            if (c == null || !Store.visibleTo(c, me)) {
                return Json.obj("error", true, "status", "No such chat");
            }
            c.deletedAt.put(me, Store.micros());
            return Json.obj("error", false, "status", "Chat deleted");
        });
        routes.put("check_for_chat_update.php", r -> {
            String me = s().keyOf(r.get("u_name"));
            // the app's current time (seconds); each of its chat tabs asks every second or two, so what
            // came in the few seconds before it is new to that tab
            long since = (long) (Store.num(r.get("timestamp"), 0) * 1_000_000) - UPDATE_WINDOW_MICROS;
            List<Map<String, Object>> data = new ArrayList<>();
            for (Store.Conv c : s().convs.values()) {
                if (Store.visibleTo(c, me) && Store.lastTime(c) > since) {
                    data.add(Json.obj("ad_id", c.adId, "peer", Store.peerIn(c, me), "status", "update"));
                }
            }
            return Json.obj("data", data);
        });
        routes.put("response_ad_ids.php", r -> {
            String me = s().keyOf(r.get("u_name"));
            Set<String> ids = new LinkedHashSet<>();
            for (Store.Conv c : s().convs.values()) {
                if (Store.visibleTo(c, me)) {
                    ids.add(c.adId);
                }
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (String id : ids) {
                data.add(Json.obj("ad_id", id));
            }
            return Json.obj("data", data);
        });
        routes.put("send_notification_v35.php", r -> {
            String from = s().keyOf(r.get("user1"));
            String toEmail = r.get("user_email");
            String adId = r.get("AdId");
            if (from.isEmpty() || toEmail.isEmpty() || adId.isEmpty()) {
                return Json.obj("error", true, "message", "AdId, user_email and user1 are required");
            }
            s().userOrCreate(toEmail);
            send(from, Store.key(toEmail), adId, unescapeJava(r.get("message")), r.get("UserDisplayName"),
                    r.get("user_Image"), r.get("AdImage"));
            return Json.obj("error", false, "message", "Notification sent");
        });
        // One "Is it still available?" per chosen deal: receivers, ad ids and pictures as comma lists.
        routes.put("chat_deal_offers_v33.php", r -> {
            String from = s().keyOf(r.get("sender"));
            String[] to = r.get("receiver").split(",");
            String[] ids = r.get("id").split(",");
            String[] pics = r.get("ad_img").split(",");
            Store.User me = s().userByKey(from);
            int sent = 0;
            for (int i = 0; i < Math.min(to.length, ids.length); i++) {
                String peer = s().keyOf(to[i]);
                if (!peer.isEmpty() && s().ad(ids[i]) != null) {
                    send(from, peer, ids[i].trim(), r.get("message"), me == null ? from : me.name,
                            me == null ? "" : me.image, i < pics.length ? pics[i] : "");
                    s().record("offers", Json.obj("sender", from, "receiver", peer, "ad_id", ids[i].trim(),
                            "message", r.get("message")));
                    sent++;
                }
            }
            return Json.obj("error", sent == 0, "status", sent + " offers sent");
        });
        routes.put("chat_deals.php", r -> {
            Store.Ad ad = s().ad(r.get("ad_id"));
            List<Map<String, Object>> docs = new ArrayList<>();
            if (ad != null) {
                double[] p = r.get("latitude").isEmpty() ? new double[]{ad.lat, ad.lng} : Listings.from(r);
                for (Store.Ad a : Listings.related(ad, p, "")) {
                    docs.add(Ads.doc(a, null, p));
                }
            }
            return Listings.hads(docs, docs.size(), docs.isEmpty() ? "No result found" : "");
        });
        routes.put("get_ad_email.php", r -> {
            Store.Ad ad = s().ad(r.get("ad_id"));
            List<Map<String, Object>> docs = ad == null ? List.of() : List.of(Ads.doc(ad, null, null));
            return Listings.hads(docs, docs.size(), docs.isEmpty() ? "No result found" : "");
        });
        routes.put("ejabberd_uplaod_img.php", r -> {
            Req.Upload up = r.file("image");
            if (up == null || up.bytes.length == 0) {
                return Json.obj("error", true, "message", "No image sent", "all_image_name", "");
            }
            return Json.obj("error", false, "message", "Image uploaded", "all_image_name", s().saveImage("chat", up));
        });
    }

    /** Records a message and the push for its receiver. */
    private static void send(String from, String to, String adId, String body, String senderName, String senderImage,
                             String adImage) {
        Store.Conv c = s().conv(adId, from, to, true);
        s().addMessage(c, from, body);
        Store.Ad ad = s().ads.get(adId);
        String toEmail = s().emailOfKey(to);
        String payload = String.join("^", "Chat", enc(adId), enc(adImage), enc(s().emailOfKey(from)), enc(senderImage),
                enc(senderName), enc(from), enc(body), role(c, to), enc(ad == null ? "" : ad.title),
                enc(ad == null ? "0" : ad.price), enc(ad == null ? "" : ad.currency));
        push(toEmail, payload);
    }

    /** Records the push Firebase would deliver: data {"message": payload} to the user's token. */
    static void push(String email, String payload) {
        Store.User u = s().user(email);
        s().record("pushes", Json.obj("to", email, "token", u == null ? "" : u.regId,
                "data", Json.obj("message", payload)));
    }

    private static String enc(String s) {
        return Listings.enc(s);
    }

    /** "seller" for the ad's owner, "buyer" for the other side. */
    private static String role(Store.Conv c, String me) {
        Store.Ad ad = s().ads.get(c.adId);
        return ad != null && Store.key(ad.email).equals(me) ? "seller" : "buyer";
    }

    static boolean online(String key) {
        Store.Presence p = s().presence.get(key);
        return p != null && p.online && System.currentTimeMillis() - p.time < ONLINE_MILLIS;
    }

    static int chatCount(Store.Ad a) {
        int n = 0;
        for (Store.Conv c : s().convs.values()) {
            n += c.adId.equals(a.id) && !c.msgs.isEmpty() ? 1 : 0;
        }
        return n;
    }

    /** One roster row (BusinessNews) of a chat, seen by me. */
    private static Map<String, Object> row(Store.Conv c, String me) {
        String peer = Store.peerIn(c, me);
        Store.User u = s().userByKey(peer);
        Store.Ad ad = s().ads.get(c.adId);
        int unread = Store.unread(c, me);
        return Json.obj("nick", u == null || u.name.isEmpty() ? peer : u.name, "ad_id", c.adId,
                "image_name", ad == null || ad.images.isEmpty() ? "null" : ad.images.get(0),
                "AdTitle", ad == null ? "Default" : ad.title, "AdPrice", ad == null ? "0" : ad.price,
                "AdCurrency", ad == null ? "INR" : ad.currency, "count", String.valueOf(unread),
                "u_image", u == null || u.image.isEmpty() ? "null" : u.image,
                "isonline", online(peer) ? "online" : "offline", "status", unread > 0 ? "unread" : "read",
                "lastChat", Store.format(Store.lastTime(c) / 1000, "d MMM yyyy HH:mm"),
                "R_email", u == null ? "" : u.email, "type", role(c, me));
    }

    /** The chat's messages (or only the unread ones) as ChatMessage, then all marked read. */
    private static Object messages(Req r, boolean unreadOnly) {
        String me = s().keyOf(r.get("u_name"));
        String peer = s().keyOf(r.get("peer"));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.Conv c : s().convs.values()) {
            boolean same = (c.a.equals(me) && c.b.equals(peer)) || (c.b.equals(me) && c.a.equals(peer));
            if (!same || !Store.visibleTo(c, me) || (!r.get("adid").isEmpty() && !c.adId.equals(r.get("adid")))) {
                continue;
            }
            long read = c.readUpTo.getOrDefault(me, 0L);
            long deleted = c.deletedAt.getOrDefault(me, 0L);
            for (Store.Msg m : c.msgs) {
                if (m.micros > deleted && (!unreadOnly || (m.to.equals(me) && m.micros > read))) {
                    long ms = m.micros / 1000;
                    data.add(Json.obj("sender", m.from, "senderName", m.from, "isMine", m.from.equals(me),
                            "body", m.body, "Time", Store.format(ms, "HH:mm"), "msgid", m.msgid,
                            "Date", Store.format(ms, "d MMM yyyy"), "receiver", m.to,
                            "msg_timestamp", String.valueOf(m.micros), "msg_datetime", Store.format(ms, " HH:mm")));
                }
            }
            if (!c.msgs.isEmpty()) {
                c.readUpTo.put(me, Store.lastTime(c));
            }
        }
        data.sort((x, y) -> Long.compare(Long.parseLong((String) x.get("msg_timestamp")),
                Long.parseLong((String) y.get("msg_timestamp"))));
        return Json.obj("data", data);
    }

    /** Undoes StringEscapeUtils.escapeJava: \n \t \r \b \f \" \' \\ \/ and \\uXXXX. */
    static String unescapeJava(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                out.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    if (i + 4 < s.length() && s.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
                        out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else {
                        out.append('u');
                    }
                    break;
                default: out.append(n);
            }
        }
        return out.toString();
    }
}
