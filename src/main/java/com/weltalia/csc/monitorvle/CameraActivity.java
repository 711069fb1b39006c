package com.weltalia.csc.monitorvle;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltalia.csc.monitorvle.tools.Common;
import com.orhanobut.hawk.Hawk;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks the camera app for one photo, previews it, and uploads it to the VLE object under the item
 * key passed in the intent.
 */
public class CameraActivity extends Activity {

	Context ct;
	ProgressDialog pd;

	// Activity request codes
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	// directory name to store captured images and videos
	private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";

	private Uri fileUri; // file url to store image/video

	private ImageView imgPreview;

	String vle_item_key;

	boolean isSelfie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		// ActivityName is declared further down, but as a field initializer it is already set when
		// onCreate runs.
		Common.setAnalytics(this, ActivityName);

		ct = this;
		// Hawk must be initialised before SaveImageToParse reads the stored object ID.
		Hawk.init(this).build();

		ActionBar actionBar = Common.setActionBar("Capture Photo", this);
		actionBar.setDisplayHomeAsUpEnabled(true);
		this.overridePendingTransition(R.anim.pull_in_right,
				R.anim.push_out_left);

		pd = Common.newProgressIndicator("Loading...", this);

		String v;

		Intent intentFrom = getIntent();

		// All three extras must be present; otherwise a toast is shown and the activity closes
		// without opening the camera.
		if (intentFrom.hasExtra("Instruction") && intentFrom.hasExtra("Key")
				&& intentFrom.hasExtra("isSelfie")) {

			v = intentFrom.getExtras().getString("Instruction");
			vle_item_key = intentFrom.getExtras().getString("Key");

			isSelfie = intentFrom.getExtras().getBoolean("isSelfie");

			// The selfie flag only adds a line to the instruction text; which lens is used is left
			// to the user and the camera app.
			if (isSelfie) {
				v += "\nUse Front Facing Camera to Take Photo of your Face";
			}

			TextView status_complete = (TextView) findViewById(R.id.status);
			status_complete.setText(v);

			// A null fileUri means no photo is pending; SAVE, the back prompt and the preview all
			// branch on it.
			fileUri = null;
			imgPreview = (ImageView) findViewById(R.id.imgPreview);

			// Checking camera availability
			if (!isDeviceSupportCamera()) {
				Toast.makeText(getApplicationContext(),
						"Sorry! Your device doesn't support camera",
						Toast.LENGTH_LONG).show();
				// closes the activity if the device doesn't have a camera
				finish();
			} else {
				// Buttons are wired before the camera opens, so they are ready when the camera
				// returns.
				setNaviLayout();

				// capture image, unless the screen is recreated while the camera app has it open
				if (savedInstanceState == null) {
					captureImage();
				}
			}
		} else {

			Toast.makeText(getApplicationContext(), "Loading Failed!",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	void setNaviLayout() {

		Button bRight = (Button) findViewById(R.id.button_right);
		Button bLeft = (Button) findViewById(R.id.button_left);

		Button bMid = (Button) findViewById(R.id.button_middle);

		bRight.setVisibility(View.VISIBLE);
		bRight.setText("SAVE");
		bRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SaveImageToParse();
			}
		});

