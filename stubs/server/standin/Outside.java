package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small working replacements of the three outside services: Google Directions, the OpenCelliD
 * cell lookup, and the missed-call phone verification.
 */
final class Outside {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Outside() {
    }

    private static Store s() {
        return StandIn.store;
    }

    static void register(Map<String, StandIn.H> routes) {
        routes.put("directions/json", Outside::directions);

        // OpenCelliD: measure/add teaches a cell's position (averaged over the samples);
        // cell/get answers the known ones in the XML the app splits, else "err".
        routes.put("measure/add", r -> {
            double lat = Store.num(r.get("lat"), Double.NaN);
            double lon = Store.num(r.get("lon"), Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lon) || cellKey(r).contains("--")) {
                return "err";
            }
            double[] cell = s().cells.computeIfAbsent(cellKey(r), k -> new double[3]);
            cell[0] += lat;
            cell[1] += lon;
            cell[2]++;
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp stat=\"ok\" samples=\"" + (int) cell[2] + "\"/>\n";
        });
        routes.put("cell/get", r -> {
            double[] cell = s().cells.get(cellKey(r));
            if (cell == null) {
                return "err";
            }
            return String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp stat=\"ok\">\n"
                            + "<cell lat=\"%.6f\" lon=\"%.6f\" mcc=\"%s\" mnc=\"%s\" lac=\"%s\" cellid=\"%s\" samples=\"%d\"/>\n</rsp>\n",
                    cell[0] / cell[2], cell[1] / cell[2], r.get("mcc"), r.get("mnc"), r.get("lac"), r.get("cellid"), (int) cell[2]);
        });

        // Missed-call verification: the request "calls" the mobile from a new number whose first
        // digits (otp_start) are shown; the user confirms with the whole calling number. The call
        // is recorded (records list "missed_calls") as the phone would see it.
        routes.put("v2/request_missed_call", r -> {
            String mobile = r.get("mobile").replaceAll("[^0-9+]", "");
            if (mobile.replace("+", "").length() < 6) {
                return Json.obj("status", "failed", "errors", Json.obj("mobile", "Invalid mobile number"));
            }
            String keymatch = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            String start = "+9140" + (1000 + RANDOM.nextInt(9000));
            String number = start + String.format("%05d", RANDOM.nextInt(100000));
            s().missedCalls.put(keymatch, Map.of("mobile", mobile, "number", number));
            s().record("missed_calls", Json.obj("mobile", mobile, "from", number));
            return Json.obj("status", "success", "keymatch", keymatch, "otp_start", start, "mobile", mobile);
        });
        routes.put("v2/confirm_verification", r -> {
            Map<String, String> call = s().missedCalls.get(r.get("keymatch"));
            if (call == null) {
                return Json.obj("status", "failed", "errors", Json.obj("keymatch", "Unknown keymatch"));
            }
            String otp = r.get("otp").replaceAll("[^0-9]", "");
            if (otp.isEmpty() || !otp.equals(call.get("number").replaceAll("[^0-9]", ""))) {
                return Json.obj("status", "failed", "errors", Json.obj("otp", "Wrong number"));
            }
            s().missedCalls.remove(r.get("keymatch"));
            return Json.obj("status", "success", "mobile", call.get("mobile"), "message", "Mobile number verified");
        });
    }

    private static String cellKey(Req r) {
        return r.get("mcc") + "-" + r.get("mnc") + "-" + r.get("lac") + "-" + r.get("cellid");
    }

    /**
     * A route from origin to destination ("lat,lng" each): first along the origin's latitude to
     * the destination's longitude, then along that longitude to the destination; one step each,
     * with the distance, a duration at the mode's speed and an encoded polyline.
     */
    private static Object directions(Req r) {
        double[] o = latLng(r.get("origin"));
        double[] d = latLng(r.get("destination"));
        if (o == null || d == null) {
            return Json.obj("status", "INVALID_REQUEST", "routes", List.of());
        }
        String mode = r.get("mode").isEmpty() ? "driving" : r.get("mode").toLowerCase(Locale.ROOT);
        // Durations come from one fixed speed per mode rather than from roads and traffic as in
        // Google Directions: walking 5 km/h, bicycling 15, transit 25, any other mode 40. A 10 km
        // driving leg gives 900 s, shown as "15 mins".
        double kmh = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : mode.equals("transit") ? 25 : 40;
        double[] corner = {o[0], d[1]};
        List<Object> steps = new ArrayList<>();
        List<double[]> all = new ArrayList<>();
        double meters = 0;
        // Google Directions gives a step per manoeuvre, but here there are at most two. A later
        // leg under one metre is skipped, so a route along one latitude has one step, while a
        // route along one longitude keeps a zero-length first step.
        for (double[][] leg : new double[][][]{{o, corner}, {corner, d}}) {
            double m = Store.distanceKm(leg[0][0], leg[0][1], leg[1][0], leg[1][1]) * 1000;
            if (m < 1 && !steps.isEmpty()) {
                continue;
            }
            List<double[]> points = new ArrayList<>();
            for (int i = 0; i <= 10; i++) {
                points.add(new double[]{leg[0][0] + (leg[1][0] - leg[0][0]) * i / 10,
                        leg[0][1] + (leg[1][1] - leg[0][1]) * i / 10});
            }
            all.addAll(points);
            meters += m;
            String heading = leg[0][0] == leg[1][0] ? (leg[1][1] >= leg[0][1] ? "east" : "west")
                    : (leg[1][0] >= leg[0][0] ? "north" : "south");
            steps.add(Json.obj("distance", amount(m, true), "duration", amount(m / 1000 / kmh * 3600, false),
                    "start_location", point(leg[0]), "end_location", point(leg[1]),
                    "html_instructions", "Head <b>" + heading + "</b>",
                    "polyline", Json.obj("points", encode(points)), "travel_mode", mode.toUpperCase(Locale.ROOT)));
        }
        Map<String, Object> leg = Json.obj("distance", amount(meters, true), "duration", amount(meters / 1000 / kmh * 3600, false),
                "start_location", point(o), "end_location", point(d),
                "start_address", r.get("origin"), "end_address", r.get("destination"), "steps", steps);
        Map<String, Object> route = Json.obj("summary", "Stand-in route",
                "bounds", Json.obj("northeast", point(new double[]{Math.max(o[0], d[0]), Math.max(o[1], d[1])}),
                        "southwest", point(new double[]{Math.min(o[0], d[0]), Math.min(o[1], d[1])})),
                "legs", List.of(leg), "overview_polyline", Json.obj("points", encode(all)));
        return Json.obj("status", "OK", "routes", List.of(route));
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        if (p.length != 2) {
            return null;
        }
        double lat = Store.num(p[0], Double.NaN);
        double lng = Store.num(p[1], Double.NaN);
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
    }

    private static Map<String, Object> point(double[] p) {
        return Json.obj("lat", p[0], "lng", p[1]);
    }

    private static Map<String, Object> amount(double value, boolean meters) {
        long v = Math.round(value);
        String text = meters ? (v >= 1000 ? String.format(Locale.US, "%.1f km", v / 1000.0) : v + " m")
                : (v >= 3600 ? v / 3600 + " hours " + (v % 3600) / 60 + " mins" : Math.max(1, v / 60) + " mins");
        return Json.obj("text", text, "value", v);
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
