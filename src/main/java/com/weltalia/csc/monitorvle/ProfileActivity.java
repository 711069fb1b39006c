/*
 * Shows the registered VLE's profile and lets the user change it. The form has a map-location
 * item, three photo items and seven text or selection fields. On creation it is filled from the
 * VLE object pinned in Parse's local datastore, found by the object id kept in Hawk. "UPDATE
 * PROFILE" validates the form, asks for confirmation, saves the form values to that server object,
 * pins it locally and closes the screen. The photo and map buttons open CameraActivity or
 * MapLocateActivity with the field key and set a flag. The next onResume sees the flag and
 * re-reads only the keys in Common.VLE_Keys_extraCall from the local object.
 */
package com.weltalia.csc.monitorvle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.dkharrat.nexusdialog.FormController;
import com.github.dkharrat.nexusdialog.FormElementController;
import com.github.dkharrat.nexusdialog.controllers.EditTextController;
import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.controllers.SelectionController;
import com.weltalia.csc.monitorvle.tools.Common;
import com.weltalia.csc.monitorvle.tools.CustomFormElement_Camera;
import com.weltalia.csc.monitorvle.tools.CustomFormElement_Map;
import com.orhanobut.hawk.Hawk;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class ProfileActivity extends Activity {

	/**
	 * Screen name passed to Common.setAnalytics.
	 */
	String ActivityName = "ProfileA";
	Context ct;
	/**
	 * Holds the object from the latest local lookup; each retrieveSavedFormData callback
	 * overwrites it, with null when the lookup finds nothing.
	 */
	ParseObject currentVLE;

	private FormController formController;
	/**
	 * Set just before CameraActivity or MapLocateActivity starts and cleared in onResume, so only
	 * a return from those screens triggers a partial reload.
	 */
	boolean ExtraInfoActivityOpened = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getWindow()
		.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setTitle("Profile");

		Common.setAnalytics(this, ActivityName);

		Common.setActionBar("Profile",this).setDisplayHomeAsUpEnabled(true);

		// Hawk must be initialised here, before retrieveSavedFormData and the update handler read
		// the stored object id.
		Hawk.init(this).build();

		ct = this;

		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		// initialize NexusDialog and setup form
		formController = new FormController(this);

		// Order matters: the elements must exist and have views before retrieveSavedFormData
		// writes model values and looks up their label and image views.
		setupForm();
		retrieveSavedFormData(Common.VLE_Keys);
		setNaviLayout();
	}



	/**
	 * retrieveSavedFormData and the update handler address the form model by the keys in Common's
	 * arrays, so an element here is filled or saved only if its key appears in those arrays.
	 */
	protected void setupForm() {


		FormSectionController photoSection = new FormSectionController(this, "Please fill the following details:");


		//LOCATION OF CSC
		CustomFormElement_Map formItem = createCustomItem_Map(
				"locate_csc", "CSC Location",
				"Find your CSC Location on Map");		

		photoSection.addElement(formItem);
		////LOCATION OF CSC (END)



		//PHOTO OF VLE
		CustomFormElement_Camera formItem2 = createCustomItem_Camera(
				"photo_vle", "VLE Photo",
				"Take your Photo",true);
		photoSection.addElement(formItem2);
		////PHOTO OF VLE (END)


		CustomFormElement_Camera formItem2_outside = createCustomItem_Camera(
				"photo_csc_outside", "CSC Photo (Outside)",
				"Take Photo of CSC from outside",false);
		photoSection.addElement(formItem2_outside);				

		CustomFormElement_Camera formItem2_inside = createCustomItem_Camera(
				"photo_csc_inside", "CSC Photo (Inside)",
				"Take Photo of CSC from inside",false);
		photoSection.addElement(formItem2_inside);	


		// An empty title gives the text fields a section with no heading below the photo section.
		FormSectionController basicDetailsSection = new FormSectionController(this, "");

		basicDetailsSection.addElement(new EditTextController(this,
				"name", "Full Name", null,
				true,InputType.TYPE_CLASS_TEXT));

		basicDetailsSection.addElement(new SelectionController(this,
				"gender", "Gender", true, "Select", Arrays.asList("Male","Female"), true));

		basicDetailsSection.addElement(new EditTextController(this,
				"mobile", "Mobile Phone No", null,
				true,InputType.TYPE_CLASS_PHONE));


		basicDetailsSection.addElement(new EditTextController(this,
				"email", "Email ID", null,
				true,InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));


		basicDetailsSection.addElement(new EditTextController(this,
				"facebookid", "Facebook ID", null,
				true,InputType.TYPE_CLASS_TEXT));


		basicDetailsSection.addElement(new EditTextController(this,
				"csc_omt_id", "CSC OMT ID", null,
				true,InputType.TYPE_CLASS_TEXT));


		basicDetailsSection.addElement(new EditTextController(this,
				"csc_name", "CSC Name and Address", null,
				true,InputType.TYPE_CLASS_TEXT));	

		formController.addSection(photoSection);							

		formController.addSection(basicDetailsSection);

		ViewGroup containerView = (ViewGroup) findViewById(R.id.form_elements_container);




		// Builds a view for every element in the container; the later getElement(...).getView()
		// lookups depend on this having run.
		formController.addFormElementsToView(containerView);
	}


	/**
	 * isSelfie is true only for the VLE's own photo; the button text doubles as the instruction
	 * shown by CameraActivity.
	 */
	CustomFormElement_Camera createCustomItem_Camera(final String key,String QText, final String buttonText,final boolean isSelfie) 
	{
		final CustomFormElement_Camera customElem = new CustomFormElement_Camera(this, key, QText, true);
		Button but = customElem.getButton();
		but.setText("Click to " + buttonText);   
		but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intentGo = new Intent(ProfileActivity.this,CameraActivity.class);
				intentGo.putExtra("Instruction", buttonText);
				intentGo.putExtra("Key", key);
				intentGo.putExtra("isSelfie", isSelfie);
				// Set before starting the camera screen so the onResume that follows the return
				// reloads the extra-call keys.
				ExtraInfoActivityOpened = true;
				startActivity(intentGo);
			}});

		ImageView img = customElem.getImageView();
		// The blank placeholder stays until retrieveSavedFormData finds a stored photo for this
		// key.
		Picasso.with(ct).load(R.drawable.blank2).into(img);

		return customElem;
	}    


	/**
	 * Same pattern as the camera item, but MapLocateActivity receives only the field key.
	 */
	CustomFormElement_Map createCustomItem_Map(final String key, String QText, final String buttonText) 
	{
		final CustomFormElement_Map customElem = new CustomFormElement_Map(this, key, QText, true);



		Button but = customElem.getButton();

		but.setText("Click to " + buttonText);   
		but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ProfileActivity.this, MapLocateActivity.class);
				intent.putExtra("Key", key);
				ExtraInfoActivityOpened = true;
				startActivity(intent);

			}});

		ImageView img = customElem.getImageView();
		Picasso.with(ct).load(R.drawable.blank2).into(img);


		return customElem;
	}    


	void setNaviLayout()
	{

		Button bRight = (Button)findViewById(R.id.button_right);
		Button bLeft = (Button)findViewById(R.id.button_left);

		bLeft.setText("RETURN TO LIST");
		bLeft.setVisibility(View.VISIBLE);
		bLeft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}});

		bRight.setText("UPDATE PROFILE");
		bRight.setVisibility(View.VISIBLE);
		bRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The network check comes first; when offline, the form is not validated at all
				// and only the no-network dialog is shown.
				if(Common.checkNetworkStatus(ct,false))
				{

					// Library validation of required fields runs first, and the email format check
					// runs only if it passes. Example: all fields filled but email "abc" adds the
					// email line to Error and opens the alert instead of the confirmation.
					boolean isValid = formController.isValidInput();
					String Error = "Please correct following errors:\n";
					if (isValid) {

						// retrieve the email from the form model
						Object profile_email = formController.getModel().getValue("email");


						if(!Common.isValidEmailAddress(profile_email.toString()))
						{
							Error += "Email ID is not valid!  \n";
							isValid = false;
						}

						if(isValid)
						{
							final AlertDialog alertDialog = new AlertDialog.Builder(ct).create();
							alertDialog.setTitle("Are you sure?");
							alertDialog.setMessage("Have you entered everything correctly?");
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"No, Make Changes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();          

								}
							});     
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Yes, It is Correct", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// createWithoutData refers to the existing row with this id,
									// so saving updates that VLE instead of creating a new one.
									String ObjectID = Hawk.get(Common.hawklabel_VLE_ObjectID);
								
									final ParseObject vle_info = ParseObject.createWithoutData("VLE", ObjectID);

									// Copies every key in Common.VLE_Keys from the form model.
									// This includes photo and location keys, whose model values
									// were loaded from the stored object.
									for(int i=0;i<Common.VLE_Keys.length;i++)
									{
										vle_info.put(Common.VLE_Keys[i], formController.getModel().getValue(Common.VLE_Keys[i]));
									}
									final ProgressDialog pd = Common.newProgressIndicator("Updating VLE Information...",ct);
									// A failure to show the progress dialog is caught so the save
									// still goes ahead.
									try{
										pd.show();
									}catch(Exception e)
									{
										e.printStackTrace();
									}
									vle_info.saveInBackground(new SaveCallback(){
										@Override
										public void done(ParseException e) {
											if (e == null) {
												Log.d("Common-UpdateVLEFunction", "User data saved!");
												
												Log.e("VLE OBJECT TEST",vle_info.getString(Common.VLE_Keys[0]));
												
												// The local pin keeps the datastore copy in step
												// with the server, since retrieveSavedFormData reads
												// only from it; the screen closes only when the pin
												// succeeds.
												vle_info.pinInBackground(new SaveCallback(){
													@Override
													public void done(ParseException pinError) {
														if(pinError == null)
														{
														Toast.makeText(ct, "Successfully Updated!", Toast.LENGTH_SHORT).show();
														finish();
														}
														else
														{
															Log.e("STORE/PIN VLE ON LOCAL DATASTORE","FAILED");
															Toast.makeText(ct, "Network Error! Please Try Again!", Toast.LENGTH_SHORT).show();
														}
														
													}});
													
										} else {
											Toast.makeText(ct, "Updating VLE Information FAILED! Please Try Again!", Toast.LENGTH_SHORT).show();
											Log.d("Common-UpdateVLEFunction", "Error updating user data: " + e);
										}

										// Runs once the server save returns, whether it succeeded
										// or failed, without waiting for the pin callback.
										try{
											pd.dismiss();
										}catch(Exception e1){
											e1.printStackTrace();
										}
									}}); 
								}
							});
							alertDialog.show();
						}
						else
						{
							Common.showAlertMessage("Invalid Input", Error, ct);
						}

					} else {
						formController.showValidationErrors();
					}
				}
				else
				{
					Common.showNoNetworkDialog(ct);
				}
			}});

	}

	/**
	 * Looks up the VLE object in the local datastore by the id in Hawk. Each key with a non-null
	 * value is copied into the model and its label turns grey; a photo key also loads its file URL
	 * and a location key shows a fixed map icon. A null value turns the label red instead. On a
	 * lookup error or a missing object, nothing changes.
	 */
	void retrieveSavedFormData(final String[] VLE_Keys_ToRefresh) 
	{
		ParseQuery<ParseObject> query = ParseQuery.getQuery("VLE");
		// Defaults to null when no object id has been stored.
		String VLE_KEY = Hawk.get(Common.hawklabel_VLE_ObjectID, null);
		query.fromLocalDatastore();
		query.getInBackground(VLE_KEY, new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject VLE_Object,ParseException e) {
				currentVLE = VLE_Object;			
				if(e==null && currentVLE != null)
				{
					for(int i=0;i<VLE_Keys_ToRefresh.length;i++)
					{
						Object value= currentVLE.get(VLE_Keys_ToRefresh[i]);
						if(value != null)
						{
							Log.i("KEY: "+VLE_Keys_ToRefresh[i],""+value);
							formController.getModel().setValue(VLE_Keys_ToRefresh[i], value);

							try {
								// A case-insensitive linear scan of Common.VLE_Keys_photo decides
								// whether this key is a photo field.
								boolean isPhoto=false;
								for(int ii=0;ii<Common.VLE_Keys_photo.length;ii++)
								{
									if(VLE_Keys_ToRefresh[i].equalsIgnoreCase(Common.VLE_Keys_photo[ii]))
									{
										isPhoto= true;
										break;
									}
								}
								Log.e("isPhoto",""+isPhoto);

								if(isPhoto)
								{
									FormElementController Element = formController.getElement(VLE_Keys_ToRefresh[i]);
									ImageView img = (ImageView) Element.getView().findViewById(R.id.img);
									try {
										// If the value is not a ParseFile or its URL fails to
										// load, the placeholder is shown instead.
										ParseFile pf = (ParseFile)value;
										Log.i("IMG URL",pf.getUrl());
										Picasso.with(ct).load(pf.getUrl()).into(img);
									} catch (Exception e2) {
										Picasso.with(ct).load(R.drawable.blank2).into(img);
										e2.printStackTrace();
									}					
								}

							} catch (Exception e1) {
								e1.printStackTrace();
							}		


							try {
								// Location keys display a fixed map image; the stored value goes
								// only into the model.
								boolean isLocation=false;
								for(int jj=0;jj<Common.VLE_Keys_locate.length;jj++)
								{
									if(VLE_Keys_ToRefresh[i].equalsIgnoreCase(Common.VLE_Keys_locate[jj]))
									{
										isLocation= true;
										break;
									}
								}
								Log.e("isLocation",""+isLocation);

								if(isLocation)
								{
									FormElementController Element = formController.getElement(VLE_Keys_ToRefresh[i]);
									ImageView img = (ImageView) Element.getView().findViewById(R.id.img);
									try {

										Picasso.with(ct).load(R.drawable.mpr_hme).into(img);
									} catch (Exception e1) {
										e1.printStackTrace();
									}					
								}

							} catch (Exception e1) {
								e1.printStackTrace();
							}

							//SET To GRAY
							FormElementController Element = formController.getElement(VLE_Keys_ToRefresh[i]);
							TextView QLabel = (TextView) Element.getView().findViewById(R.id.field_label);
							QLabel.setTextColor(Color.parseColor("#808080"));


						}
						else
						{
							//SET To RED
							FormElementController Element = formController.getElement(VLE_Keys_ToRefresh[i]);
							Log.i("KEY: "+VLE_Keys_ToRefresh[i],"NULL");
							TextView QLabel = (TextView) Element.getView().findViewById(R.id.field_label);
							QLabel.setTextColor(Color.RED);

						}

					}
				}
			}});   


	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The reload happens only after the camera or map screen; the flag is reset on every
		// resume so ordinary resumes skip it.
		if(ExtraInfoActivityOpened)
		{
		retrieveSavedFormData(Common.VLE_Keys_extraCall); 
		}
		 ExtraInfoActivityOpened = false;
	}




	/**
	 * The action-bar home button goes through onBackPressed so it plays the same exit animation;
	 * any other item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;

		}

		return handled;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Reverses the slide animation set in onCreate.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
