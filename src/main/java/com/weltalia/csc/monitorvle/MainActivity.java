/*
 * Shows the home screen: a list of "DATE" records read from the Parse local datastore in ascending
 * "DAY" order, and a top banner built from the "VLE" record whose id is kept in Hawk. onCreate
 * shows a progress dialog, hides the banner, then starts both local queries. Only the list query's
 * callback dismisses the dialog. The banner becomes visible only after the profile query succeeds.
 * onResume calls Common.getTASK_STATUS, redraws the list and reruns the profile query, so the
 * banner is rebuilt whenever the screen returns. The options menu opens the profile screen, a news
 * app or its store page, a rating page, sharing, and an info page.
 */
package com.weltalia.csc.monitorvle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltalia.csc.monitorvle.tools.CircleTransformation;
import com.weltalia.csc.monitorvle.tools.Common;
import com.weltalia.csc.monitorvle.tools.LazyAdapter2;
import com.orhanobut.hawk.Hawk;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MainActivity extends Activity {

	Context ct;

	ProgressDialog pd;

	/**
	 * Stays null until the list query succeeds, which is why onResume checks it before use.
	 */
	LazyAdapter2 adapter;
	
	LinearLayout topBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Common.setAnalytics(this, ActivityName);

		ct = this;

		Hawk.init(this).build();

		Common.setActionBar("Digital India Week", this).setDisplayHomeAsUpEnabled(
				true);
		this.overridePendingTransition(R.anim.pull_in_right,
				R.anim.push_out_left);

		pd = Common.newProgressIndicator("Loading...", this);

		try {
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		topBanner = (LinearLayout) findViewById(R.id.topBanner);
		
		// Kept hidden until setProfileLayout's callback has filled it, so a missing or failed VLE
		// record never shows a half-filled banner.
		topBanner.setVisibility(View.GONE);

		setList();
		setProfileLayout();

	}

	void setList() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("DATE");
		// Reads only what is already stored on the device, so no network is used here.
		query.fromLocalDatastore();
		query.addAscendingOrder("DAY");

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> dates,
					com.parse.ParseException e) {

				if (e == null) {

					ListView lv = (ListView) findViewById(R.id.myList);

					adapter = new LazyAdapter2(ct,
							R.layout.item_onebutton, dates);
					lv.setAdapter(adapter);

				} else {
					// On a query error the activity closes, but the dismissal below still runs.
					Toast.makeText(ct, "Network Error! Please try again!",
							Toast.LENGTH_SHORT).show();
					finish();
				}

				try {
					pd.dismiss();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
		});

	}

	void setProfileLayout() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("VLE");
		// Hawk returns the null default when no id was stored.
		String VLE_KEY = Hawk.get(Common.hawklabel_VLE_ObjectID, null);

		query.fromLocalDatastore();

		query.getInBackground(VLE_KEY, new GetCallback<ParseObject>() {

			@Override
			public void done(ParseObject pob, com.parse.ParseException e) {

				if (e == null && pob != null) {

					TextView tv_top = (TextView) findViewById(R.id.top_tv);

					tv_top.setText(pob.getString("name"));

					boolean isProfileComplete = true;

					// Each key in Common.VLE_Keys is checked, and any single null value marks the
					// profile incomplete; one missing key among five still gives the red prompt.
					for (int i = 0; i < Common.VLE_Keys.length; i++) {

						Object value = pob.get(Common.VLE_Keys[i]);

						if (value == null) {
							isProfileComplete = false;

						} 
					}

					TextView tv_bot = (TextView) findViewById(R.id.bottom_tv);
					if (!isProfileComplete) {
						tv_bot.setText(Html
								.fromHtml("Click to <strong>COMPLETE</strong> your Profile!"));
						tv_bot.setTextColor(Color.RED);
					} else {
						// A complete profile shows the "csc_omt_id" value instead of the prompt.
						tv_bot.setText(pob.getString("csc_omt_id"));
					}

					ImageView phto = (ImageView) findViewById(R.id.imageView1);

					try {

						// If "photo_vle" is absent, pf is null and getUrl throws, which sends
						// control to the placeholder branch below.
						ParseFile pf = (ParseFile) pob
								.get("photo_vle");
						Log.i("PhotoVle URL", pf.getUrl());

						Picasso.with(ct).load(pf.getUrl())
								.transform(new CircleTransformation()).into(phto);

					} catch (Exception e2) {
						// fall back to the blank placeholder photo
						Picasso.with(ct).load(R.drawable.blank2).into(phto);
						e2.printStackTrace();
					}

					Button goProfile = (Button) findViewById(R.id.goProfile);
					goProfile.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(MainActivity.this,
									ProfileActivity.class);
							startActivity(i);
						}
					});
					
					topBanner.setVisibility(View.VISIBLE);

				} else {
					// On failure the banner keeps whatever visibility it already had.
					return;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		Common.getTASK_STATUS();

		if (adapter != null)
			adapter.notifyDataSetChanged();

		// Runs on every return; on first launch it follows onCreate's own call, so the query runs
		// twice.
		setProfileLayout();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled cases leave this false; only the default branch takes the superclass result.
		boolean consumed = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.m_profile:
			Intent i = new Intent(MainActivity.this, ProfileActivity.class);
			startActivity(i);
			break;
			
		case R.id.m_readcscnews:
			// An installed news app is launched directly; otherwise the store app is tried, then
			// the store web page when nothing can open the market link.
			boolean newsInstalled = Common.appinstalledOrNot("in.gov.csc.news",ct);
	        if(newsInstalled){
	            //This intent will help you to launch if the package is already installed
	            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("in.gov.csc.news");
	            startActivity(launchIntent);
	        }else{
	            // Not installed: redirect to the Play Store
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=in.gov.csc.news")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=in.gov.csc.news")));
				}
	        }
			break;

		case R.id.m_rate:

			// Same store-then-web fallback, built from this app's own package name.
			final Uri uri = Uri.parse("market://details?id=" + ct.getPackageName());
		    final Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
		    try {
		        startActivity(goToMarket);
		    } catch (ActivityNotFoundException e) {
		        startActivity(new Intent(Intent.ACTION_VIEW, 
		                    Uri.parse("http://play.google.com/store/apps/details?id=" + ct.getPackageName())));
		    }

			Toast.makeText(ct, "Please rate it 5 Stars!", Toast.LENGTH_SHORT)
					.show();

			break;

		case R.id.m_share:
			Common.SHARE_APP(ct);
			break;
			
		case R.id.m_about:
			
			Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://about.example/app-info"));
			startActivity(i2);
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}

		return consumed;
	}

	@Override
	public void onBackPressed() {
		// The transition is overridden after super.onBackPressed, so the reverse animation applies
		// to this close.
		super.onBackPressed();
		this.overridePendingTransition(R.anim.pull_in_left,
				R.anim.push_out_right);
	}

	String ActivityName = "MainActivity";

}
