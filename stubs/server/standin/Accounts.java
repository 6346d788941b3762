package standin;

import java.util.List;
import java.util.Map;

/** Users: registration, state (active, blocked, deactivated), profile, settings, feedback. */
final class Accounts {

    private Accounts() {
    }

    private static Store s() {
        return StandIn.store;
    }

    static void register(Map<String, StandIn.H> routes) {
        routes.put("block_user_v39.php", r -> {
            Store.User u = s().user(r.get("email"));
            String message = u == null ? "New User"
                    : u.status.equals("blocked") ? "Blocked User"
                    : u.status.equals("deactivated") ? "Deactivated User" : "Active User";
            return Json.obj("error", false, "message", message);
        });
        routes.put("email_deactivate_v16.php", r -> {
            Store.User u = s().user(r.get("email"));
            if (u == null) {
                return Json.obj("error", true, "message", "No such user");
            }
            if (u.status.equals("blocked")) {
                return Json.obj("error", true, "message", "Blocked User");
            }
            boolean off = r.get("deactivate").equals("deactivate");
            u.status = off ? "deactivated" : "active";
            return Json.obj("error", false, "message", off ? "Account deactivated" : "Account activated");
        });
        routes.put("email_user_register_v16.php", r -> join(r, r.get("gcmid")));
        routes.put("user_app_new.php", r -> {
            Map<String, Object> out = join(r, r.get("gcmId"));
            out.put("status", out.get("message"));
            return out;
        });
        routes.put("saveRegId.php", r -> {
            Store.User u = s().user(r.get("email"));
            if (u == null || r.get("gcmId").isEmpty()) {
                return Json.obj("error", true, "message", u == null ? "No such user" : "gcmId missing");
            }
            u.regId = r.get("gcmId");
            if (!r.get("appversion").isEmpty()) {
                u.appVersion = r.get("appversion");
            }
            return Json.obj("error", false, "message", "Registration id saved");
        });
        routes.put("profile_edit_v64.php", Accounts::editProfile);
        routes.put("email_location_status.php", r -> {
            Store.User u = s().user(r.get("email"));
            if (u == null) {
                return Json.obj("error", true, "message", "No such user");
            }
            return Json.obj("error", false, "location_status", u.locationStatus, "show_mobile", u.showMobile);
        });
        routes.put("update_user_mobile.php", r -> {
            Store.User u = s().user(r.get("email"));
            if (u == null) {
                return Json.obj("error", true, "message", "No such user");
            }
            return Json.obj("error", false, "u_name", u.name, "u_ccode", u.ccode, "u_mobile", u.mobile,
                    "u_image", u.image);
        });
        routes.put("user_profile_v16.php", r -> {
            Store.User u = s().user(r.get("email"));
            return u == null ? List.of() : List.of(profile(u));
        });
        routes.put("seller_details_new.php", r -> {
            Store.User u = s().user(r.get("email"));
            if (u == null) {
                return Json.obj("error", true, "message", "No such user");
            }
            int active = 0;
            int sold = 0;
            for (Store.Ad a : s().liveAds()) {
                if (a.email.equalsIgnoreCase(u.email)) {
                    if (a.sold) {
                        sold++;
                    } else {
                        active++;
                    }
                }
            }
            return Json.obj("error", false, "user_image", u.image, "user_name", u.name,
                    "user_last_active", Store.format(u.lastActive, "yyyy-MM-dd HH:mm:ss"),
                    "user_bio", u.bio == null ? "null" : u.bio,
                    "ad_count", String.valueOf(active), "ad_count_sold", String.valueOf(sold));
        });
        routes.put("mandatory_update.php", r -> {
            Store.User u = s().user(r.get("email"));
            int version = u == null ? 0 : (int) Store.num(u.appVersion, 0);
            int latest = s().latestVersion;
            if (version > 0 && version < s().minimumVersion) {
                return Json.obj("status", "3", "message", "This version is no longer supported",
                        "update_txt", "Update", "heading", "Version " + latest + " is required");
            }
            if (version > 0 && version < latest) {
                return Json.obj("status", "2", "message", "A new version is available",
                        "update_txt", "Update", "heading", "Version " + latest + " is available");
            }
            return Json.obj("status", "1", "message", "Up to date", "update_txt", "", "heading", "");
        });
        routes.put("nm_feedback.php", r -> {
            s().record("feedback", Json.obj("email", r.get("email"), "user_choice", r.get("user_choice"),
                    "user_service", r.get("user_service").replace("_and_", "&")));
            return Json.obj("error", false, "message", "Thanks for your feedback");
        });
        routes.put("location_insert.php", r -> {
            s().record("locations", Json.obj("country", r.get("SScountry"), "city", r.get("ccity"),
                    "locality", r.get("SSLocality"), "state", r.get("SSstate"),
                    "lat", r.get("SSLat"), "lng", r.get("SSLong")));
            return Json.obj("error", false, "message", "Location saved");
        });
    }

    /** email_user_register and user_app_new: the user exists from now on, with a chat account. */
    private static Map<String, Object> join(Req r, String regId) {
        String email = r.get("email");
        if (email.isEmpty() || !email.contains("@")) {
            return Json.obj("error", true, "message", "Invalid email format");
        }
        boolean known = s().user(email) != null;
        Store.User u = s().userOrCreate(email);
        if (!regId.isEmpty()) {
            u.regId = regId;
        }
        if (!r.get("appversion").isEmpty()) {
            u.appVersion = r.get("appversion");
        }
        u.lastActive = System.currentTimeMillis();
        StandIn.xmppAccount(Store.key(email));
        return Json.obj("error", false, "message", known ? "User already registered" : "User registered",
                "user_id", u.id);
    }

    /** profile_edit_v64: multipart (image, name, bio, mobile) or query (ShowMob, loc) changes. */
    private static Object editProfile(Req r) {
        Store.User u = s().user(r.get("email"));
        if (u == null) {
            return Json.obj("error", true, "message", "No such user");
        }
        Req.Upload image = r.file("image");
        if (image != null && image.bytes.length > 0) {
            u.image = s().saveImage("user" + u.id + "_", image);
        }
        if (!r.get("name").isEmpty()) {
            u.name = r.get("name");
        }
        if (!r.get("bio").isEmpty()) {
            u.bio = r.get("bio");
        }
        if (!r.get("mobile").isEmpty()) {
            u.mobile = r.get("mobile").replaceAll("[^0-9]", "");
        }
        if (r.get("ShowMob").matches("[01]")) {
            u.showMobile = r.get("ShowMob");
        }
        if (r.get("loc").matches("[12]")) {
            u.locationStatus = r.get("loc");
        }
        Map<String, Object> out = Json.obj("error", false, "message", "Profile updated");
        out.put("Updated_name", u.name);
        out.put("Updated_Img_name", u.image);
        out.put("user_bio", u.bio);
        out.put("user_point", String.valueOf(Store.points(u)));
        out.put("user_mobile", u.mobile);
        return out;
    }

    static Map<String, Object> profile(Store.User u) {
        return Json.obj("user_id", u.id, "user_email", u.email, "user_name", u.name, "user_image", u.image,
                "user_bio", u.bio == null ? "null" : u.bio, "user_point", String.valueOf(Store.points(u)),
                "user_mobile", u.mobile, "user_ccode", u.ccode, "show_mobile", u.showMobile,
                "location_status", u.locationStatus);
    }
}
