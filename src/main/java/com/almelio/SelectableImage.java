package com.almelio;

/**
 * A bean to hold path and selection state of an image.
 */
public class SelectableImage {

    public boolean selected = false;
    public String path;
}
