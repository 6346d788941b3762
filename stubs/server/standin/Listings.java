package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Ad lists near a place: by category (flat, or grouped by category), popular, by hashtag, by
 * keyword, and the lists behind an ad's detail page. Paged 20 at a time.
 */
final class Listings {

    static final int PAGE = 20;

    private Listings() {
    }

    private static Store s() {
        return StandIn.store;
    }

    /** The place the request names: latitude/longitude (absent or "Unknown" -> 0,0). */
    static double[] from(Req r) {
        return new double[]{Store.num(r.get("latitude"), 0), Store.num(r.get("longitude"), 0)};
    }

    /** Nearest first by whole kilometres; at the same distance the latest posted or pushed first. */
    static Comparator<Store.Ad> nearest(double[] p) {
        return Comparator.<Store.Ad>comparingLong(a -> (long) Store.distanceKm(p[0], p[1], a.lat, a.lng))
                .thenComparing(a -> -a.rank);
    }

    /** The ads others see: described (a title given) and of an active owner. */
    static List<Store.Ad> listed() {
        List<Store.Ad> out = new ArrayList<>();
        for (Store.Ad a : s().liveAds()) {
            Store.User owner = s().user(a.email);
            if (!a.title.isEmpty() && (owner == null || owner.status.equals("active"))) {
                out.add(a);
            }
        }
        return out;
    }

    static void register(Map<String, StandIn.H> routes) {
        routes.put("home_listing_cat.php", r -> {
            double[] p = from(r);
            String cat = r.get("ad_category");
            if (cat.equals("all")) {
                return grouped(p, r.get("email"));
            }
            String word = r.any("keyword", "search").toLowerCase(Locale.ROOT);
            return page(r, p, a -> (cat.isEmpty() || a.category.equals(cat))
                    && (word.isEmpty() || (a.title + " " + a.desc).toLowerCase(Locale.ROOT).contains(word)), nearest(p));
        });
        routes.put("home_listing_popular.php", r -> {
            double[] p = from(r);
            String email = r.get("email");
            Comparator<Store.Ad> order = r.get("adview").equals("1")
                    ? Comparator.<Store.Ad>comparingInt(a -> -a.views)
                    : Comparator.<Store.Ad>comparingInt(a -> -(3 * a.favourites.size() + 2 * a.calls + a.views + Chats.chatCount(a)));
            return page(r, p, a -> !a.sold && !a.email.equalsIgnoreCase(email), order.thenComparing(nearest(p)));
        });
        routes.put("nearme_hashtag_listing.php", r -> {
            String tag = r.get("hashtag").replace("#", "").toLowerCase(Locale.ROOT);
            double[] p = from(r);
            return page(r, p, a -> Store.hashtags(a).contains(tag), nearest(p));
        });
        // A keyword search is recorded as a buy lead; a later ad that matches it alerts the
        // searcher. With check=chk it answers status "1" once the user has left a lead.
        routes.put("buylead.php", r -> {
            String email = r.get("email");
            String word = r.get("keyword");
            if (!word.isEmpty()) {
                s().record("leads", Json.obj("email", email, "keyword", word,
                        "latitude", r.get("latitude"), "longitude", r.get("longitude")));
                int found = 0;
                for (Store.Ad a : listed()) {
                    found += matches(a, word) ? 1 : 0;
                }
                return Json.obj("error", false, "status", "1", "message", found + " ads match " + word);
            }
            boolean any = false;
            for (Map<String, Object> lead : s().recorded("leads")) {
                any |= email.equalsIgnoreCase((String) lead.get("email"));
            }
            return Json.obj("error", false, "status", any ? "1" : "0");
        });
        // The detail pager: the ad first, then related ads (same category) nearest the place.
        routes.put("nearme_detail_ads_list.php", Listings::withRelated);
        routes.put("adlisting_detail_ads_list.php", Listings::withRelated);
    }

