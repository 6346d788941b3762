/*
 * Converts bitmaps to and from Base64, picks a downsampling factor so a large image decodes near
 * screen size, and saves a bitmap as a JPEG in the public pictures folder. decodeScaledBitmap
 * reads the image bounds first. It then uses calculateInSampleSize, which rounds
 * computeInitialSampleSize's estimate, to decode a scaled bitmap.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    public static Bitmap decodeBase64(String input) {

        // decodeByteArray returns null if the bytes are not an image the platform can decode.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * quality goes to compress, which ignores it for PNG.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {

        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

	/**
	 * Rounds the estimate up to a power of two when it is 8 or less, and up to a multiple of 8
	 * above that: 3 gives 4, 8 gives 8, 9 gives 16, 17 gives 24, and 0 or 1 gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int initialSize = computeInitialSampleSize(options, reqWidth, reqHeight);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that keeps the pixel count within reqWidth times
	 * reqHeight; upperBound is the largest that keeps both sides at least the shorter requested
	 * side. For a 4000 by 3000 image and a 1080 by 1920 request, lowerBound is
	 * ceil(sqrt(12,000,000 / 2,073,600)) = 3 and upperBound is min(3, 2) = 2, so 3 is returned and
	 * then rounded to 4.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		double w = options.outWidth;
		double h = options.outHeight;
		// A negative limit disables its bound, giving 1 for lowerBound and 128 for upperBound.
		long maxNumOfPixels = reqWidth * reqHeight;
		// Smaller screen side.
		int minSideLength = Math.min(reqHeight, reqWidth);

		int lowerBound = (maxNumOfPixels < 0) ? 1 : (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength < 0) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// When the bounds overlap, upperBound wins unless the side limit is negative.
		if (maxNumOfPixels < 0 && minSideLength < 0) {
			return 1;
		} else if (minSideLength < 0) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Decodes twice: the first pass, with inJustDecodeBounds, only fills outWidth and outHeight,
	 * and the second decodes pixels with the computed sample size and scaling.
	 */
	public static Bitmap decodeScaledBitmap(Context context, byte[] data) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth, screenHeight;
		// Before API 13 getSize is unavailable, so the deprecated width and height calls are used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth(); // deprecated
			screenHeight = display.getHeight(); // deprecated
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inMutable = true;
		Bitmap reusableBitmap = BitmapFactory.decodeByteArray(data, 0,
				data.length, options);
		options.inBitmap = reusableBitmap;
		options.inSampleSize = calculateInSampleSize(options, screenWidth,
				screenHeight);
		options.inScaled = true;
		// Density scaling brings the decoded width to the screen width: a 4000-wide image on a
		// 1080 screen gets sample size 4, so its 1000 pixels are scaled by 4320/4000 to 1080.
		options.inDensity = options.outWidth;
		options.inTargetDensity = screenWidth * options.inSampleSize;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length,
				options);
		return photo;
	}

	/**
	 * Names the file Image_ plus a yyyyMMdd_HHmmss timestamp, so two saves in the same second
	 * write to the same file, the later replacing the earlier.
	 */
	public static Uri saveImageToGallery(Context context, Bitmap source) {
		File pictureFileDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				".NearmeImages");
		// Returns null when the directory is absent and cannot be created.
		if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
			return null;
		}
		String photoFile = "Image";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String date = dateFormat.format(new Date());
		String fileName = photoFile + "_" + date + ".jpg";
		File pictureFile = new File(pictureFileDir.getPath() + File.separator
				+ fileName);
		// Write errors return null; the scan broadcast and URI are sent only after a successful
		// write.
		FileOutputStream fs = null;
		try {
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			source.compress(Bitmap.CompressFormat.JPEG, 100, s);
			fs = new FileOutputStream(pictureFile);
			fs.write(s.toByteArray());
			fs.close();
		} catch (Exception e) {
			return null;
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception ignored) {
				}
			}
		}
		Intent scanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(pictureFile);
		scanIntent.setData(contentUri);
		context.sendBroadcast(scanIntent);
		return contentUri;
	}
}
