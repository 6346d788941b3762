/*
 * Shows a grid of ad cards built from a list of Responses, each with a formatted price, a title, a
 * thumbnail, a sold overlay and a favorite toggle. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which hand off to createHolder and bindHolder. bindHolder fills the
 * AdViewHolder views and attaches click listeners. Tapping the price area opens the detail screen
 * for that ad. Tapping the heart flips the ad's favorite flag in the list and sends the change to
 * the server through updateFavorite. The user's email, read once in the constructor, decides
 * whether the heart shows and identifies the user in the favorite request.
 */
package com.almelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiService;
import com.almelio.logger.Log;

import java.text.DecimalFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AdGridAdapter extends RecyclerView.Adapter {
    /**
     * Email read from the "EmailTable" preferences, or "" when none is saved. It is compared with
     * each ad's owner email and sent with every favorite update.
     */
    String email;
    AppUtils helper;
    /**
     * Most recently bound holder, overwritten on every bindHolder call.
     */
    AdViewHolder lastHolder;
    ConnectivityChecker networkUtil;
    Tracker tracker;
    /**
     * Scratch fields for the thumbnail name. They are rewritten on every bind, so they only hold
     * meaning during a single bindHolder call.
     */
    String[] imageNames;
    String imageName;
    private Context context;
    private List<Responses> ads;

    public AdGridAdapter(Context context, List<Responses> ads) {
        this.context = context;
        this.ads = ads;
        SharedPreferences shared11 = context.getSharedPreferences("EmailTable", 0);
        this.email = shared11.getString("email", "");
        helper = new AppUtils();
        networkUtil=new ConnectivityChecker();
        // The cast requires the application class to be ApplicationSingleton; otherwise
        // construction throws ClassCastException.
        ApplicationSingleton application = (ApplicationSingleton) context.getApplicationContext();
        tracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AdGridAdapter.AdViewHolder) holder, position);
    }

    public AdViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_list, parent, false);
        return new AdViewHolder(v);
    }

    public void bindHolder(final AdViewHolder holder, final int position) {
        lastHolder = holder;
        // Strip punctuation other than the decimal point so the price can be parsed as a number
        String c_price = ads.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");
        // A price of exactly "0" hides the price; a price shown for a previous binding is
        // reset in the branches below.
        if (ads.get(position).getAd_price().equals("0")) {
            holder.priceText.setVisibility(View.GONE);
        }
        // Currency matching is exact and case-sensitive. "INR", "USD", "EUR" and lowercase "usd"
        // get a sign, while any other code, such as "eur", falls to the final branch and hides the
        // price. Each branch parses the stripped price, so an empty or non-numeric value makes
        // Double.parseDouble throw NumberFormatException.
        if(ads.get(position).getAd_currency().equals("INR")) {
            if (ads.get(position).getAd_price().equals("0")) {
                holder.priceText.setVisibility(View.GONE);
            } else {
                holder.priceText.setVisibility(View.VISIBLE);
            }
            // DecimalFormat uses only the last group size, so "#,##,###" groups by three and keeps
            // no fraction digits. For example, "12,345.60" is stripped to "12345.60", parsed as
            // 12345.6 and printed as "12,346" with half-even rounding.
            DecimalFormat formatter = new DecimalFormat("#,##,###");

            double d = Double.parseDouble(c_price);

            String yourFormattedString = formatter.format(d);

            // Prefixes the formatted number with the currency sign decoded from an HTML character
            // reference.
            holder.priceText.setText((Html.fromHtml("&#8377;")) + yourFormattedString);
        } else if(ads.get(position).getAd_currency().equals("USD")){
            if (!ads.get(position).getAd_price().equals("0")) {
                holder.priceText.setVisibility(View.VISIBLE);
            } else {
                holder.priceText.setVisibility(View.GONE);
            }
            DecimalFormat formatter = new DecimalFormat("#,##,###");
            double d = Double.parseDouble(c_price);
            String yourFormattedString = formatter.format(d);
            Log.e("USD",yourFormattedString);
            holder.priceText.setText((Html.fromHtml("&#36;")) + yourFormattedString);

        }else if(ads.get(position).getAd_currency().equals("EUR")){
            if (ads.get(position).getAd_price().equals("0")) {
                holder.priceText.setVisibility(View.GONE);
            } else {
                holder.priceText.setVisibility(View.VISIBLE);
            }
            DecimalFormat formatter = new DecimalFormat("#,##,###");
            double d = Double.parseDouble(c_price);
            String yourFormattedString = formatter.format(d);
            holder.priceText.setText((Html.fromHtml("&#128;")) + yourFormattedString);
        }else if(ads.get(position).getAd_currency().equals("usd")){
            if (!ads.get(position).getAd_price().equals("0")) {
                holder.priceText.setVisibility(View.VISIBLE);
            } else {
                holder.priceText.setVisibility(View.GONE);
            }
            DecimalFormat formatter = new DecimalFormat("#,##,###");
            double d = Double.parseDouble(c_price);
            String yourFormattedString = formatter.format(d);
            holder.priceText.setText((Html.fromHtml("&#36;")) + yourFormattedString);

        } else {
            // An unlisted currency hides the price even when the amount is nonzero.
            holder.priceText.setVisibility(View.GONE);
        }


        // Visibility is set in both branches because a recycled holder keeps the state of its
        // previous ad.
        if (ads.get(position).getAd_title().isEmpty()) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(ads.get(position).getAd_title());
        }
        // Only the first comma-separated image name is used. replace swaps every "." for "_th.",
        // so "car.jpg" becomes "car_th.jpg" and "a.b.jpg" becomes "a_th.b_th.jpg". An empty
        // img_name yields an empty file name.
        imageNames = ads.get(position).getImg_name().split(",");
        imageName = imageNames[0].replace(".", "_th" + ".");
        // The placeholder drawable shows while the thumbnail loads.
        Glide.with(context)
                .load("https://www.adhost.example/images/" + imageName)
                .placeholder(R.drawable.nlogo)
                .into(holder.adImage);
        // Status "2" marks a sold ad: the overlay shows and the heart is hidden. Otherwise the
        // heart is INVISIBLE on the user's own ads, which keeps its layout space, and VISIBLE on
        // other ads.
        if (ads.get(position).getAd_status().equals("2")) {
            holder.soldImage.setVisibility(View.VISIBLE);
            holder.favoriteButton.setVisibility(View.GONE);
        } else {
            holder.soldImage.setVisibility(View.GONE);
            if (email.equals(ads.get(position).getUser_email())) {
                holder.favoriteButton.setVisibility(View.INVISIBLE);
            } else {
                holder.favoriteButton.setVisibility(View.VISIBLE);
            }

        }
        // The heart icon is set even when the heart is hidden, so it matches the flag whenever the
        // view is shown.
        if (ads.get(position).getIs_favorite()) {
            holder.favoriteButton.setImageResource(R.drawable.favorite);
        } else {
            holder.favoriteButton.setImageResource(R.drawable.non_favorite);
        }
        // Both listeners capture the position passed at bind time and read ads at that index when
        // clicked. The list must therefore not change order unless the items are rebound.
        holder.priceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Detail_Page_new.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("secret", "A");
                intent.putExtra("ad_id", ads.get(position).getAd_id());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
                tracker.send(new HitBuilders.EventBuilder().setCategory("Main Page").setAction("Detail Page").build());

            }
        });
        // Offline taps only show a toast. Online taps flip the flag in the list and the icon at
        // once, before the server replies. updateFavorite's callback shows the server message but
        // never changes the flag back.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(networkUtil.isOnline(context)) {
                    if (ads.get(position).getIs_favorite()) {
                        ads.get(position).setIs_favorite(false);
                        // "delete" removes the favorite and "favorite" adds it; the local flag has
                        // already been flipped when the request is sent.
                        updateFavorite(position, "delete");
                        holder.favoriteButton.setImageResource(R.drawable.non_favorite);
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Main Page").setAction("Favorite").setLabel("Remove from Favorite").build());
                    } else {
                        ads.get(position).setIs_favorite(true);
                        updateFavorite(position, "favorite");
                        holder.favoriteButton.setImageResource(R.drawable.favorite);
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Main Page").setAction("Favorite").setLabel("Add to Favorite").build());

                    }
                }else {
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position itself.
        return position;
    }

    /**
     * Holds one card's views, looked up once per inflated grid_item_list so that binding needs no
     * repeated findViewById calls.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout priceContainer;
        TextView titleText, priceText;
        CardView card;
        ImageView adImage, soldImage, favoriteButton;



        public AdViewHolder(View itemView) {
            super(itemView);


            priceContainer = (LinearLayout) itemView.findViewById(R.id.lt);
            priceText = (TextView) itemView.findViewById(R.id.price);
            titleText = (TextView) itemView.findViewById(R.id.title);
            card = (CardView) itemView.findViewById(R.id.card);
           adImage = (ImageView) itemView.findViewById(R.id.ad_image);

            soldImage = (ImageView) itemView.findViewById(R.id.ad_image_sold);
            favoriteButton = (ImageView) itemView.findViewById(R.id.img_favorite);


        }
    }

    private void updateFavorite(final int position, String addOn) {
        // A service instance is created from the shared client on every call, and the request runs
        // asynchronously through enqueue.
        ApiService api = com.almelio.api.ApiClient.getClient().create(ApiService.class);

        Call<com.almelio.model.ApiResponse> call = api.updateFavorite(ads.get(position).getAd_id(), this.email, addOn);

        call.enqueue(new Callback<com.almelio.model.ApiResponse>() {
            @Override
            public void onResponse(Call<com.almelio.model.ApiResponse> call, Response<com.almelio.model.ApiResponse> response) {
                try {
                    // A non-success response leaves the body null, so getMessage throws and the
                    // catch shows the generic server message instead.
                    com.almelio.model.ApiResponse jsonResponse = response.body();
                    String str = jsonResponse.getMessage();
                    Toast.makeText(AdGridAdapter.this.context, str, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(AdGridAdapter.this.context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<com.almelio.model.ApiResponse> call, Throwable t) {
                try {
                    call.cancel();
                } catch (Exception e2) {
                }
            }
        });
    }
}
