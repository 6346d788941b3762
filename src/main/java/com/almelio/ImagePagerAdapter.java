/*
 * Pages through a list of image URLs, one zoomable view per page, loaded with the app's Volley
 * image loader. The page count comes from a numeric string supplied by the caller, not from the
 * list size.
 */
package com.almelio;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    Context           context;
    private ArrayList<String> imageUrls                 = new ArrayList<String>();
    private ImageLoader imageLoader;
    int    itemCount, startPosition;
    String title;
    RelativeLayout imageContainer;
    String         slots[]                  = new String[10];


    public ImagePagerAdapter(Context context, ArrayList<String> imageUrlss, String imagesCount, int position, String title2) {

        this.context = context;
        this.imageUrls = imageUrlss;
        this.startPosition = position;
        this.title = title2;
        // parseInt throws NumberFormatException for a non-numeric count. A count larger than the
        // list makes get throw in instantiateItem; that is caught, and the page shows an empty
        // image view.
        this.itemCount = Integer.parseInt(imagesCount);


    }

    @Override
    public int getCount() {
        return itemCount;
    }

    /**
     * The key for each page is the inflated root view, so pager_item's root must be a
     * RelativeLayout for this cast.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.pager_item, container, false);
        imageContainer = (RelativeLayout) itemView.findViewById(R.id.img_pager_item);
        TouchImageView img = new TouchImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER);
        img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        try {

            imageLoader = VolleySingleton.getInstance(context).getImageLoader();

            // The listener shows deatil_loading both while loading and on error; the same URL and
            // loader are then also handed to the view itself.
            imageLoader.get(imageUrls.get(position),
                            ImageLoader.getImageListener(img,
                                                         R.drawable.deatil_loading,
                                                         R.drawable.deatil_loading));

            img.setImageUrl(imageUrls.get(position), imageLoader);


        } catch (Exception e1) {
            e1.printStackTrace();
        }
        imageContainer.addView(img);

        // Adding the page to the container and returning it lets destroyItem remove the same
        // object later.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);

    }


}