		bLeft.setVisibility(View.VISIBLE);
		bLeft.setText("CANCEL");
		bLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		bMid.setVisibility(View.VISIBLE);
		bMid.setText("TAKE PHOTO");
		bMid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				captureImage();
			}
		});
	}

	/**
	 * Checking device has camera hardware or not
	 * */
	private boolean isDeviceSupportCamera() {
		if (getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/**
	 * Launches the camera app to capture an image
	 */
	private void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// A new timestamped file is made for each capture. Names have one-second resolution, so
		// two captures within the same second target the same file.
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

		// With EXTRA_OUTPUT the camera writes the full image to this file, so the result reads the
		// photo from fileUri rather than from the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		// start the image capture Intent
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}

	/**
	 * Here we store the file url as it will be null after returning from camera
	 * app
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save file url in bundle as it will be null on screen orientation
		// changes
		outState.putParcelable("file_uri", fileUri);
	}

	/*
	 * Here we restore the fileUri again
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// get the file url
		fileUri = savedInstanceState.getParcelable("file_uri");
	}

	/**
	 * Recording video
	 */
	private void recordVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

		fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);

		// set video quality
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

		// name
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		// start the video capture Intent
		startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
	}

	/**
	 * Receiving activity result method will be called after closing the camera
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if the result is capturing Image
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			// Cancel and failure both clear fileUri, so SAVE then asks for a photo and back leaves
			// without a prompt.
			if (resultCode == RESULT_OK) {
				// successfully captured the image
				// display it in image view
				previewCapturedImage();
			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(getApplicationContext(),
						"Photo Capture has been cancelled!", Toast.LENGTH_SHORT)
						.show();
				fileUri = null;
			} else {
				// failed to capture image
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to capture Photo!", Toast.LENGTH_SHORT)
						.show();
				fileUri = null;
			}
		}
	}

	/**
	 * Display image from a path to ImageView
	 */
	private void previewCapturedImage() {
		try {
			// show image preview
			imgPreview.setVisibility(View.VISIBLE);

			BitmapFactory.Options options = new BitmapFactory.Options();

			// down sizing image as it throws OutOfMemory Exception for larger
			// images
			options.inSampleSize = 8;

			// With inSampleSize 8 a 4000x3000 photo decodes to 500x375, 1/64 of the pixels. A null
			// fileUri throws here and is caught, leaving the preview empty.
			final Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
					options);

			imgPreview.setImageBitmap(bitmap);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the photo first, then stores it on the VLE object. Without a network only the
	 * no-network dialog is shown.
	 */
	void SaveImageToParse() {

		if (!Common.checkNetworkStatus(ct, false)) {
			Common.showNoNetworkDialog(ct);
		} else {

			try {
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The name combines the stored object ID and the item key, e.g. ID "abc" and key
			// "item_a" give "vle-abc-item-item_a.JPEG".
			final String ObjectID = Hawk.get(Common.hawklabel_VLE_ObjectID);
			String onePhotoName = "vle-" + ObjectID + "-item-" + vle_item_key
					+ ".JPEG";
			Log.i("Image Name", onePhotoName);

			// The progress dialog is dismissed here when there is no photo, and otherwise in the
			// object save callback.
			if (fileUri == null) {
				Toast.makeText(ct, "Please take a photo first, then SAVE.",
						Toast.LENGTH_LONG).show();

				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The bytes sent are read from the path Common.compressImage returns, not from
				// fileUri.
				String CompressedFile_Name = Common.compressImage(ct,
						fileUri.getPath());

				BitmapFactory.Options options = new BitmapFactory.Options();

				// By default sampleSize is 1 (That is original image)
				// sampleSize = 8 means it will give you an image 8 times
				// smaller in width and height than the original.
				options.inSampleSize = 1;
				final Bitmap bitmap = BitmapFactory.decodeFile(
						CompressedFile_Name, options);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Quality 100 is the top JPEG setting, so this re-encoding keeps as much detail as
				// JPEG allows.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				byte[] image = stream.toByteArray();

				// Create the ParseFile
				Log.i("Image Size After Compression", bitmap.getByteCount()
						+ " bytes");
				// The byte count logged above is the decoded bitmap's pixel memory, not the size
				// of the JPEG being uploaded.
				final ParseFile file = new ParseFile(onePhotoName, image);
				// The object is saved inside the file callback, so the file has been through its
				// save before the field that points to it is written.
				file.saveInBackground(new SaveCallback() {
					public void done(com.parse.ParseException e) {
						// Reference the existing VLE object
						ParseObject obVLE = ParseObject.createWithoutData(
								"VLE", ObjectID);
						// Store the uploaded file under the item's key
						obVLE.put(vle_item_key, file);

						// Save the New Stuff
						obVLE.saveInBackground(new SaveCallback() {

							@Override
							public void done(com.parse.ParseException e) {
								// Success closes the activity; on error it stays open with the
								// photo still pending, so SAVE can be pressed again.
								if (e == null) {
									Toast.makeText(ct,
											"Photo successfully saved!",
											Toast.LENGTH_LONG).show();
									finish();
								} else {
									Toast.makeText(ct,
											"Network Error! Photo NOT saved!",
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}

								try {
									pd.dismiss();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						});
					}
				});
			}
		}
	}

	/**
	 * ------------ Helper Methods ---------------------- 
	 * */

	/**
	 * Creating file uri to store image/video; null when there is no file to give
	 */
	public Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/**
	 * returning image / video
	 */
	private static File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Files go under the public Pictures directory in the "Hello Camera" folder. Returns
			// null when that folder cannot be created.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME,
						"Oops! Failed create " + IMAGE_DIRECTORY_NAME
								+ " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			// Names follow IMG_yyyyMMdd_HHmmss.jpg in the device's default locale.
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			// Any type other than image or video yields null.
			return null;
		}

		return mediaFile;
	}

	String ActivityName = "CameraActivity";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is consumed; every other item returns false.
		boolean consumed = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			consumed = true;
			break;

		default:

			break;
		}

		return consumed;
	}

	@Override
	public void onBackPressed() {
		// With no pending photo, or no network to save it, it leaves at once; with a photo and a
		// network it asks whether to save first.
		this.overridePendingTransition(R.anim.pull_in_left,
				R.anim.push_out_right);

		if (fileUri == null || !Common.checkNetworkStatus(ct, false)) {
			Toast.makeText(ct, "Photo has NOT been saved!", Toast.LENGTH_SHORT)
					.show();
			super.onBackPressed();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(ct).create();
			alertDialog.setTitle("Save Image?");
			alertDialog
					.setMessage("Do you want to save this image? This image will be discarded if you cancel.");
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					"No, Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(ct, "Photo has NOT been saved!",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					});
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					"Yes, Save Image", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saving closes the activity only once the upload succeeds.
							SaveImageToParse();
						}
					});
			alertDialog.show();
		}

	}

}