    private static Object withRelated(Req r) {
        Store.Ad ad = s().ad(r.get("ad_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (ad == null) {
            return out;
        }
        double[] p = r.get("latitude").isEmpty() ? new double[]{ad.lat, ad.lng} : from(r);
        String viewer = r.get("email");
        out.add(Ads.doc(ad, viewer, p));
        for (Store.Ad a : related(ad, p, r.get("country"))) {
            out.add(Ads.doc(a, viewer, p));
        }
        return out;
    }

    /** Unsold ads of the ad's category but not the ad, in the country if one is named, nearest first. */
    static List<Store.Ad> related(Store.Ad ad, double[] p, String country) {
        List<Store.Ad> out = new ArrayList<>();
        for (Store.Ad a : listed()) {
            if (a != ad && !a.sold && a.category.equals(ad.category)
                    && (country.isEmpty() || a.country.isEmpty() || a.country.equalsIgnoreCase(country))) {
                out.add(a);
            }
        }
        out.sort(nearest(p));
        return out.subList(0, Math.min(out.size(), PAGE));
    }

    private static Map<String, Object> page(Req r, double[] p, Predicate<Store.Ad> filter, Comparator<Store.Ad> order) {
        List<Store.Ad> all = new ArrayList<>();
        for (Store.Ad a : listed()) {
            if (filter.test(a)) {
                all.add(a);
            }
        }
        all.sort(order);
        int page = Math.max(1, (int) Store.num(r.get("page"), 1));
        List<Map<String, Object>> docs = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            docs.add(Ads.doc(all.get(i), r.get("email"), p));
        }
        return hads(docs, all.size(), all.isEmpty() ? "No result found" : "");
    }

    /** ad_category=all: one group per category that has ads, each with its nearest first page. */
    private static Map<String, Object> grouped(double[] p, String viewer) {
        Map<Integer, List<Store.Ad>> byCat = new TreeMap<>();
        for (Store.Ad a : listed()) {
            if (!a.category.isEmpty()) {
                byCat.computeIfAbsent((int) Store.num(a.category, 0), k -> new ArrayList<>()).add(a);
            }
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        int total = 0;
        for (Map.Entry<Integer, List<Store.Ad>> e : byCat.entrySet()) {
            List<Store.Ad> ads = e.getValue();
            ads.sort(nearest(p));
            List<Map<String, Object>> docs = new ArrayList<>();
            for (Store.Ad a : ads.subList(0, Math.min(ads.size(), PAGE))) {
                docs.add(Ads.doc(a, viewer, p));
            }
            total += ads.size();
            groups.add(Json.obj("groupValue", String.valueOf(e.getKey()),
                    "doclist", Json.obj("numFound", String.valueOf(ads.size()), "docs", docs)));
        }
        return Json.obj("error", false, "status", groups.isEmpty() ? "No result found" : "",
                "grouped", Json.obj("ad_category", Json.obj("matches", String.valueOf(total), "groups", groups)));
    }

    /** The list reply (Hads): {error, status, response: {numFound, docs}}. */
    static Map<String, Object> hads(List<Map<String, Object>> docs, int numFound, String status) {
        return Json.obj("error", false, "status", status,
                "response", Json.obj("numFound", String.valueOf(numFound), "docs", docs));
    }

    private static boolean matches(Store.Ad a, String keyword) {
        String text = (a.title + " " + a.desc).toLowerCase(Locale.ROOT);
        for (String w : keyword.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!w.isEmpty() && !text.contains(w)) {
                return false;
            }
        }
        return !keyword.isBlank();
    }

    /** A newly described ad alerts (push "alert^name^adId^lat^long^") those whose lead it matches. */
    static void alertLeads(Store.Ad a) {
        Store.User owner = s().userOrCreate(a.email);
        for (Map<String, Object> lead : new ArrayList<>(s().recorded("leads"))) {
            String email = (String) lead.get("email");
            if (!a.email.equalsIgnoreCase(email) && matches(a, (String) lead.get("keyword")) && a.alerted.add(email)) {
                String payload = "alert^" + enc(owner.name) + "^" + a.id + "^" + a.lat + "^" + a.lng + "^";
                Chats.push(email, payload);
            }
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
