/*
 * Feeds a list of the user's sale ads into a ListView, building one row per Sads entry with price,
 * title, location, view count, thumbnail and four action buttons. Marking an ad sold and deleting
 * it run AsyncTasks that post multipart forms through Apache HttpClient and, on success, restart
 * the My_Ads screen. Push-to-top goes through a Retrofit ApiService call and changes the pressed
 * button in place, while edit and a tap on the row open other activities by ad id. Every click
 * also sends an analytics event through the Tracker fetched in the constructor. The Context must
 * be an Activity, and a My_Ads activity for the sold and delete flows, since both results cast it.
 */
package com.almelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.POJO.Sads;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;
import com.almelio.model.ApiResponse;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MySalesAdapter extends BaseAdapter {

    /**
     * Widget fields are reassigned on every getView call, so after a layout pass they refer to the
     * widgets of the last row built, not to any particular row.
     */
    Button markSoldButton,
            editButton,
            deleteButton,
            pushToTopButton;

    TextView priceView,
            titleView,
            locationView,
            viewsText,
            imagesCountView,
            viewsLabel;

    ImageView imageView,
            imgAd_View,
            addLayImage;

    LinearLayout buttonsLayout;

    ConnectivityChecker networkChecker;
    private Context context;
    /**
     * Backing list read by getCount, getItem and by click listeners at click time, so its contents
     * when a button is pressed decide which ad is acted on.
     */
    private List<Sads> sales;
    String[] slots=new String[10];
    private boolean loggedIn;

    String email=null;

    private Tracker tracker;

    /**
     * Reads the stored email (an empty string by default, with any failure ignored) and the login
     * flag from shared preferences. It then takes the app tracker and records one app-view hit for
     * each adapter created. The application context must be an ApplicationSingleton or the cast
     * throws.
     */
    public MySalesAdapter(Context context, List<Sads> sales) {
        this.context = context;
        this.sales = sales;
        try {
            SharedPreferences sp=context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
            email = sp.getString("email", "");
        } catch (Exception e) {

        }

        networkChecker = new ConnectivityChecker();

        //Getting tracker from ApplicationSingleton
        ApplicationSingleton application = (ApplicationSingleton) context.getApplicationContext();
        tracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        SharedPreferences loggedInDetails = context.getSharedPreferences("SessionTable", Context.MODE_PRIVATE);
        this.loggedIn = loggedInDetails.getBoolean("isLoggedIn", false);
    }

    @Override
    public int getCount() {
        return sales.size();
    }

    @Override
    public Object getItem(int position) {
        return sales.get(position);
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a fresh row on each call without reusing convertView and binds it to
     * sales.get(position). The listeners it attaches capture position and look the ad up again
     * when they are clicked.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;



        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(
                R.layout.sale_item_new, parent,
                false);

        priceView= (TextView) view.findViewById(R.id.price);
        titleView= (TextView) view.findViewById(R.id.title);
        imageView = (ImageView) view.findViewById(R.id.ad_image);
        imgAd_View = (ImageView) view.findViewById(R.id.ad_view_img);
        addLayImage= (ImageView) view.findViewById(R.id.add_lay);
        viewsText=(TextView) view.findViewById(R.id.ad_view);
        locationView= (TextView) view.findViewById(R.id.location);
        viewsLabel= (TextView) view.findViewById(R.id.ad_view);

        imagesCountView=(TextView) view.findViewById(R.id.txt_ad_images_count);

        markSoldButton = (Button) view.findViewById(R.id.btn_ads_mark_sold);
        editButton = (Button) view.findViewById(R.id.btn_ads_edit);
        deleteButton = (Button) view.findViewById(R.id.btn_ads_delete);
        pushToTopButton=(Button) view.findViewById(R.id.btn_push_to_top);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.layout_buttons);
       
        
        // Puts the ad's current rank from the model into the button label, e.g. rank 4 gives PUSH
        // TO TOP (Rank #4).
        pushToTopButton.setText("PUSH TO TOP" + " (Rank #"+ sales.get(position).getAd_current_ranking() +")");

        // isEmpty is tested first so parseInt never sees an empty string; a non-empty, non-numeric
        // value would still throw NumberFormatException while the row is built.
        if(!sales.get(position).getAd_views().isEmpty()
                && Integer.parseInt(sales.get(position).getAd_views()) > 0)
        {
            viewsLabel.setText("Ad Views : "+sales.get(position).getAd_views());
        }
        else {
            viewsLabel.setVisibility(View.GONE);
        }

        //Prepare ad price
        String priceText= (sales.get(position).getAd_price());
        // Strips ASCII punctuation except the period, so grouping commas and signs go before
        // parsing, e.g. "12,000" becomes "12000" and "2500.75" stays "2500.75".
        String price2= priceText.replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*","");

        // Only an exact "0" after stripping hides the price; a value such as "0.00" does not match
        // and goes on to formatting.
        if(price2.equals("0")) {
            priceView.setVisibility(View.GONE);
        }else
        {
            //INR
            if(sales.get(position).getAd_currency().equalsIgnoreCase("INR"))
            {
                // Each currency branch formats the same way and only the HTML-entity prefix
                // differs. The pattern has no fraction digits, so "2500.75" is rounded to "2,501",
                // using the default locale's separators. A currency other than INR, USD or EUR
                // leaves the price view with whatever the layout holds.
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                priceText = formatter.format(Double.parseDouble(price2));
                priceView.setText(
                        Html.fromHtml("&#8377;")+""+priceText);
            }

            //USD
            else if(sales.get(position).getAd_currency().equalsIgnoreCase("USD"))
            {
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                priceText = formatter.format(Double.parseDouble(price2));
                priceView.setText(
                        Html.fromHtml("&#36;")+""+priceText);

            }
            else if(sales.get(position).getAd_currency().equalsIgnoreCase("EUR"))
            {
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                priceText = formatter.format(Double.parseDouble(price2));
                priceView.setText(
                        Html.fromHtml("&#128;")+""+priceText);

            }
        }

        if(sales.get(position).getAd_title().isEmpty())                           // Check ad title
            titleView.setText("");
        else
            titleView.setText(sales.get(position).getAd_title());

        // Location falls back in steps: locality and city when a locality is set, otherwise city
        // and state when a state is set. Failing both, the location icon is hidden and the text is
        // cleared.
        if(sales.get(position).getLocation_locality().isEmpty()){                  // Check address
            if (sales.get(position).getLocation_state().isEmpty()) {
               addLayImage.setVisibility(View.GONE);
                locationView.setText(
                        "");
            } else {
                addLayImage.setVisibility(View.VISIBLE);
                locationView.setText(
                        sales.get(position).getLocation_city()+", "+sales.get(position).getLocation_state());
            }
        }
        else
        {
            addLayImage.setVisibility(View.VISIBLE);
            locationView.setText(
                    sales.get(position).getLocation_locality()+", "+sales.get(position).getLocation_city());
        }
        // Here the icon and count show only above 1, so a single view leaves a blank text and no
        // icon, while an empty value hides both.
        if(sales.get(position).getAd_views().isEmpty()) {                //Check ad_views
            viewsText.setVisibility(View.GONE);
            imgAd_View.setVisibility(View.GONE);
        }
        else {
            if (Integer.parseInt(sales.get(position).getAd_views())>1) {
                viewsText.setText(" " + sales.get(position).getAd_views() + " views ");
                imgAd_View.setVisibility((View.VISIBLE));
            } else {
                imgAd_View.setVisibility((View.GONE));
                viewsText.setText(" ");
            }
        }
        // img_name holds comma-separated file names, and the thumbnail name inserts _th before
        // every period of the first one. For example, "car.jpg,car2.jpg" loads car_th.jpg and
        // shows a count of 2. An empty name still splits into one element, so its count shows 1.
        String img=sales.get(position).getImg_name();
        String[] separated = img.split(",");
        String th_image=separated[0].replace(".","_th.");
        int imagesCount=separated.length;
        imagesCountView.setText(""+imagesCount);
        String url = "https://www.listings.example/images/" + th_image;
        // Glide loads asynchronously into this row's ImageView and shows the placeholder while the
        // image loads.
        Glide.with(context).load(url).placeholder(R.drawable.nlogo).into(imageView);


        // Connectivity is checked before the task starts; the analytics event is sent whether or
        // not the task runs.
        markSoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking internet connection
                if (networkChecker.isOnline(context))
                    new MarkSoldTask(position).execute();
                else
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_LONG).show();

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Sale Page")
                        .setAction("Sold")
                        .build());
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ad id travels in the Intent.
                Intent i = new Intent(context, Ad_Edit_Page.class);
                i.putExtra("ad_id",sales.get(position).getAd_id());
                context.startActivity(i);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Sale Page")
                        .setAction("Edit")
                        .build());
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion does not start here: confirmDelete asks first, and the event is
                // recorded even if the user then cancels.
                confirmDelete(position);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Sale Page")
                        .setAction("Delete")
                        .build());
            }
        });

        pushToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked view rather than the pushToTopButton field, because that field
                // points at the button of whichever row was inflated last.
                Button button = (Button) v;
                pushToTop(sales.get(position).getAd_id(), button);

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Sale Page")
                        .setAction("Push To Top")
                        .build());
            }
        });


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a fixed "secret" extra alongside the ad id and drops the transition
                // animation; the cast requires the context to be an Activity.
                Intent i=new Intent(context,Detail_Page_new.class);
                i.putExtra("secret","A");
                i.putExtra("ad_id",sales.get(position).getAd_id());
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(0, 0);

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Sale Page")
                        .setAction("Go to detail")
                        .build());
            }
        });

        return view;
    }

    /**
     * Marks one ad sold: it shows a blocking spinner, posts on a background thread, then reloads
     * My_Ads on success. The position is fixed when the task is created and the ad is looked up
     * again in the background, so the list must keep that index in place meanwhile.
     */
    private class MarkSoldTask extends AsyncTask<String, Integer, String> {
        int adPosition;
        ProgressDialog progressDialog;

        public MarkSoldTask(int adPosition) {
            this.adPosition = adPosition;
        }

        /**
         * Returns the response body on HTTP 200, and null on any other status or any exception;
         * the caller treats null as failure and shows nothing. The connection manager is shut down
         * in finally, so the client is released on both paths.
         */
        private String postMarkSold()
        {
            final String[] responseString = {""};
            HttpClient httpClient=new DefaultHttpClient();
            HttpPost httpPost=new HttpPost("https://www.listings.example/edit_mark.php");

            try
            {
                // The progress callback is empty, so the entity serves only as a multipart
                // container for the two string parts.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                    }
                });
                entity.addPart("user_id", new StringBody(sales.get(adPosition).getUser_id()));
                entity.addPart("ad", new StringBody(sales.get(adPosition).getAd_id()));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200)
                    responseString[0] = EntityUtils.toString(r_entity);
                else
                    responseString[0] = null;

            } catch (Exception e) {
                responseString[0] = null;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return responseString[0];
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opens with no title or message, then its content is swapped for an amber
            // indeterminate spinner on a transparent window. setCancelable(false) keeps Back from
            // closing it before onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, null, null);
            ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(spinner);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return postMarkSold();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Any non-null body counts as success; its content is not inspected.
            if(result!=null)
            {
                Toast.makeText(context, "Marked sold successfully!", Toast.LENGTH_SHORT).show();
                SharedPreferences sp = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
                String reviewStatus = sp.getString("review_ad_sold_once", "");
                // Moves the review flag from disable to enable only; completed, enable and any
                // other value are left as they are.
                if (reviewStatus.equals("disable")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("review_ad_sold_once", "enable");
                    editor.commit();
                } else if (reviewStatus.equals("completed")) {

                } else if (reviewStatus.equals("enable")) {

                }
                // Starts My_Ads with position "1" and finishes the current one so the list
                // reloads. The context must be a My_Ads instance or the cast throws.
                Intent i=new Intent(context,My_Ads.class);
                i.putExtra("position","1");
                context.startActivity(i);
                ((My_Ads) context).finish();

            }

        }
    }

    /**
     * Follows the same flow as MarkSoldTask against the same endpoint. The form carries a delete
     * flag and the ad id instead of a user id, and success reopens My_Ads without a position
     * extra.
     */
    private class DeleteAdTask extends AsyncTask<String, Integer, String> {
        int adPosition;
        ProgressDialog progressDialog;

        public DeleteAdTask(int adPosition) {
            this.adPosition = adPosition;
        }

        private String postDelete()
        {
            final String[] responseString = {""};
            HttpClient httpClient=new DefaultHttpClient();
            HttpPost httpPost=new HttpPost("https://www.listings.example/edit_mark.php");

            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                    }
                });
                // This delete part is what tells the request apart from the mark-sold one, which
                // sends user_id in its place.
                entity.addPart("delete", new StringBody("delete"));
                entity.addPart("ad", new StringBody(sales.get(adPosition).getAd_id()));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200)
                    responseString[0] = EntityUtils.toString(r_entity);
                else
                    responseString[0] = null;

            } catch (Exception e) {
                responseString[0] = null;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return responseString[0];
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, null, null);
            ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(spinner);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return postDelete();
        }

        @Override
        protected void onPostExecute(String result2) {
            super.onPostExecute(result2);
            progressDialog.dismiss();
            // As with marking sold, only a null result from a non-200 status or an exception
            // counts as failure, and failure shows nothing.
            if(result2!=null){
                Toast toast = Toast.makeText(context, "Your ad is removed from list!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                Intent i=new Intent(context,My_Ads.class);
                context.startActivity(i);
                ((My_Ads) context).finish();
            }
        }
    }

    /**
     * Asks for confirmation first. Only Ok checks connectivity and starts DeleteAdTask; Cancel
     * just closes the dialog.
     */
    private void confirmDelete(final int adPosition) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Do you want to permanently delete this ad?");

        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (networkChecker.isOnline(context)) {
                            new DeleteAdTask(adPosition).execute();
                        } else
                            Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Enqueues a Retrofit call so the request runs off the main thread. On Android the callbacks
     * come back on the main thread, which lets them touch the button directly.
     */
    private void pushToTop(String adId, final Button button) {
        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        Call<ApiResponse> call = apiService.pushToTop(adId);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponse apiResponse = response.body();
                // A null body, as Retrofit gives for a non-2xx response, ends the callback without
                // any message.
                if (apiResponse == null)
                    return;
                Toast.makeText(context, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                // Only this exact server message counts as success. The button then reads DONE on
                // the push-done colour and loses its listener, so it cannot be pressed again until
                // getView rebuilds the row. Any other message is only shown as a toast.
                if(apiResponse.getMessage().equals("Ad pushed to top successfully")) {
                    button.setText("DONE");
                    button.setTextColor(Color.WHITE);
                    button.setBackgroundColor(context.getResources().getColor(R.color.push_done_background));
                    button.setOnClickListener(null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On a network failure the call is only cancelled; the user gets no feedback and
                // the button stays unchanged.
                call.cancel();
            }
        });
    }
}
