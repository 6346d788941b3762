package media.upload;

/**
 * An image uploaded for an ad; SaveGallery keeps one as a field.
 */
public class UploadedImage {
}
