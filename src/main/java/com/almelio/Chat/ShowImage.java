/*
 * Shows one chat image full screen. onCreate reads the URL from the "Image" extra, which the
 * launching intent must supply, replaces every "_m" with "_large" (e.g. "pic_m.jpg" becomes
 * "pic_large.jpg"), and loads it with Glide, showing the loading drawable while loading and on
 * error. The back key and the back image both just close the activity.
 */
package com.almelio.Chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.almelio.R;

public class ShowImage extends Activity {

    String imageUrl;

    @Override
    public void onBackPressed() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_view);
        ImageView image = (ImageView) findViewById(R.id.Image);
        ImageView bck = (ImageView) findViewById(R.id.back_01);
        imageUrl = getIntent().getExtras().getString("Image");
        imageUrl = imageUrl.replace("_m", "_large");
        Glide.with(getApplicationContext()).load(imageUrl)
                .placeholder(R.drawable.loading2)
                .error(R.drawable.loading2).into(image);

        //If the back image is pressed, the screen is closed.

        bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
