/*
 * Lets the user pick a point on a hybrid Google map and store it as a Parse geo point on a VLE
 * record. The intent's "Key" extra names the field to write, and without it the activity closes at
 * once. The map centre is the chosen point: camera changes, drags, address searches and the
 * initial last-known location all end in refreshLatLonTV, which copies the camera target into
 * latLng and the two coordinate labels. The select button rounds latLng, asks for confirmation,
 * and SaveLocationToParse writes it to the VLE object whose ID is read from Hawk, closing the
 * activity on success.
 */
package com.weltalia.csc.monitorvle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.weltalia.csc.monitorvle.tools.Common;
import com.weltalia.csc.monitorvle.tools.MapCustomFragment;
import com.weltalia.csc.monitorvle.tools.MapWrapperLayout;
import com.orhanobut.hawk.Hawk;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class MapLocateActivity extends Activity{

	EditText searchstuff;
	Context ct;
	/**
	 * vle_item_key holds the "Key" extra, which is the name of the VLE field that receives the
	 * saved geo point.
	 */
	String RESULT,vle_item_key;
	public static final int MAPLOCATE_REQUEST = 2;
	/**
	 * Latest coordinate. refreshLatLonTV overwrites it with the camera centre, so after any camera
	 * move or drag it holds the map centre rather than a search or GPS result.
	 */
	public LatLng latLng;
	private GoogleMap googleMap;
	ProgressDialog pd;
	int requestCode,resultCode;
	String ActivityName="MapLocateActivity";
	private TextView lat_tv,lon_tv;
	
	/**
	 * Decimal places used both for the on-screen labels and for rounding the saved point. It is
	 * public, static and non-final, so a change affects every later format call.
	 */
	public static int MaximumFractionDigits = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maplocate);
		Common.setAnalytics(MapLocateActivity.this, ActivityName);
		// Hawk has to be initialised here before SaveLocationToParse reads the VLE object ID from
		// it.
		Hawk.init(this).build();
		Common.setActionBar("Locate CSC",MapLocateActivity.this).setDisplayHomeAsUpEnabled(true);
		pd = Common.newProgressIndicator("Loading...",MapLocateActivity.this);
		ct=MapLocateActivity.this;
		
		Intent intentFrom = getIntent();
		// With no "Key" extra there is no field to write to. finish() does not stop onCreate, so
		// the else branch is what keeps the rest of setup from running.
		if(!intentFrom.hasExtra("Key")){
			Toast.makeText(getApplicationContext(), "Loading Failed!", Toast.LENGTH_LONG).show();
			finish();
		} else {
			vle_item_key = intentFrom.getExtras().getString("Key");
			lat_tv=(TextView) findViewById(R.id.lat);
			lon_tv=(TextView) findViewById(R.id.lon);
			lat_tv.setText("");
			lon_tv.setText("");
			
			searchstuff=(EditText) findViewById(R.id.searchbox);
			Button b_select = (Button) findViewById(R.id.selectbutton);
			b_select.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(latLng!=null) {
						// Locale.US forces a dot separator so Double.parseDouble can read the text
						// back. With six fraction digits, 28.61393912 becomes "28.613939" and then
						// the double 28.613939.
						DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
					    df.setMaximumFractionDigits(MaximumFractionDigits);
					    df.setMinimumFractionDigits(MaximumFractionDigits);
								    
					   	final double lat=Double.parseDouble(df.format(latLng.latitude)); 
					    final double lon=Double.parseDouble(df.format(latLng.longitude));
			
					       AlertDialog alertDialog = new AlertDialog.Builder(ct).create();
					       alertDialog.setTitle("Have you marked CSC Location?");
					       alertDialog.setMessage("If you have placed the marker at your CSC Location, Save the Location.");        
					       // Declining discards the point and closes the activity without saving.
					       alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No, Cancel", 
					       new DialogInterface.OnClickListener() {
					       @Override
					       public void onClick(DialogInterface dialog, int which) {
					    	   Toast.makeText(ct, "Location has NOT been saved!", Toast.LENGTH_SHORT).show();
					    	   finish();
					       }
					       }); 
					       alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes, Save Location", 
					       new DialogInterface.OnClickListener() {
					       @Override
					       public void onClick(DialogInterface dialog, int which) {
					    	   // Saving happens only after confirmation and uses the rounded
					    	   // values captured above.
					    	   SaveLocationToParse(lat,lon);
					       }
					       });
					       alertDialog.show();
					       
				       
					       System.out.println("Result Available!"+RESULT);
					} else {
						// This branch runs only while latLng is null, and the activity closes
						// without saving.
						Toast.makeText(ct, "CSC Location has NOT been marked!", Toast.LENGTH_LONG).show();
						finish();
						System.out.println("No Result Available!");
		
					}
				}
			});
			
			Button b_search = (Button) findViewById(R.id.searchbutton);
			b_search.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						
						String text=searchstuff.getText().toString();
						if(!text.isEmpty()) {
							Geocoder geo=new Geocoder(getBaseContext());
							// The call asks for at most one match. An empty result makes get(0)
							// throw, and the catch below only prints it, so the map stays where it
							// was.
							List<Address> gotAddresses=geo.getFromLocationName(text, 1);
							double latitude=gotAddresses.get(0).getLatitude();
							double longitude=gotAddresses.get(0).getLongitude();
							latLng = new LatLng(latitude, longitude);
							// The map is centred first and then zoomed to 14. refreshLatLonTV then
							// reads the new camera target back into latLng.
							googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
							googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
							refreshLatLonTV();
						} else {
							Toast.makeText(ct, "Please type in an address first", Toast.LENGTH_LONG).show();			
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			});
				
			// Any exception during map setup, such as a null googleMap after initilizeMap, is only
			// printed. The rest of this block is then skipped.
			try {
				initilizeMap();
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.getUiSettings().setCompassEnabled(true);
				googleMap.getUiSettings().setRotateGesturesEnabled(true);
				// Each camera change re-reads the centre, which keeps latLng and the labels in
				// step with the map.
				googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			        @Override
			        public void onCameraChange(CameraPosition position) 
			        {
						System.out.println("Refresh from OnCameraChange");
			            refreshLatLonTV();
			        }
			    });
				googleMap.setMyLocationEnabled(true);
			   	getCurrentLocationCheck();

				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				// With enabledOnly set to true and an empty Criteria, the best enabled provider is
				// chosen. Its last fix, if one exists, becomes the starting centre at zoom 14.
				String provider = locationManager.getBestProvider(criteria, true);
				Location lastLocation = locationManager.getLastKnownLocation(provider);
				if (lastLocation!=null) {
					double longitude = lastLocation.getLongitude();
					double latitude = lastLocation.getLatitude();
					latLng = new LatLng(latitude, longitude);
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(14)); 
					refreshLatLonTV();
				} else {
					// With no last fix, the map starts at a fixed point at zoom 2 so that a wide
					// area is visible.
					latLng = new LatLng(29, 79);
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(2));
					refreshLatLonTV();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false when either provider is off, after showing a dialog whose OK button opens the
	 * system location settings. Otherwise it returns true and shows nothing.
	 */
	private boolean getCurrentLocationCheck() {
		// Prompts the user to enable location services if GPS or network provider is off
		boolean canStartUpdatingLocation=true;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MapLocateActivity.this);
			builder.setTitle("Location Services Not Active");
			builder.setMessage("Please enable Location Services and GPS");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// Show location settings when the user acknowledges the alert dialog
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
			          // User cancelled the dialog
					}
			        });
			Dialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
			canStartUpdatingLocation=false;
		}
		   	 
		   	 
		return canStartUpdatingLocation;
	}


	/**
	 * The body runs only while googleMap is null, so the call from onResume after a successful
	 * onCreate does nothing. The drag listener refreshes the coordinates while the user drags the
	 * map.
	 */
	private void initilizeMap() {
        if (googleMap == null) {
        	MapCustomFragment customMapFragment =  ((MapCustomFragment) getFragmentManager().findFragmentById(R.id.map));
        	customMapFragment.setOnDragListener(new MapWrapperLayout.OnDragListener() {
                @Override
                public void onDrag(MotionEvent motionEvent) {
    				System.out.println("Refresh from onDrag");
                    refreshLatLonTV();
                }
    		});
        	
            googleMap = customMapFragment.getMap();
 
            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! Unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
	
	/**
	 * Copies the camera centre into latLng and shows it with six fraction digits. This
	 * DecimalFormat follows the device locale, so the separator can differ from the Locale.US
	 * format used when saving.
	 */
	private void refreshLatLonTV() {
		latLng = googleMap.getCameraPosition().target;
	    if(latLng!=null) {
	    	DecimalFormat df = new DecimalFormat();
	    	df.setMaximumFractionDigits(MaximumFractionDigits);
	    	df.setMinimumFractionDigits(MaximumFractionDigits);
	    	lat_tv.setText("Latitude: "+df.format(latLng.latitude));
	    	lon_tv.setText("Longitude: "+df.format(latLng.longitude));
	    }
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Retries map creation on each resume. It does nothing once googleMap is set.
		initilizeMap();
	}



	@Override
	public void onPause() {
		super.onPause();
	}



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnvalue=false;
        // Only the action bar's up button is handled, and it acts like back. Any other item
        // returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnvalue=true;
                break;
        }
        return returnvalue;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    	// Transition is set after super.onBackPressed finishes the activity, so the closing slide uses it.
    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        // This toast appears on every back press, including the up button, because
        // onOptionsItemSelected routes there.
        Toast.makeText(getApplicationContext(), "Cancelled. Location of CSC NOT saved!", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Writes the point without fetching the record first. createWithoutData builds a reference
     * from the stored object ID, and only the vle_item_key field is set on it.
     */
    void SaveLocationToParse(double Lat, double Long) {
		boolean networkOK = Common.checkNetworkStatus(ct, false);
		// With no network the dialog is shown, nothing is saved, and the activity stays open.
		if(!networkOK){
			Common.showNoNetworkDialog(ct);
		} else {
			try{
				pd.show();
			} catch (Exception e){
				e.printStackTrace();
			}
			String ObjectID = Hawk.get(Common.hawklabel_VLE_ObjectID);
			ParseGeoPoint point = new ParseGeoPoint(Lat, Long);
			Log.i("CSC Location = ", Lat+", "+Long);
			ParseObject obVLE = ParseObject.createWithoutData("VLE", ObjectID);
			obVLE.put(vle_item_key, point);
			// On success the activity closes. On failure it stays open so the user can try again.
			// The progress dialog is dismissed in both cases.
			obVLE.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException saveError) {
					if(saveError==null){
						Toast.makeText(ct, "CSC Location successfully saved!", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(ct,"Network Error! CSC Location not saved!", Toast.LENGTH_LONG).show();
					}
					try {
						pd.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
    }
	
}
