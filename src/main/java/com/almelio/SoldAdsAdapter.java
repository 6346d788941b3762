/*
 * Builds the rows of a list of ads the user has already marked as sold. Each row shows the price
 * in the ad's currency, the title, the location, the view count and a thumbnail. A row's delete
 * icon opens a confirmation dialog, which then starts DeleteAdTask. That task posts the ad id to
 * the server and, on an HTTP 200 reply, restarts My_Ads on its second tab and closes the current
 * one. The view fields are shared by all rows and are reassigned on every getView, so only
 * listeners that capture the row's position stay tied to their row.
 */
package com.almelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almelio.POJO.Sads;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SoldAdsAdapter extends BaseAdapter {
    private Context context;
    private List<Sads> ads;

    TextView titleView, locationView, viewCountView, priceView, imageCountView, adViewsView;
    ImageView viewIcon, adImageView, locationLayout, deleteButton;
    Button soldButton;

    String price;

    ConnectivityChecker network;

    /**
     * context must be the My_Ads activity, because the delete task casts it to My_Ads after a
     * successful delete.
     */
    public SoldAdsAdapter(Context context, List<Sads> ads) {
        this.context = context;
        this.ads = ads;
        network = new ConnectivityChecker();
    }
    String [] buffer = new String[10];
    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not reused.
        final View itemView = inflater.inflate(R.layout.sold_item_new, parent, false);

        viewIcon = (ImageView) itemView.findViewById(R.id.ad_view_img);
        locationLayout = (ImageView) itemView.findViewById(R.id.add_lay);
        viewCountView = (TextView) itemView.findViewById(R.id.ad_view);
        locationView = (TextView) itemView.findViewById(R.id.location);
        priceView = (TextView) itemView.findViewById(R.id.price);
        adImageView = (ImageView) itemView.findViewById(R.id.ad_image);

        imageCountView = (TextView) itemView.findViewById(R.id.txt_ad_images_count);
        titleView = (TextView) itemView.findViewById(R.id.title);
        adViewsView = (TextView) itemView.findViewById(R.id.ad_view);
        soldButton = (Button)itemView.findViewById(R.id.btn_ad_sold);
        deleteButton = (ImageView)itemView.findViewById(R.id.delete);

        // A null duration still shows the "Sold : " label with nothing after it.
        if (ads.get(position).getAd_time_duration() == null){
            soldButton.setText("Sold : ");
        }
        else {
            soldButton.setText("Sold : " + ads.get(position).getAd_time_duration());
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });
        // adViewsView and viewCountView come from the same id, so this text is replaced by the
        // views block below unless the view count is empty, in which case that view is hidden.
        adViewsView.setText("Ad Views : " + ads.get(position).getAd_views());

        price = ads.get(position).getAd_price();
        // Strips punctuation other than the decimal point, so "1,250.50" becomes "1250.50" for
        // the later parseDouble calls.
        price = price.replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*","");
        // A zero price shows an empty label; the INR branch is skipped, and the USD and EUR checks
        // below are skipped as well.
        if (price.equals("0")){
            priceView.setText("");
        }else {

            if (ads.get(position).getAd_currency().equalsIgnoreCase("INR")){
                // DecimalFormat groups by the last interval in the pattern, so "#,##,###" groups
                // in threes. The pattern has no fraction part, so the number is rounded half-even:
                // "1250.50" shows as "1,250". A price with letters or spaces left in it makes
                // parseDouble throw.
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                String yourFormattedString = formatter.format(Double.parseDouble(price));
                priceView.setText(Html.fromHtml("&#8377;") + yourFormattedString);}
        }

        // The USD and EUR checks sit outside the zero-price else, so they test the price again.
        if (!price.equals("0") && ads.get(position).getAd_currency().equalsIgnoreCase("USD")){
            DecimalFormat formatter = new DecimalFormat("#,##,###");
            String yourFormattedString = formatter.format(Double.parseDouble(price));
            priceView.setText(Html.fromHtml("&#36;") + yourFormattedString);
        }
        if (!price.equals("0") && ads.get(position).getAd_currency().equalsIgnoreCase("EUR")){
            DecimalFormat formatter = new DecimalFormat("#,##,###");
            String yourFormattedString = formatter.format(Double.parseDouble(price));
            priceView.setText(Html.fromHtml("&#128;") + yourFormattedString);
        }

        // Any currency other than INR, USD or EUR leaves the price label with whatever text the
        // layout gave it.
        if (ads.get(position).getAd_title().isEmpty()) {
            titleView.setText("");
        } else {
            titleView.setText(ads.get(position).getAd_title());

        }
        // For example, locality "Andheri" and city "Mumbai" show "Andheri, Mumbai". With no
        // locality but a state present, the label shows "city, state". With both empty, the
        // location icon is hidden.
        if (ads.get(position).getLocation_locality().isEmpty()){
            if (ads.get(position).getLocation_state().isEmpty()){
                locationLayout.setVisibility(View.GONE);
                locationView.setText("");
            }else {
                locationLayout.setVisibility(View.VISIBLE);
                locationView.setText(ads.get(position).getLocation_city()+", "+ ads.get(position).getLocation_state());
            }
        }else {
            locationLayout.setVisibility(View.VISIBLE);
            locationView.setText(ads.get(position).getLocation_locality()+", "+ ads.get(position).getLocation_city());
        }

        // An empty count hides the label and icon, and a count above 1 shows " 5 views ". A count
        // of 0 or 1 shows a blank label. Text that is not a number makes parseInt throw.
        if (ads.get(position).getAd_views().isEmpty()){
            viewCountView.setVisibility(View.GONE);
            viewIcon.setVisibility(View.GONE);
        }else if ((Integer.parseInt(ads.get(position).getAd_views()))>1){
            viewCountView.setText(" "+ ads.get(position).getAd_views() + " views ");
            viewIcon.setVisibility(View.VISIBLE);
        }else {
            viewIcon.setVisibility(View.GONE);
            viewCountView.setText(" ");
        }

        // Thumbnail of the first image in the comma-separated list
        String img_th = ads.get(position).getImg_name();
        // The number of comma-separated names is shown as the photo count: "a.jpg,b.jpg" gives 2
        // and a thumbnail name of "a_th.jpg". An empty name list still splits into one element, so
        // it shows 1.
        String[] buffer = img_th.split(",");
        img_th = buffer[0];
        // replace changes every dot, so "car.front.jpg" becomes "car_th.front_th.jpg".
        img_th = img_th.replace(".","_th.");
        imageCountView.setText(""+buffer.length);
        com.bumptech.glide.Glide.with(context)
                .load("https://www.classifieds.example/images/" + img_th)
                .placeholder(R.drawable.nlogo)
                .into(adImageView);


        // Tapping a row only shows a toast; it never opens the ad.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "You have already marked it as sold", Toast.LENGTH_SHORT).show();

            }
        });


        return itemView;
    }
    /**
     * The online check runs when Ok is tapped, not when the dialog opens. The position was
     * captured by the row's listener, so it must still match the list when the task runs.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Do you want to permanently delete this ad?");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (network.isOnline(context)){
                    DeleteAdTask deleteAdTask = new DeleteAdTask(position);
                    deleteAdTask.execute(new String[0]);

                }else{
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private class DeleteAdTask extends AsyncTask{

        int adPosition;
        ProgressDialog progressDialog;
        boolean deleteSucceeded;
        public DeleteAdTask(int position) {
            adPosition = position;

        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // ProgressDialog.show has already displayed the dialog. Its content is then swapped
            // for a tinted spinner on a transparent window, and the dialog cannot be cancelled, so
            // the user waits until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, null,null);

            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);


            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();


        }
        /**
         * Send POST request to delete the ad
         *
         * @return Response body or error message
         */
        private String sendDeleteRequest() {


            // Runs on the background thread. Only an HTTP 200 sets deleteSucceeded. Any other
            // status, or a thrown exception, returns a text message instead.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/ad_edit_mark.php");
            HttpResponse httpResponse = null;
            String jsonResult;

            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {

                            }
                        });

                // The request sends two multipart fields: "delete" with the value "delete", and
                // "ad" with the id of the ad at adPosition.
                entity.addPart("delete", new StringBody("delete"));
                entity.addPart("ad",
                        new StringBody(ads.get(adPosition).getAd_id()));


                httpPost.setEntity(entity);

                httpResponse = httpClient.execute(httpPost);
                HttpEntity responseEntity = httpResponse.getEntity();
                int responseStatusCode = httpResponse.getStatusLine().getStatusCode();
                if (responseStatusCode == 200) {

                    jsonResult = EntityUtils.toString(responseEntity);
                    deleteSucceeded = true;
                }

                else {
                    jsonResult = "Error occurred! Http Status Code: "
                            + responseStatusCode;
                }
            } catch (Exception e) {
                jsonResult = e.toString();
            } finally {
                // The connection manager is shut down in finally, so this happens on success, on a
                // non-200 reply, and when an exception is thrown.
                httpClient.getConnectionManager().shutdown();
            }

            return jsonResult;
        }

        /**
         * The url arguments are ignored; the endpoint is fixed inside sendDeleteRequest.
         */
        protected String runDeleteRequest(String... urls) {
            return sendDeleteRequest();
        }

        /**
         * Called after completion of request, removes dialog, shows a toast and reopens the ads list
         *
         * @param result Response string from the server
         */
        protected void onDeleteFinished(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed on every outcome. On failure no message is shown to the
            // user.
            progressDialog.dismiss();
            // The result is never null, so success is taken from the recorded 200 status.
            if (result != null && deleteSucceeded) {

                Toast toast = Toast.makeText(context, "Your ad is removed from list!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                // Reopens My_Ads with "position" set to "1" and finishes the current My_Ads
                // instance. The cast throws if the adapter was created with any other context.
                Intent i = new Intent(context, My_Ads.class);
                i.putExtra("position", "1");
                context.startActivity(i);
                My_Ads ma = (My_Ads)context;
                ma.finish();

            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because confirmDelete calls execute(new String[0]), which passes that
            // String array itself as the params array.
            return runDeleteRequest(((String[]) params));
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, which is why the dialog, the toast and the
            // activity switch are handled there.
            onDeleteFinished((String) o);
        }


    }
}
