/*
 * Captures a View into a Bitmap through its drawing cache and JPEG-compresses bitmaps into byte
 * arrays or into files under a fixed screenshots directory. File writes and broadcast compression
 * run on AsyncTask threads. saveScreenshotAndNotify throttles broadcasts with a static last bitmap
 * and timestamp, which cleanCache resets so the next capture is always sent.
 */
package com.zalrafen.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Snapshot{

    public static final String SCREEN_BROADCAST_REQUEST_INTENT = "com.zalrafen.screenImage.in";
    public static final String SCREEN_SNAPSHOT_REQUEST_INTENT = "com.zalrafen.screenImage.snapshot";
    
    public static final String SCREEN_EXTRA_SNAPSHOT_FILE_NAME = "com.zalrafen.screenImage.filename";
    public static final String SCREENSHOTS_LOCATIONS = "/sdcard/zalrafen/screenshots";

	/**
	 * Saves a view to sdcard
	 *
	 * @param v the view to save
	 */
	public static boolean saveViewToSdcard(View v, String fileName) {
		// Returns true as soon as the view is captured; the file is written later in the
		// background, and write failures are only logged.
		Bitmap b = viewAsBitmap(v);
		if (b != null) {
            saveBitmapToSdcardAsync(b, fileName);
			return true;
		}

		return false;
	}

	public static byte[] getViewImageAsBytes(View v, int quality) {
		Bitmap b = viewAsBitmap(v);
		if (b == null) {
			return null;
		}

		return scaleBitmapToBytes(b, quality, 1f);
	}

	public static Bitmap viewAsBitmap(View v) {
		// The drawing cache is turned on only for the capture and turned off again afterwards, so
		// the view's own setting is left as it was.
		boolean wasEnabled = v.isDrawingCacheEnabled();
		if (!wasEnabled) {
			v.setDrawingCacheEnabled(true);
		}

		Bitmap bitmap = null;
		try {
			// If the cache is null or copying fails, the exception is logged and null is returned.
			bitmap = Bitmap.createBitmap(v.getDrawingCache());
		} catch (Exception e) {
			Log.e(TAG, "Failed to create screen bitmap", e);
			e.printStackTrace();
		}

		if (!wasEnabled) {
			v.setDrawingCacheEnabled(false);
		}

		return bitmap;
	}

	public static byte[] scaleBitmapToBytes(Bitmap bitmap, int quality, float scaleDown) {
		// scaleDown must be in (0, 1]; 1 keeps the size, and 0.8 on a 1280x720 bitmap gives
		// 1024x576, with the int casts truncating.
		if (scaleDown <= 0f || scaleDown > 1f)
			return null;

		ByteArrayOutputStream stream = null;
		try {
			if (scaleDown != 1f)
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaleDown),
						(int) (bitmap.getHeight() * scaleDown), false);

			stream = new ByteArrayOutputStream();
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
				Log.d(TAG, "compressing screenshot failed");
				return null;
			}

			Log.d(TAG, "compressed screenshot to " + stream.size() + " bytes");
			stream.flush();
			stream.close();

			return stream.toByteArray();
		} catch (Exception e) {
			Log.d(TAG, "compressing screenshot exception " + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	public static void saveBitmapToSdcardAsync(final Bitmap bitmap, String fileName) {
		File sddir = new File(Snapshot.SCREENSHOTS_LOCATIONS);
		if (!sddir.exists()) {
			Log.d(TAG, "creating " + sddir.getPath());
			// If the directory cannot be created, nothing is written and no task is started.
			if (!sddir.mkdirs()) {
				Log.e(TAG, "!!!!!!!!! failed creating " + sddir.getPath());
				return;
			}
		}

		if (fileName == null || fileName.isEmpty())
			fileName = System.currentTimeMillis() + ".jpg";

		final String path = Snapshot.SCREENSHOTS_LOCATIONS + "/" + fileName;
		(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				Log.d(TAG, "saveScreenshot: " + path);
				try {
					TimeMeasure t = new TimeMeasure("saveScreenshot");
					FileOutputStream fos = new FileOutputStream(path);
					if (fos != null) {
						// Files are always written at JPEG quality 60, whatever quality the
						// byte-array methods use.
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos)) {
							Log.d(TAG, "Compress/Write failed: " + path);
						}

						fos.flush();
						fos.close();
						Log.d(TAG, "Saved: " + path);
						t.total("save complated");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}
		}).execute();
	}

	public static Bitmap bytesToBitmap(byte[] imageAsBytes)
	{
		try
		{
			// A null array throws and yields null; data BitmapFactory cannot decode also yields
			// null.
			return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static byte[] imageFileAsBytes(String imagePath, int quality)
	{
		try {
			// decodeFile returns null for a missing or undecodable file, so compress then throws
			// and the catch returns null.
			Bitmap bm = BitmapFactory.decodeFile(imagePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, quality, baos); //bm is the bitmap object
			return baos.toByteArray();
		}
		catch(Exception e)
		{
			return null;
		}
		
	}
	
	private static Bitmap sLastBitmapSent = null;
	private static long sLastSendBitmapTs=0;

	public static void cleanCache(){
		sLastBitmapSent = null;
		sLastSendBitmapTs=0;
	}

	/**
	 * Returns false when capture fails or the image repeats within 10 seconds, and true once a
	 * compression task is queued; the broadcast is sent later on the main thread, and only if
	 * compression succeeds.
	 */
	public static boolean saveScreenshotAndNotify(final Context context, View v){
		final TimeMeasure t = new TimeMeasure("SSSS");
		final Bitmap b = Snapshot.viewAsBitmap(v);
		t.total("after viewAsBitmap");
		if(b == null)
			return false;

		long currTs=System.currentTimeMillis();
		boolean imageChangedOrLongTimePassed=true;

		// Example: an image sent at 0 s is skipped when captured unchanged at 4 s and is sent
		// again at 10 s; a different image is sent at once.
		if(b.sameAs(sLastBitmapSent)){
			imageChangedOrLongTimePassed=false;
			long dt = currTs-sLastSendBitmapTs;

			if(dt>=10*1000)
				imageChangedOrLongTimePassed=true;
		}

		if(!imageChangedOrLongTimePassed)
			return false;

		t.total("after sameAs");

		// The cache is updated before compressing, so an identical image is held back for 10
		// seconds even if this compression fails.
		sLastBitmapSent = b;
		sLastSendBitmapTs=System.currentTimeMillis();

		(new AsyncTask<Void, Void, byte[]>() {

			@Override
			protected byte[] doInBackground(Void... arg0) {
				// Broadcast images use JPEG quality 5 at 0.8 scale.
				byte[] res = scaleBitmapToBytes(b, 5, 0.8f);
				t.total("after compressBitmapToBytes");
				return res;
			}

			@Override
			protected void onPostExecute(byte[] result) {
				if (result == null)
					return;

				Intent i = new Intent("com.zalrafen.screenImage.out");
				i.putExtra("data", result);
				context.sendBroadcast(i);

				t.total("after sendBroadcast");
			}
			
		}).execute();
		
		return true;
	}

	private static final String TAG = "SCREEN";
}
