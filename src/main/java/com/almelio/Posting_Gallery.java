package com.almelio;

/**
 * The sell flow's photo step started from the device's pictures instead of the camera; the
 * picked photo goes on to SaveGallery like a taken one.
 */
public class Posting_Gallery extends CameraActivity {

    @Override
    protected boolean pickFromGallery() {
        return true;
    }
}
