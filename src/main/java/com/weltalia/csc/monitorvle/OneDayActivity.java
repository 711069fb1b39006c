/*
 * Shows one day's tasks as swipeable pages. It reads ObjectID, DAY, DATE and TEXT from the intent
 * and titles the action bar with the day and date. It then counts that day's question rows whose
 * SUBQUESTION is 0 in the Parse local datastore. When the count arrives, the ViewPager gets an
 * adapter that pre-builds one OneQuestionFragment per row, and a progress dialog covers the wait.
 */
package com.weltalia.csc.monitorvle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.weltalia.csc.monitorvle.tools.Common;
import com.orhanobut.hawk.Hawk;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class OneDayActivity extends FragmentActivity {
	String ActivityName="OneDayActivity", ObjectID="", DAY_TITLE="",sDATE="";
	
	ViewPager viewPager;
	/**
	 * Day number from the "DAY" extra. The getIntExtra default of 0 is treated as a failed load.
	 */
	int DAY;
	Context ct;
	ProgressDialog pd;
	boolean allGood = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oneday);
		ct=OneDayActivity.this;
		Hawk.init(this).build();
		viewPager = (ViewPager) findViewById(R.id.pager);
		Intent intent = getIntent();
		// All four extras must be present. If any is missing, or DAY is 0, Common.FAILED_INFO_LOAD
		// is called, but no return follows, so the lines below still run with the values set so
		// far.
		if(intent.hasExtra("ObjectID")&&intent.hasExtra("DAY")&intent.hasExtra("DATE")&intent.hasExtra("TEXT")){
			ObjectID = intent.getStringExtra("ObjectID");
			DAY_TITLE = intent.getStringExtra("TEXT");
			sDATE = intent.getStringExtra("DATE");
			DAY = intent.getIntExtra("DAY",0);
			if(DAY==0) Common.FAILED_INFO_LOAD(ct);
		} else {
			Common.FAILED_INFO_LOAD(ct);
		}
		Common.setAnalytics(OneDayActivity.this, ActivityName+" (DAY "+DAY+")");
		Common.setActionBar("DAY "+ DAY+" ("+sDATE+")",OneDayActivity.this).setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		pd=Common.newProgressIndicator("Loading",OneDayActivity.this);
		try {
			pd.show();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Only rows with this DAY and SUBQUESTION 0 are counted, and each one becomes a page; for
		// example, 5 such rows give 5 pages.
		ParseQuery<ParseObject> query = ParseQuery.getQuery(Common.parseClass_QUESTION);
		query.fromLocalDatastore();
		query.whereEqualTo("DAY", DAY);
		query.whereEqualTo("SUBQUESTION", 0);
		query.countInBackground(new CountCallback() {
			@Override
			public void done(int count, ParseException e) {
				if(e==null){
					Log.e("OneDayAct> DAY,SUBQ = "+DAY+",0",""+count);
					// The adapter is attached only after the count arrives, because it needs the
					// page total up front.
					viewPager.setAdapter(new SampleFragmentPagerAdapter(count,DAY));
				} else {
					Common.FAILED_INFO_LOAD(ct);
				}
				// The progress dialog is dismissed whether the count succeeded or failed.
				try {
					pd.dismiss();
				} catch (Exception e2){
					e2.printStackTrace();
				}
			}
		});
		
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnvalue=false;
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
        // This runs after super.onBackPressed finishes the activity, so the closing slide reverses
        // the opening transition set in onCreate.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
    
    /**
     * Builds every page fragment in the constructor. Page i gets question number i+1, the total
     * count, the day and the ViewPager.
     */
    public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    	/**
    	 * Holds the pre-built fragments keyed by zero-based position. getItem reads from here
    	 * instead of creating fragments, and destroyItem removes entries.
    	 */
    	private SparseArray<OneQuestionFragment> mPageReferenceMap = new SparseArray<OneQuestionFragment>();
    	int PAGE_COUNT, DAY_COUNT;
    	
        public SampleFragmentPagerAdapter(int count, int DAY) {
            super(getSupportFragmentManager());
            PAGE_COUNT=count; DAY_COUNT=DAY;
            
			for (int i = 0; i < count; i++) {
				OneQuestionFragment newFrag = OneQuestionFragment.create(i+1, PAGE_COUNT, DAY_COUNT, viewPager);
				mPageReferenceMap.put(i, newFrag);
				
			}
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
        	return mPageReferenceMap.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are one-based, so position 0 shows "TASK 1".
            return "TASK "+(position+1);
        }
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            return super.instantiateItem(viewGroup, position);
        }
        
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mPageReferenceMap.remove(position);
		}
        
}
}
