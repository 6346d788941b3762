/*
 * Runs the photo step through a headless PhotoFragment, added by tag with no view, so that it can
 * receive permission and activity results. The fragment first asks for permissions. It then starts
 * either the camera, with an output file, or a content picker. On a successful result it opens
 * SaveGallery and finishes the activity; a refusal, cancel or failure just finishes it. onCreate
 * passes pickFromGallery to the fragment as the "gallery" argument, and that argument chooses the
 * source. photoPath is kept in the instance state, so a recreated fragment still knows where the
 * camera wrote.
 */
package com.almelio;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The sell flow's photo step. Asks for the permissions through RuntimePermissionActivity, takes a
 * photo with the camera app (Posting_Gallery: picks one from the device's pictures) and hands it
 * to SaveGallery with "filePath" and "selectedImageUri".
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Hook for the photo source: false here means the camera, and a subclass returning true gets
     * the content picker instead.
     */
    protected boolean pickFromGallery() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is restored with the activity, so it is added only once.
        if (savedInstanceState == null) {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putBoolean("gallery", pickFromGallery());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(fragment, "photo").commit();
        }
    }

    public static class PhotoFragment extends Fragment {
        /**
         * Request codes that tell apart the three results handled in onActivityResult.
         */
        private static final int REQUEST_PERMISSION = 1;
        private static final int REQUEST_CAMERA = 2;
        private static final int REQUEST_GALLERY = 3;
        /**
         * Absolute path of the file the camera was told to write; null until startPhotoSource has
         * created it.
         */
        private String photoPath;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On recreation only the path is restored and no new request is started, so a pending
            // result still arrives in onActivityResult without a duplicate.
            if (savedInstanceState != null) {
                photoPath = savedInstanceState.getString("photo_path");
                return;
            }
            // Storage is asked for only where it is still granted (below Android 10).
            String[] storage = Build.VERSION.SDK_INT < 29
                    ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : null;
            // Camera mode asks for CAMERA together with any storage permission. Gallery mode asks
            // only for storage, and from API 29 on there is nothing to ask, so it goes straight to
            // the picker.
            if (!getArguments().getBoolean("gallery")) {
                RuntimePermissionActivity.launchForResult(this, REQUEST_PERMISSION,
                        Manifest.permission.CAMERA, storage);
            } else if (storage != null) {
                RuntimePermissionActivity.launchForResult(this, REQUEST_PERMISSION, storage[0]);
            } else {
                startPhotoSource();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("photo_path", photoPath);
        }

        private void startPhotoSource() {
            if (getArguments().getBoolean("gallery")) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
                return;
            }
            // If the folder cannot be created, the step ends without a photo.
            File photo = createImageFile();
            if (photo == null) {
                getActivity().finish();
                return;
            }
            photoPath = photo.getAbsolutePath();
            // Above API 23 the file is shared as a FileProvider content Uri with read and write
            // grants; older versions pass a plain file Uri.
            Uri output = Build.VERSION.SDK_INT > 23
                    ? FileProvider.getUriForFile(getActivity(), "com.almelio", photo) : Uri.fromFile(photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        }

        private File createImageFile() {
            // The photo goes into a dot-named subfolder of the app's own external pictures
            // directory, created on demand.
            File dir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), ".NearmeImages");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // Names follow IMG_ plus yyyyMMdd_HHmmss in local time, so they are unique only to the
            // second.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            return new File(dir, "IMG_" + timeStamp + ".jpg");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_PERMISSION) {
                // The permission step reports success through the boolean REQUESTED_PERMISSION
                // extra; a missing result or false ends the step.
                if (data != null && data.getBooleanExtra(RuntimePermissionActivity.REQUESTED_PERMISSION, false)) {
                    startPhotoSource();
                } else {
                    getActivity().finish();
                }
            } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photoPath != null) {
                showPhoto(Uri.fromFile(new File(photoPath)));
            } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
                try {
                    // The picked picture is copied, screen-sized, into the app's picture folder so
                    // that SaveGallery gets a file path.
                    InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                    // The whole stream is read into memory in 8 KB chunks before decoding.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    Bitmap bitmap = ImageUtils.decodeScaledBitmap(getActivity(), bytes.toByteArray());
                    showPhoto(ImageUtils.saveImageToGallery(getActivity(), bitmap));
                } catch (Exception e) {
                    getActivity().finish();
                }
            } else {
                // A cancelled camera or picker, a null picked Uri or any other request code closes
                // the activity.
                getActivity().finish();
            }
        }

        private void showPhoto(Uri photoUri) {
            Intent intent = new Intent(getActivity(), SaveGallery.class);
            // SaveGallery receives the same photo both as a bare path and as the full Uri string.
            intent.putExtra("filePath", photoUri.getPath());
            intent.putExtra("selectedImageUri", photoUri.toString());
            startActivity(intent);
            getActivity().finish();
        }
    }
}
