package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Ads: posting with pictures and place, editing, sold, delete, views, push to top, favourites. */
final class Ads {

    private Ads() {
    }

    private static Store s() {
        return StandIn.store;
    }

    static void register(Map<String, StandIn.H> routes) {
        routes.put("fileupload_once.php", Ads::post);
        routes.put("upload_image.php", r -> {
            Store.Ad a = s().ad(r.get("ad_id"));
            Req.Upload up = r.file("image");
            if (a == null || up == null || up.bytes.length == 0) {
                return Json.obj("error", "true", "message", a == null ? "No such ad" : "No image sent");
            }
            a.images.add(s().saveImage("ad" + a.id + "_", up));
            return pictures(a, "Image uploaded");
        });
        routes.put("delete_image.php", r -> {
            Store.Ad a = s().ad(r.get("ad_id"));
            String name = r.get("img_del").replaceAll("_(th|m|large)\\.", ".");
            name = name.substring(name.lastIndexOf('/') + 1);
            // The app reads this reply's "error" the other way round: true = deleted, strip rebuilt.
            if (a == null || !a.images.remove(name)) {
                return Json.obj("error", false, "message", "Image not found");
            }
            Map<String, Object> reply = pictures(a, "Image deleted");
            reply.put("error", true);
            return reply;
        });
        routes.put("fileupload_nearme_v62.php", r -> {
            Store.Ad a = s().ad(r.get("ad_id"));
            if (a == null) {
                return Json.obj("error", true, "message", "No such ad");
            }
            place(a, r);
            return Json.obj("error", false, "message", "Location updated");
        });
        routes.put("optional_data.php", r -> {
            Store.Ad a = s().ad(r.get("ad_id"));
            if (a == null) {
                return Json.obj("error", "true", "message", "No such ad");
            }
            String price = r.get("price");
            int dash = price.indexOf('-');
            details(a, r.get("title"), dash > 0 ? price.substring(0, dash) : "", dash > 0 ? price.substring(dash + 1) : price,
                    r.get("description"), r.get("category"));
            Listings.alertLeads(a);
            return Json.obj("error", "false", "message", "Ad posted successfully", "ad_id", a.id);
        });
        routes.put("update_ad.php", r -> {
            Store.Ad a = s().ad(r.get("ad_id"));
            if (a == null) {
                return Json.obj("error", "true", "message", "No such ad");
            }
            details(a, r.get("title"), r.get("currency"), r.get("price"), r.get("description"), r.get("category"));
            if (!r.get("latitude").isEmpty() && !r.get("longitude").isEmpty()) {
                a.lat = Store.num(r.get("latitude"), a.lat);
                a.lng = Store.num(r.get("longitude"), a.lng);
            }
            if (!r.get("address").isEmpty()) {
                a.fullAddress = r.get("address");
            }
            a.updated = System.currentTimeMillis();
            return Json.obj("error", "false", "message", "Ad updated successfully");
        });
        routes.put("edit_ad.php", r -> {
            Store.Ad a = s().ad(r.get("ad"));
            if (a == null) {
                return Json.obj("error", true, "message", "No such ad");
            }
            return Json.obj("error", false, "ad_id", a.id, "category", a.category, "title", a.title,
                    "desc", a.desc.isEmpty() ? "null" : a.desc, "location_lat", String.valueOf(a.lat),
                    "location_long", String.valueOf(a.lng), "address", a.fullAddress.isEmpty() ? "Unknown" : a.fullAddress,
                    "currency", a.currency, "price", a.price, "Img_count", a.images.size(),
                    "img_name", String.join(",", a.images));
        });
        // Mark sold (user_id, ad) or delete (delete=delete, ad): three names for one action.
        for (String name : new String[]{"edit_mark.php", "adlisting_edit_mark.php", "ad_edit_mark.php"}) {
            routes.put(name, r -> {
                Store.Ad a = s().ad(r.get("ad"));
                if (a == null) {
                    return "No such ad";
                }
                if (r.get("delete").equals("delete")) {
                    a.deleted = true;
                    return "Ad deleted";
                }
                a.sold = true;
                a.updated = System.currentTimeMillis();
                return "Ad marked as sold";
            });
        }
        routes.put("push_to_top.php", r -> {
            Store.Ad a = s().ad(r.get("ad_id"));
            if (a == null || a.sold) {
                return Json.obj("message", a == null ? "No such ad" : "A sold ad cannot be pushed to top");
            }
            if (s().ranking(a) == 1) {
                return Json.obj("message", "Ad is already on top");
            }
            s().pushToTop(a);
            return Json.obj("message", "Ad pushed to top successfully");
        });
        routes.put("ad_views.php", r -> {
            Store.Ad a = s().ad(r.get("ad_id"));
            if (a == null) {
                return Json.obj("error", true, "message", "No such ad");
            }
            a.views++;
            return Json.obj("error", false, "ad_views", String.valueOf(a.views));
        });
        routes.put("response_live.php", r -> {
            Store.Ad a = s().ad(r.get("ad_id"));
            if (a == null) {
                return Json.obj("error", true, "message", "No such ad");
            }
            a.calls++;
            s().record("responses", Json.obj("email", r.get("email"), "ad_id", a.id,
                    "type", r.get("type").equals("2") ? "call" : r.get("type").equals("4") ? "visit site" : r.get("type"),
                    "lat", r.get("lat"), "long", r.get("long")));
            return Json.obj("error", false, "message", "Response recorded");
        });
        routes.put("report_ad.php", r -> {
            Store.Ad a = s().ad(r.get("ad_id"));
            if (a == null) {
                return Json.obj("message", "No such ad");
            }
            for (Map<String, Object> e : s().recorded("reports")) {
                if (a.id.equals(e.get("ad_id")) && r.get("email").equalsIgnoreCase((String) e.get("email"))) {
                    return Json.obj("message", "You have already reported this ad");
                }
            }
            s().record("reports", Json.obj("ad_id", a.id, "email", r.get("email"), "reason", r.get("reason")));
            return Json.obj("message", "Ad reported successfully");
        });
        routes.put("ad_favorite.php", Ads::favourite);
        routes.put("user_ad_count.php", r -> Json.obj("ad_count", String.valueOf(own(r.get("email"), r.get("status")).size())));
        routes.put("check_user_ads.php", r -> Json.obj("ad_count", String.valueOf(own(r.get("email"), "").size())));
        StandIn.H ownList = r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Ad a : own(r.get("email"), r.get("status"))) {
                out.add(doc(a, r.get("email"), null));
            }
            return out;
        };
        routes.put("new_user_profile_v34.php", ownList);
        routes.put("new_user_profile_v35.php", ownList);
    }

    /** fileupload_once: a new ad from its first picture, its place and its owner. */
    private static Object post(Req r) {
        Req.Upload up = r.file("image");
        String email = r.get("email");
        if (email.isEmpty() || up == null || up.bytes.length == 0) {
            return Json.obj("error", true, "message", email.isEmpty() ? "Email missing" : "No image sent");
        }
        Store.User u = s().userOrCreate(email);
        if (!u.status.equals("active")) {
            return Json.obj("error", true, "message", "Your account is " + u.status);
        }
        Store.Ad a = s().newAd(u.email);
        place(a, r);
        String name = s().saveImage("ad" + a.id + "_", up);
        a.images.add(name);
        return Json.obj("error", false, "message", "Image uploaded successfully", "ad_id", a.id, "Image_name", name);
    }

    private static void place(Store.Ad a, Req r) {
        a.lat = Store.num(r.any("latitude", "lat"), a.lat);
        a.lng = Store.num(r.any("longitude", "lon", "long"), a.lng);
        a.address1 = r.get("address1");
        a.locality = r.get("locality");
        a.city = r.get("city");
        a.state = r.get("state");
        a.pincode = r.get("pincode").isEmpty() ? "0" : r.get("pincode");
        a.country = r.get("country");
        a.fullAddress = r.get("fulladdress");
    }

    private static void details(Store.Ad a, String title, String currency, String price, String desc, String category) {
        a.title = title;
        if (!currency.isEmpty()) {
            a.currency = currency.toUpperCase(Locale.ROOT);
        }
        a.price = price.replaceAll("[^0-9.]", "").isEmpty() ? "0" : price.replaceAll("[^0-9.]", "");
        a.desc = desc;
        a.category = category;
        a.updated = System.currentTimeMillis();
    }

    private static Map<String, Object> pictures(Store.Ad a, String message) {
        return Json.obj("error", false, "message", message, "Img_count", String.valueOf(a.images.size()),
                "all_image_name", String.join(",", a.images));
    }

    /** The owner's ads: unsold ones, or the sold ones when status=sold; newest first. */
    private static List<Store.Ad> own(String email, String status) {
        List<Store.Ad> out = new ArrayList<>();
        for (Store.Ad a : s().liveAds()) {
            if (a.email.equalsIgnoreCase(email) && a.sold == status.equals("sold")) {
                out.add(0, a);
            }
        }
        return out;
    }

    /** ad_favorite: message=listing lists, favorite adds, delete removes. */
    private static Object favourite(Req r) {
        String email = r.get("email");
        String action = r.get("message");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return action.equals("listing") ? Listings.hads(List.of(), 0, "Invalid email format")
                    : Json.obj("message", "Invalid email format");
        }
        if (action.equals("listing")) {
            List<Map<String, Object>> docs = new ArrayList<>();
            List<Store.Ad> favs = new ArrayList<>();
            for (Store.Ad a : s().liveAds()) {
                if (a.favourites.containsKey(email)) {
                    favs.add(a);
                }
            }
            favs.sort((x, y) -> Long.compare(y.favourites.get(email), x.favourites.get(email)));
            for (Store.Ad a : favs) {
                docs.add(doc(a, email, null));
            }
            return Listings.hads(docs, docs.size(), docs.isEmpty() ? "No result found" : "");
        }
        Store.Ad a = s().ad(r.get("ad_id"));
        if (a == null) {
            return Json.obj("message", "No such ad");
        }
        if (action.equals("favorite")) {
            a.favourites.put(email, System.currentTimeMillis());
            return Json.obj("message", "Added to favorites");
        }
        if (action.equals("delete")) {
            return Json.obj("message", a.favourites.remove(email) != null
                    ? "Removed from favorites" : "Ad was not in favorites");
        }
        return Json.obj("message", "Unknown action " + action);
    }

    /**
     * One ad as every ad list of the app reads it (the Responses and the Sads keys); with the
     * distance from a place when one is given, and the favourite flag for the viewer.
     */
    static Map<String, Object> doc(Store.Ad a, String viewer, double[] from) {
        Store.User u = s().userOrCreate(a.email);
        String images = String.join(",", a.images);
        int cat = (int) Store.num(a.category, 0);
        String catName = cat > 0 && cat < Store.CATEGORIES.length ? Store.CATEGORIES[cat] : "";
        long ageMinutes = (System.currentTimeMillis() - a.posted) / 60000;
        String age = ageMinutes < 60 ? ageMinutes + " minutes ago"
                : ageMinutes < 1440 ? (ageMinutes / 60) + " hours ago" : (ageMinutes / 1440) + " days ago";
        Map<String, Object> d = Json.obj(
                "ad_id", a.id, "ad_title", a.title, "ad_desc", a.desc, "description", a.desc,
                "ad_price", a.price, "ad_currency", a.currency,
                "ad_category", a.category, "cat_id", a.category, "cat", a.category, "category_name", catName,
                "ad_status", a.sold ? "2" : "1", "ad_views", String.valueOf(a.views),
                "ad_chat_count", String.valueOf(Chats.chatCount(a)),
                "ad_current_ranking", String.valueOf(s().ranking(a)),
                "img_name", images, "image_name", images, "ad_images", images,
                "img_count", String.valueOf(a.images.size()), "Img_count", String.valueOf(a.images.size()),
                "image_status", a.images.isEmpty() ? "0" : "1",
                "user_email", a.email, "ad_owner", a.email, "user_id", u.id, "user_name", u.name,
                "user_image", u.image, "user_mobile", u.mobile, "user_ccode", u.ccode, "show_mobile", u.showMobile,
                "user_location", u.locationStatus, "user_created", Store.format(u.created, "yyyy-MM-dd HH:mm:ss"),
                "location_lat", String.valueOf(a.lat), "location_long", String.valueOf(a.lng),
                "latlng", a.lat + "," + a.lng,
                "location_locality", a.locality, "location_city", a.city, "location_state", a.state,
                "location_country", a.country, "location_address", a.address1, "full_address", a.fullAddress,
                "address", a.address1, "locality", a.locality, "city", a.city, "state", a.state,
                "country", a.country,
                "ad_update_date", Store.format(a.updated, "yyyy-MM-dd HH:mm:ss"), "ad_time_duration", age,
                "timestamp", String.valueOf(a.posted / 1000),
                "hashtag", Store.hashtags(a).isEmpty() ? "" : "#" + String.join(" #", Store.hashtags(a)),
                "fav_ad_allemails", String.join(",", a.favourites.keySet()),
                "is_favorite", viewer != null && a.favourites.containsKey(viewer),
                "feed_url", a.feedUrl, "ad_source", "app");
        if (viewer != null && a.favourites.containsKey(viewer)) {
            d.put("fav_ad_timestamp", Store.format(a.favourites.get(viewer), "yyyy-MM-dd HH:mm:ss"));
        }
        if (from != null) {
            d.put("_dist_", String.format(Locale.US, "%.2f", Store.distanceKm(from[0], from[1], a.lat, a.lng)));
        }
        return d;
    }
}
