// Stand-in for the image compressor library, which can't be had. Written from the app's callers:
// new ImageCompressor(context).compress(File) -> File and .compressToBitmap(File) -> Bitmap.
// It scales a photo down to fit about 612x816 and writes it as a JPEG (quality 75) into the cache dir.
package image.compress.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    private static final int MAX_WIDTH = 612;
    private static final int MAX_HEIGHT = 816;
    private static final int QUALITY = 75;

    private final Context context;

    public ImageCompressor(Context context) {
        this.context = context;
    }

    /** Writes a scaled-down JPEG copy of the image into the cache dir and returns that file. */
    public File compress(File imageFile) throws IOException {
        Bitmap bitmap = decodeScaled(imageFile);
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File out = new File(dir, imageFile.getName());
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.flush();
        } finally {
            fos.close();
            bitmap.recycle();
        }
        return out;
    }

    /** Returns the image scaled down and JPEG-compressed, as a Bitmap. */
    public Bitmap compressToBitmap(File imageFile) throws IOException {
        File compressed = compress(imageFile);
        Bitmap bitmap = BitmapFactory.decodeFile(compressed.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + compressed);
        }
        return bitmap;
    }

    private Bitmap decodeScaled(File imageFile) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("Cannot decode " + imageFile);
        }
        int sample = 1;
        while (width / (sample * 2) >= MAX_WIDTH && height / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("Cannot decode " + imageFile);
        }
        float ratio = Math.min((float) MAX_WIDTH / decoded.getWidth(), (float) MAX_HEIGHT / decoded.getHeight());
        if (ratio >= 1f) {
            return decoded;
        }
        int w = Math.max(1, Math.round(decoded.getWidth() * ratio));
        int h = Math.max(1, Math.round(decoded.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
