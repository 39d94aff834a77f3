/*
 * Shows a picture for the user to position inside a square holder and saves the framed area as a
 * 620 by 620 JPEG. The source URI is set through the static setUri before launch. onResume decodes
 * it, downsampled to about the screen width, rotates it by its EXIF orientation and shows it in
 * the TouchImageView. The check button snapshots the holder's drawing cache on the main thread and
 * posts a private SubmitRequestEvent, which onEventAsync handles on a background thread by scaling
 * and writing the file. An OnImageSaved event tagged with this class returns the file path with
 * RESULT_OK; the close button returns RESULT_CANCELED.
 */
package com.telrenor.hiprecision.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.model.events.OnImageSaved;
import com.telrenor.hiprecision.utils.GalleryUtils;
import com.telrenor.hiprecision.utils.LogUtil;
import com.telrenor.hiprecision.views.TouchImageView;
import com.telrenor.hiprecision.views.WidthSpecSquareRelativeLayout;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropperActivity extends Activity  {
	private Bitmap _bitmap;
	/**
	 * Static so setUri can set it before the activity exists; onResume reads it on every resume.
	 */
	private static Uri _uri;
	private ProgressDialog _progressDialog;
	/**
	 * Screen width in pixels, the size decodeUri downsamples toward.
	 */
	private int _deviceWidth;
	private WidthSpecSquareRelativeLayout _imageHolderLayout;
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.layout_close_button) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				_progressDialog = ProgressDialog.show(CropperActivity.this, null, "Cropping photo...");
				// The snapshot of the holder is taken here, on the main thread that draws it.
				_imageHolderLayout.setDrawingCacheEnabled(true);
				_imageHolderLayout.buildDrawingCache();
				_bitmap = _imageHolderLayout.getDrawingCache();
				EventBus.getDefault().post(new SubmitRequestEvent());
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_new_cropper);
		
		Crashlytics.setString("last_UI_action", "Cropper Activity");
		
		getActionBar().hide();
		
		DisplayMetrics dm = new DisplayMetrics ();
	    getWindowManager ().getDefaultDisplay ().getMetrics (dm);
	    
	    _deviceWidth = dm.widthPixels;
	    
	    EventBus.getDefault().register(this);
	    
	    RelativeLayout closeButtonLayout = (RelativeLayout) findViewById(R.id.layout_close_button);
		RelativeLayout checkButtonLayout = (RelativeLayout) findViewById(R.id.layout_check_button);		
		_imageHolderLayout = (WidthSpecSquareRelativeLayout) findViewById(R.id.layout_image_holder);
		
		closeButtonLayout.setOnClickListener(clickListener);
		checkButtonLayout.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Turning the cache off drops any earlier snapshot, so the next check click builds a fresh
		// one.
		_imageHolderLayout.setDrawingCacheEnabled(false);
		
		final TouchImageView imageTouch = (TouchImageView) findViewById(R.id.image_touch);
		
	    Handler handler = new Handler();
	    // The Handler belongs to the main thread, so after the 50 ms delay runOnUiThread runs the
	    // body at once; the image loads after onResume has returned.
	    handler.postDelayed(new Runnable() {

	    	@Override
			public void run() {
	    		CropperActivity.this.runOnUiThread(new Runnable() {
	    			
	    			@Override
	    			public void run() {
	    				try {
	    					ExifInterface exif = new ExifInterface(_uri.getPath());      
	    			        // Only orientations 90, 180 and 270 add a rotation; any other value,
	    			        // including undefined or mirrored ones, leaves the matrix unchanged.
	    			        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
	    			        int rotationInDegrees = 0;
	    			        Matrix matrix = new Matrix();
	    			        
	    			        if (rotation == ExifInterface.ORIENTATION_ROTATE_90) { 
	    			        	rotationInDegrees = 90;
	    			        	
	    			        	matrix.postRotate(rotationInDegrees);
	    			        } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
	    			        	rotationInDegrees = 180;
	    			        	
	    			        	matrix.postRotate(rotationInDegrees);
	    			        } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) { 
	    			        	rotationInDegrees = 270;
	    			        	
	    			        	matrix.postRotate(rotationInDegrees);
	    			        }
	    					
	    					// decodeUri returns null when the file cannot be opened or decoded,
	    					// and then nothing is shown.
	    					Bitmap bitmap = decodeUri(_uri);
	    					
	    					if (bitmap != null) {
	    						// With 90 or 270 the sides swap, so for example a 1080x1920 decode
	    						// becomes 1920x1080.
	    						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
	    					
	    						imageTouch.setImageBitmap(bitmap);
	    					}
	    				} catch (IOException e) {
	    					LogUtil.e("Error", e);
	    				}
	    			}
	    		});
	    	}
	    }, 50L);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
		
		if (_bitmap != null) {
			if(!_bitmap.isRecycled()) {
				_bitmap.recycle();
				
				_bitmap = null;

			}
		}
	}

	public static void setUri(Uri uri) {
		_uri = uri;
	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with inSampleSize
	 * set to the smallest power of two that brings both sides below _deviceWidth. Returns null if
	 * the file cannot be opened.
	 */
	public Bitmap decodeUri(Uri selectedImage) {
		Bitmap selectedBitmap = null;
		
		ParcelFileDescriptor parcelFD = null;
		
		try {
			parcelFD = getContentResolver().openFileDescriptor(selectedImage, "r");
			
			FileDescriptor imageSource = parcelFD.getFileDescriptor();

		    BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    BitmapFactory.decodeFileDescriptor(imageSource, null, o);
		    
		    final int REQUIRED_SIZE = _deviceWidth;
		    int width_tmp = o.outWidth, height_tmp = o.outHeight;
		    int scale = 1;
		    // Example with a 3000x2000 image and width 1080: 3000,2000 becomes 1500,1000 and then
		    // 750,500, so scale ends at 4.
		    while (true) {
		        if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
		            break;
		        }
		        
		        width_tmp /= 2;
		        height_tmp /= 2;
		        scale *= 2;
		    }
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize = scale;
		    selectedBitmap = BitmapFactory.decodeFileDescriptor(imageSource, null, o2);
		} catch (FileNotFoundException e) {
		} finally {
			if (parcelFD != null) {
	            try {
	            	parcelFD.close();
	            } catch (IOException e) {
	            }
	        }
		}
		
		return selectedBitmap;
	}
		
	/**
	 * Runs on an EventBus background thread, so compression and file writing stay off the main
	 * thread. It works on the snapshot the click handler took.
	 */
	public void onEventAsync(SubmitRequestEvent request) {
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
			
			// The output is always 620x620; ratioX and ratioY scale each side separately, so a
			// non-square snapshot is stretched, not cropped.
			int finSize = 620;
			
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			Bitmap scaledBitmap = Bitmap.createBitmap(finSize, finSize, Bitmap.Config.ARGB_8888);
			float ratioX = finSize / (float) _bitmap.getWidth();
			float ratioY = finSize / (float) _bitmap.getHeight();
			float middleX = finSize / 2.0f;
			float middleY = finSize / 2.0f;

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

			Canvas canvas = new Canvas(scaledBitmap); 
			canvas.setMatrix(scaleMatrix);
			// Drawing centred on (310,310) and scaling about that same point maps the snapshot
			// exactly onto the canvas: for a 1080-wide snapshot x starts at 310-540=-230, and -230
			// maps to 310+(-540)(620/1080)=0.
			canvas.drawBitmap(_bitmap, middleX - _bitmap.getWidth() / 2, middleY - _bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
			
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);
			
			byte[] bitmapData = byteArray.toByteArray();
			
			// The bytes are fully written and closed before the gallery is notified, and that call
			// receives CropperActivity.class, the source onEventMainThread checks for.
			File file = GalleryUtils.getOutputMediaFile();
			file.createNewFile();
			FileOutputStream fileoutputstream = new FileOutputStream(file);
			
			try {
				fileoutputstream.write(bitmapData);
			} finally {
				fileoutputstream.close();
			}
			GalleryUtils.notifyImageDataSetChanged(this, file.getAbsolutePath(), 
					CropperActivity.class);
		} catch (IOException e) {
			LogUtil.e("Error", e);
			// An untagged save event closes the dialog and leaves the user here to try again.
			EventBus.getDefault().post(new OnImageSaved(null));
		}
	}
	
	/**
	 * Any OnImageSaved closes the progress dialog, including events from other sources. Only an
	 * event whose source matches this class sets the file path as the intent data and finishes
	 * with RESULT_OK.
	 */
	public void onEventMainThread(OnImageSaved request) {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		
		if (request.isSameSourceClass(CropperActivity.class)) {
			Intent intent = getIntent();
			intent.setData(Uri.parse(request.getImageAbsoluteFilePath()));
			
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Empty marker event that moves the save work onto onEventAsync; because it is private, only
	 * this class posts it.
	 */
	private static class SubmitRequestEvent {
		
	}
}
