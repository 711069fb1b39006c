/*
 * Registers a new VLE. Seven text and selection fields are validated, then after confirmation
 * written to a new Parse "VLE" object, which is saved to the server and pinned locally. Only when
 * both steps succeed does Hawk record isRegistered as true and store the new object id;
 * SplashActivity is then started and this screen finishes. Field values are mirrored into Hawk as
 * drafts on pause and restored on resume, so entries survive leaving the screen.
 */
package com.weltalia.csc.monitorvle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.github.dkharrat.nexusdialog.FormController;
import com.github.dkharrat.nexusdialog.controllers.EditTextController;
import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.controllers.SelectionController;
import com.weltalia.csc.monitorvle.tools.Common;
import com.orhanobut.hawk.Hawk;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.Arrays;

public class RegisterActivity extends Activity {

	/**
	 * Used both for analytics and as the prefix of the Hawk draft keys; changing it leaves earlier
	 * drafts unread.
	 */
	String ActivityName = "RegisterA";
	Context ct;

	private FormController formController;

	/**
	 * These are the form keys and also the column names written to the new object. setupForm
	 * indexes them directly, and "facebookid" (index 6) is shown fifth on screen.
	 */
	String KEYvalues[] = {"name","gender","mobile","email","csc_omt_id","csc_name","facebookid"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getWindow()
		.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setTitle("Register");

		Common.setAnalytics(this, ActivityName);

		// Unlike the profile screen, no up button is enabled here.
		Common.setActionBar("Registration",this);

		Hawk.init(this).build();

		ct = this;

		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);


		// initialize NexusDialog and setup form
		formController = new FormController(this);
		setupForm();
		setNaviLayout();
	}

	protected void setupForm() {

		FormSectionController basicDetailsSection = new FormSectionController(this, "Please fill the following details:");

		basicDetailsSection.addElement(new EditTextController(this,
				KEYvalues[0], "Full Name", null,
				true,InputType.TYPE_CLASS_TEXT));

		basicDetailsSection.addElement(new SelectionController(this,
				KEYvalues[1], "Gender", true, "Select", Arrays.asList("Male","Female"), true));

		basicDetailsSection.addElement(new EditTextController(this,
				KEYvalues[2], "Mobile Phone No", null,
				true,InputType.TYPE_CLASS_PHONE));


		basicDetailsSection.addElement(new EditTextController(this,
				KEYvalues[3], "Email ID", null,
				true,InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));


		basicDetailsSection.addElement(new EditTextController(this,
				KEYvalues[6], "Facebook ID", null,
				true,InputType.TYPE_CLASS_TEXT));


		basicDetailsSection.addElement(new EditTextController(this,
				KEYvalues[4], "CSC OMT ID", null,
				true,InputType.TYPE_CLASS_TEXT));


		basicDetailsSection.addElement(new EditTextController(this,
				KEYvalues[5], "CSC Name and Address", null,
				true,InputType.TYPE_CLASS_TEXT));

		formController.addSection(basicDetailsSection);

		ViewGroup containerView = (ViewGroup) findViewById(R.id.form_elements_container);


		formController.addFormElementsToView(containerView);
	}

	void setNaviLayout()
	{
		Button bRight = (Button)findViewById(R.id.button_right);
		Button bLeft = (Button)findViewById(R.id.button_left);

		bRight.setText("REGISTER");
		// Hidden: there is no return button on the registration screen.
		bLeft.setVisibility(View.INVISIBLE);

		bRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Common.checkNetworkStatus(ct,false))
				{

					boolean isValid = formController.isValidInput();
					String Error = "Please correct following errors:\n";
					if (isValid) {

						// retrieve the email from the form model
						Object profile_email = formController.getModel().getValue(KEYvalues[3]);


						// The same two-stage check as the profile screen: required fields first,
						// then email format, with failures gathered in Error.
						if(!Common.isValidEmailAddress(profile_email.toString()))
						{
							Error += "Email ID is not valid!  \n";
							isValid = false;
						}

						if(isValid)
						{
							// Stores the validated values as drafts before the confirmation dialog
							// opens.
							saveForm();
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
									// A new object has no id until saveInBackground succeeds; the
									// id is read in the callback.
									final ParseObject vle_info = new ParseObject("VLE");

									for(int i=0;i<KEYvalues.length;i++)
									{
										vle_info.put(KEYvalues[i], formController.getModel().getValue(KEYvalues[i]));
									}
									final ProgressDialog pd = Common.newProgressIndicator("Registering VLE",ct);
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
												Log.d("Common-RegisterFunction", "User data saved!");
												// Captured after the successful save so it can be
												// stored once the pin succeeds.
												final String obID = vle_info.getObjectId();
												Log.e("VLE OBJECT TEST",vle_info.getString(KEYvalues[0]));
												vle_info.pinInBackground(new SaveCallback(){
													@Override
													public void done(ParseException pinError) {
														if(pinError == null)
														{
														Toast.makeText(ct, "Successfully Registered!", Toast.LENGTH_SHORT).show();
														// The flag and object id are written only after both
														// the save and the pin succeed; ProfileActivity
														// later reads this id.
														Hawk.put("isRegistered", true);
														Hawk.put(Common.hawklabel_VLE_ObjectID, obID);


														
														Intent intentGo = new Intent(RegisterActivity.this,SplashActivity.class);
														startActivity(intentGo);

														finish();	
														}
														else
														{
															Log.e("STORE/PIN VLE ON LOCAL DATASTORE","FAILED");
															// Both a failed pin and a failed save record
															// isRegistered as false.
															Hawk.put("isRegistered", false);
															Toast.makeText(ct, "Network Error! Please Try Again!", Toast.LENGTH_SHORT).show();
														}
														
													}});
											} else {
												
												Hawk.put("isRegistered", false);
												
												Toast.makeText(ct, "Registration FAILED! Please Try Again!", Toast.LENGTH_SHORT).show();
												Log.d("Common-RegisterFunction", "Error updating user data: " + e);
											}

											// Dismissed as soon as the server save returns, before
											// the pin completes.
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
	 * Each value is stored under ActivityName + "_" + key, e.g. "RegisterA_email"; any exception
	 * stops the loop and is only printed.
	 */
	void saveForm() 
	{
		try {
			for(int i=0;i<KEYvalues.length;i++)
			{
				Hawk.put(ActivityName+"_"+KEYvalues[i], formController.getModel().getValue(KEYvalues[i]));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reverses saveForm and passes null for any key never saved.
	 */
	void retrieveForm() 
	{
		try {
			for(int i=0;i<KEYvalues.length;i++)
			{

				formController.getModel().setValue(KEYvalues[i], Hawk.get(ActivityName+"_"+KEYvalues[i],null));
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saves the drafts whenever the screen leaves the foreground.
		saveForm();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Also runs right after onCreate on first start, restoring any drafts from an earlier
		// visit.
		retrieveForm();    

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
