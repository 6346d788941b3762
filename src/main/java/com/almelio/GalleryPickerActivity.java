/*
 * Builds the grid once in onCreate. The image loader is set up with defaults unless it was already
 * set up, and a multi-select GalleryAdapter is attached. The adapter is then filled with every
 * image path the MediaStore returns, newest id first. Taps only toggle selection inside the
 * adapter. The done button copies the selected paths in the order getSelectedItems gives them and
 * finishes with RESULT_OK.
 */
package com.almelio;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Multiple photo picker behind the intent action "luminous.ACTION_MULTIPLE_PICK". Shows the
 * device's pictures in a grid, toggles a picture on tap and returns the chosen file paths as the
 * String[] extra "all_path".
 */
public class GalleryPickerActivity extends Activity {

    GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_picker);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton; init is skipped when another screen has already
        // configured it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        adapter = new GalleryAdapter(this, imageLoader);
        adapter.setMultiSelect(true);
        GridView grid = (GridView) findViewById(R.id.gridGallery);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleSelection(view, position);
            }
        });

        Button done = (Button) findViewById(R.id.btnGalleryOk);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectableImage> selected = adapter.getSelectedItems();
                // With nothing selected, the result is an empty array, not a missing extra.
                String[] allPath = new String[selected.size()];
                for (int i = 0; i < allPath.length; i++) {
                    allPath[i] = selected.get(i).path;
                }
                setResult(RESULT_OK, new Intent().putExtra("all_path", allPath));
                finish();
            }
        });

        adapter.setItems(getGalleryPhotos());
    }

    private ArrayList<SelectableImage> getGalleryPhotos() {
        ArrayList<SelectableImage> photos = new ArrayList<SelectableImage>();
        // Only the DATA column, the file path, is read, and sorting by _ID DESC puts the most
        // recently added images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media._ID + " DESC");
        // A null cursor leaves the list, and so the grid, empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SelectableImage image = new SelectableImage();
                image.path = cursor.getString(0);
                photos.add(image);
            }
            cursor.close();
        }
        return photos;
    }
}
