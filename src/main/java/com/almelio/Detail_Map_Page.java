/*
 * Shows one destination, taken from the "lat" and "long" intent extras, on a map. A header gives
 * its distance from the user's stored position, and when that position is known a driving route is
 * drawn between the two. onCreate reads the extras and the "CatSharedValue" preferences into
 * fields, sets the header text and asks for the map asynchronously. onMapReady places a marker or
 * a circle and starts the route chain: DirectionsDownloader fetches the Directions JSON in the
 * background and hands it to RoutePolylineTask. That task parses it with DirectionsParser off the
 * UI thread, then calls drawRoute on this activity through RouteCallback.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Detail_Map_Page extends android.support.v4.app.FragmentActivity implements OnMapReadyCallback ,RouteCallback {
    /**
     * userLocationFlag chooses between an address marker and a circle in onMapReady;
     * userLocationType chooses the layout tweak in onCreate.
     */
    String userLocationFlag, userLocationType;

    /**
     * Built from the static coordinates. If the stored position fails to parse, userLatLng holds
     * whatever was last assigned, which is 0,0 on first use.
     */
    LatLng destLatLng, userLatLng;
    private MarkerOptions userMarkerOptions, destMarkerOptions;
    /**
     * Kept so that drawRoute can remove the previous route before adding a new one.
     */
    private Polyline routePolyline;
    static double destLat, destLng, userLat, userLng;
    TextView headerTitle;
    String email;
    String addressLine1 = null, locality = null, city = null, country = null;
    ArrayList pointList = new ArrayList();
    LinearLayout bottomLayout;
    Button routeButton;
    /**
     * Whole distance from a truncating cast, so 0.9 becomes 0 and 2.7 becomes 2.
     */
    int distance;
    /**
     * Set true only after both stored coordinates parse; it gates the header text and the route
     * request.
     */
    boolean userLocationKnown;

    MapHelper helper;

    private AppUtils distanceCalculator;
    MarkerOptions addressMarker,hereMarker;

    GoogleMap map;

    SharedPreferences preferences;

    Tracker tracker;

    /**
     * Builds a Directions request from decimal coordinates. For example, origin (12.5, 77.25),
     * destination (13.0, 77.5) and "driving" give
     * ".../directions/json?origin=12.5,77.25&destination=13.0,77.5&mode=driving&key=...".
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest, String mode) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String modeStr = "mode=" + mode;
        String parameters = str_origin + "&" + str_dest + "&" + modeStr;
        String key = "key=YOUR_API_KEY";
        String jsonFormat = "json";
        String output = "https://maps.googleapis.com/maps/api/directions/" + jsonFormat + "?" + parameters + "&" + key;
        return output;
    }

    /**
     * Runs on the UI thread from RoutePolylineTask.onPostExecute; params[0] must be a
     * PolylineOptions. Each call adds another "Here you are" marker at the user position, while
     * only the previous polyline is removed.
     */
    @Override
    public void drawRoute(Object... params) {

        if (routePolyline != null) {
            routePolyline.remove();
        }

        addressMarker = new MarkerOptions().position(userLatLng).title("Here you are");
        map.addMarker(addressMarker);

        // The returned Polyline is kept so the next route can replace it.
        routePolyline = map.addPolyline((PolylineOptions) params[0]);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.full_map_activity);

        tracker = ((ApplicationSingleton) Detail_Map_Page.this.getApplication()).getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        tracker.setScreenName("Detail_Map_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        SharedPreferences prefs = Detail_Map_Page.this.getSharedPreferences("EmailTable", MODE_PRIVATE);
        email = prefs.getString("email", "");

        preferences= PreferenceManager.getDefaultSharedPreferences(this);

        Intent i = getIntent();
        Bundle data = i.getExtras();

        // Both coordinate extras are required: a missing or non-numeric value throws here, outside
        // any try.
        String latitude = i.getExtras().getString("lat");
        destLat = Double.parseDouble(latitude);

        String longitude = i.getExtras().getString("long");
        destLng = Double.parseDouble(longitude);

        // If the stored user position is missing or unparseable, no distance is shown and no route
        // is requested. Because these fields are static, they are shared across instances of this page.
        try{
            SharedPreferences prefs1 = getSharedPreferences("CatSharedValue", MODE_PRIVATE);
            String user_lat = prefs1.getString("Latitude", "");
            userLat = Double.parseDouble(user_lat);

            SharedPreferences prefs2 = getSharedPreferences("CatSharedValue", MODE_PRIVATE);
            String user_lng = prefs2.getString("Longitude", "");
            userLng = Double.parseDouble(user_lng);
            userLocationKnown = true;
        }catch(Exception e){}



        headerTitle = (TextView) findViewById(R.id.header_title);

        addressLine1 = data.getString("add1");
        locality = data.getString("locality");
        city = data.getString("city");
        country = data.getString("country");
        userLocationFlag = data.getString("userlocation");
        userLocationType = data.getString("user_location");

        SharedPreferences prefCountry = getSharedPreferences("CatSharedValue", MODE_PRIVATE);
        String selectedCountry = prefCountry.getString("country", "");

        // The country string is passed through to the calculator, and the result is truncated to
        // an int before it picks the header wording.
        distance=(int)distanceCalculator.distanceBetween(selectedCountry,userLat,userLng,destLat,destLng,"K");
        // India uses kilometre wording with a singular form. For example, 1 gives "1 km from you",
        // and 5 with place "Park" gives "5 kms from Park". Other countries use "miles" for every
        // nonzero value.
        if(selectedCountry.equals("India")) {
            // A distance under one unit truncates to 0 and shows "few meters" instead of a number.
            if (distance == 0) {
                    String place = getSharedPreferences("CatSharedValue", MODE_PRIVATE).getString("yourPlace", "");
                    if (place.equals("")) {
                        headerTitle.setText("few meters from you");
                    } else {
                        headerTitle.setText("few meters from " + place);
                    }
            }else{
                String place = getSharedPreferences("CatSharedValue", MODE_PRIVATE).getString("yourPlace", "");

                if (!place.equals(""))
                {
                    if(distance==1)
                        headerTitle.setText(distance +" km from "+ place);
                    else
                        headerTitle.setText(distance +" kms from "+ place);

                }else
                {
                    if(distance==1)
                        headerTitle.setText(distance +" km from you");
                    else
                        headerTitle.setText(distance +" kms from you");
                }

            }
        }
        else{
            if (distance == 0) {
                String place = getSharedPreferences("CatSharedValue", MODE_PRIVATE).getString("yourPlace", "");
                if (place.equals("")) {
                    headerTitle.setText("few miles from you");
                } else {
                    headerTitle.setText("few miles from " + place);
                }
            }else{
                String place = getSharedPreferences("CatSharedValue", MODE_PRIVATE).getString("yourPlace", "");

                if (!place.equals(""))
                {
                    headerTitle.setText(distance +" miles from "+ place);
                }else
                {
                    headerTitle.setText(distance +" miles from you");
                }

            }
        }


        // Overrides whatever text was chosen above, since the distance came from coordinates that
        // were never read.
        if (!userLocationKnown) headerTitle.setText("");

        ImageView goBack = (ImageView) findViewById(R.id.go_back);


        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tracker.send(new HitBuilders.EventBuilder().setCategory("Detail Map Page").setAction("Back").build());

                Detail_Map_Page.this.finish();
            }
        });

        destLatLng = new LatLng(destLat, destLng);

        userLatLng = new LatLng(userLat, userLng);

        routeButton = (Button) findViewById(R.id.route_btn);
        bottomLayout = (LinearLayout) findViewById(R.id.down);

        helper = new MapHelper();

        MapFragment fmap = (MapFragment) getFragmentManager().findFragmentById(R.id.fmap);
        fmap.getMapAsync(this);

        // A null "user_location" extra throws here.
        if (userLocationType.equals("1")) {
            routeButton.setVisibility(View.GONE);
        } else {
            // Besides hiding the button, this branch gives the map body a 120-pixel top margin,
            // because setMargins takes pixels.
            routeButton.setVisibility(View.GONE);
            FrameLayout.LayoutParams r = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout f = (FrameLayout) findViewById(R.id.body);
            r.setMargins(0, 120, 0, 0);
            f.setLayoutParams(r);
        }


        // These options are not added to the map; they only supply the two positions for the
        // Directions URL.
        userMarkerOptions = new MarkerOptions().position(userLatLng).title("Location 1");
        destMarkerOptions = new MarkerOptions().position(destLatLng).title("Location 2");

        // Sends the same driving request as onMapReady and logs a "Route" analytics event.
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DirectionsDownloader downloader = new DirectionsDownloader(Detail_Map_Page.this);
                String url = buildDirectionsUrl(userMarkerOptions.getPosition(), destMarkerOptions.getPosition(), "driving");
                String mode = "driving";

                downloader.execute(new String[]{url, mode});

                tracker.send(new HitBuilders.EventBuilder().setCategory("Detail Map Page").setAction("Route").build());
            }
        });


    }


    /**
     * Called once the MapFragment's map exists. Only from here on is the map field non-null, which
     * drawRoute relies on.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map=googleMap;

        try {
            // Any exception in this block, such as a null extra, silently skips the rest of the
            // marker and camera setup, but the route request below still runs.
            if (userLocationFlag.equals("1")) {

                // This marker is built but not added here; drawRoute adds its own "Here you are"
                // marker when a route arrives.
                addressMarker = new MarkerOptions().position(userLatLng).title("Here you are");

                // With an empty first address line the title becomes "locality, city, country".
                // Null parts are concatenated as the text "null".
                if (addressLine1.isEmpty()) {
                    hereMarker = new MarkerOptions().position(destLatLng).title(locality + ", " + city + ", " + country);

                } else {
                    hereMarker = new MarkerOptions().position(destLatLng).title(addressLine1 + ", " + locality + ", " + city + ", " + country);
                }
                map.addMarker(hereMarker);

            } else {

                // With no exact user address, a 1000-metre circle around the destination marks the
                // area instead of a pin.
                CircleOptions circleOptions = new CircleOptions()
                        .center(new LatLng(destLat, destLng))   //set center
                        .radius(1000)   //set radius in meters
                        .strokeColor(0x330000FF)
                        .fillColor(0x330000FF);

                map.addCircle(circleOptions);
            }


            // Centres the camera on the destination at zoom level 14.
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(destLat, destLng)).zoom(14).build()));


            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition.Builder()
                            .target(destLatLng).zoom(14).build()));

            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setAllGesturesEnabled(true);
        } catch (Exception e) {}


        // Without a stored user position there is no origin, so no route is requested.
        if (!userLocationKnown) return;
        try {
            // Passing this activity makes it the RouteCallback for the parsing task that the
            // downloader starts.
            DirectionsDownloader downloader = new DirectionsDownloader(this);
            String url = buildDirectionsUrl(userMarkerOptions.getPosition(), destMarkerOptions.getPosition(), "driving");
            String mode = "driving";

            downloader.execute(new String[]{url, mode});

        } catch (Exception e) {
            Toast.makeText(this, "Can't find route because :" + e.toString(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * The context given to the constructor must implement RouteCallback, or the cast in the
     * constructor throws.
     */
    public class RoutePolylineTask extends AsyncTask {
        RouteCallback callback;
        String travelMode = "driving";

        public RoutePolylineTask(Context ctx, String mode) {
            callback = (RouteCallback) ctx;
            travelMode = mode;
        }

        /**
         * Returns null on any failure, including the empty string that DirectionsDownloader yields
         * after a failed download.
         */
        protected List<List<HashMap<String, String>>> parseRoutes(String... params) {
            try {
                JSONObject jsonObject = new JSONObject(params[0]);
                DirectionsParser parser = new DirectionsParser();
                List<List<HashMap<String, String>>> routes = parser.parseDirections(jsonObject);
                return routes;
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Builds one PolylineOptions per route, but only the options built for the last route
         * reach drawRoute. With null or empty routes nothing is drawn.
         */
        protected void drawPolylines(List<List<HashMap<String, String>>> routes) {
            PolylineOptions polylineOptions = null;

            if (routes != null) {
                // traversing through routes
                for (int i = 0; i < routes.size(); i++) {
                    ArrayList<LatLng> points = new ArrayList();
                    polylineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = routes.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    polylineOptions.addAll(points);

                    // Walking routes get a different colour from every other mode; the width is 10
                    // in both cases.
                    if (travelMode.equalsIgnoreCase("walking")) {
                        polylineOptions.width(10);
                        polylineOptions.color(0xffff00ff);
                    } else {
                        polylineOptions.width(10);
                        polylineOptions.color(0xff0000FF);
                    }


                }

                if (polylineOptions != null) {
                    callback.drawRoute(polylineOptions);
                }
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The downloader always starts this task with a single-element String array holding
            // the response body.
            return parseRoutes((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, so drawPolylines can touch the map through the callback.
            drawPolylines((List<List<HashMap<String, String>>>) result);
        }

    }

    /**
     * Turns a Directions JSON response into lists of point maps keyed "lat" and "lng", one list
     * per entry added below.
     */
    public class DirectionsParser {
        /**
         * Decodes an encoded polyline. Each character minus 63 gives a chunk whose low five bits
         * are appended least-significant first, and bit 0x20 means more chunks follow. An odd
         * result is negative: 5 becomes ~2, which is -3, while 4 becomes 2. Each value is a delta
         * added to the running total, so a total of 3850000 gives 38.5 degrees. A string ending
         * mid-value throws StringIndexOutOfBoundsException.
         */
        private List<LatLng> decodePolyline(String encoded) {
            List<LatLng> polyline_list = new ArrayList();
            int len = encoded.length();
            int cursor = 0;
            int lat = 0;
            int lng = 0;

            while (cursor < len) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    b = encoded.charAt(cursor++) - 63;
                    result = (result | ((b & 0x1F) << shift));
                    shift += 5;
                } while (b >= 0x20);

                // Latitude and longitude alternate, so every point consumes two encoded values.
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    b = encoded.charAt(cursor++) - 63;
                    result = (result | ((b & 0x1F) << shift));
                    shift += 5;
                } while (b >= 0x20);

                int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                double lati = ((double) lat / 1E5);
                double longi = ((double) lng / 1E5);
                LatLng p = new LatLng(lati, longi);
                polyline_list.add(p);
            }

            return polyline_list;
        }

        /**
         * Expects routes[].legs[].steps[].polyline.points. On an error it returns whatever was
         * collected before it, and a response without "routes" yields an empty list.
         */
        public List<List<HashMap<String, String>>> parseDirections(JSONObject jObject) {

            List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
            JSONArray jRoutes = null;
            JSONArray jLegs = null;
            JSONArray jSteps = null;

            try {
                jRoutes = jObject.getJSONArray("routes");

                for (int i = 0; i < jRoutes.length(); i++) {
                    jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                    // Points from every step of every leg of this route are appended to this one
                    // list.
                    List path = new ArrayList<HashMap<String, String>>();

                    for (int j = 0; j < jLegs.length(); j++) {
                        jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                        for (int k = 0; k < jSteps.length(); k++) {
                            String polyline = "";
                            polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                            List<LatLng> list = decodePolyline(polyline);

                            for (int l = 0; l < list.size(); l++) {
                                HashMap<String, String> hm = new HashMap<String, String>();
                                hm.put("lat", Double.toString(((LatLng) list.get(l)).latitude));
                                hm.put("lng", Double.toString(((LatLng) list.get(l)).longitude));
                                path.add(hm);
                            }
                        }

                        // Sits inside the leg loop, so this route's list is added once for each
                        // leg.
                        routes.add(path);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            return routes;
        }
    }

    /**
     * Downloads a Directions response on a background thread, then starts RoutePolylineTask with
     * the body and the travel mode.
     */
    public class DirectionsDownloader extends AsyncTask {
        String travelMode = "driving";
        Context context;

        public DirectionsDownloader(Context context) {
            this.context = context;
        }

        /**
         * Joins the lines of the body without line breaks. Any failure while connecting or reading
         * is swallowed and yields the empty string. The finally block closes the stream and
         * disconnects even on failure, and only close can still throw.
         */
        private String downloadUrl(String strUrl) throws IOException {
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strUrl);

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();

                iStream = urlConnection.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

                StringBuffer sb = new StringBuffer();

                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                data = sb.toString();

                br.close();

            } catch (Exception e) {
            } finally {
                if (iStream != null) {
                    iStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return data;
        }

        /**
         * Expects params as {url, mode}; the mode is stored so that onRouteDownloaded can pass it
         * on.
         */
        protected String fetchDirections(String... params) {
            String url = params[0];
            travelMode = params[1];
            String data = "";

            try {
                data = downloadUrl(url);
            } catch (Exception e) {}
            return data;
        }

        /**
         * Called from onPostExecute, so it runs on the UI thread, where a new AsyncTask may be
         * started.
         */
        protected void onRouteDownloaded(String result) {
            super.onPostExecute(result);
            RoutePolylineTask routeTask = new RoutePolylineTask(context, travelMode);
            routeTask.execute(new String[]{result});
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDirections((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRouteDownloaded((String) result);
        }
    }

    /**
     * Reports the start to Google Analytics so the screen's visible time is tracked together with
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Pairs with the start report in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
