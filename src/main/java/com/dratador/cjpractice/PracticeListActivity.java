/*
 * Shows the list of practice summaries, with each row built by a PracticeSumController, and
 * refreshes the row the user last started when the screen comes back. onCreate sets up the
 * database, loads the summaries and wraps them in an adapter. That adapter's rows record their
 * position in lastPosition when a practice is launched, and onResume reads it back to update only
 * that entry. The options menu either shows the Ad built in onCreate or opens a plain-text share
 * chooser.
 */
package com.dratador.cjpractice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class PracticeListActivity extends ActionBarActivity {
	private static final String APP_URL = "https://play.google.com/store/apps/details?id=com.dratador.cjpractice";
	
	private List<PracticeSummary> sumList;
	private ListView listView;
	/**
	 * -1 means no practice has been started from this screen yet, so onResume has nothing to
	 * refresh.
	 */
	private int lastPosition = -1;
	private Ad ad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before Practice.getSummaries is called, so setup is done before the list is loaded.
		setupDB();
		
		setContentView(R.layout.activity_practice_list);

		sumList = Practice.getSummaries(this);
		listView = (ListView) findViewById(R.id.list);
		ArrayAdapter<PracticeSummary> adapter = new ArrayAdapter<PracticeSummary>(this, android.R.layout.simple_list_item_1, sumList){
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				// A new controller and view are built on every call, and convertView is never
				// reused. The override captures this row's position just before the practice
				// activity starts.
				PracticeSumController ctrl = new PracticeSumController(PracticeListActivity.this, sumList, position){
					@Override
					public void onStartPractice(){
						lastPosition = getPos();
					}
				};
				return ctrl.getView();
			}
		};
		listView.setAdapter(adapter);
		
		ad = new Ad(this, "學習");
	}

	private void setupDB(){
		DBOpenHelper dbHelper = new DBOpenHelper(this);
		dbHelper.setup();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Also skips a position that no longer fits the list.
		if(lastPosition == -1 || lastPosition >= sumList.size()) return;
		
		// Replaces only the last-started entry, and controllers read the same list object, so
		// updateData sees the new summary.
		sumList.set(lastPosition, Practice.updateSummary(this, sumList.get(lastPosition)));
		// getChildAt counts from the first visible row: position 12 with first visible 10 gives
		// child 2. A row scrolled off screen gives null and is skipped, and it gets the new data
		// when getView rebuilds it.
		int idxInView = lastPosition - listView.getFirstVisiblePosition();
		View view = listView.getChildAt(idxInView);
		if(view != null){
			// Found through the tag the controller set on its own view.
			PracticeSumController ctrl = PracticeSumController.getFromView(view);
			if(ctrl != null)
				ctrl.updateData();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn;
		
		// Handled items return true, and anything else is passed to the superclass.
		switch(item.getItemId()){
			case R.id.action_edu_recommend:
				showEduAd();
				rtn = true;
				break;
			case R.id.action_share:
				share();
				rtn = true;
				break;
			default:
				rtn = super.onOptionsItemSelected(item);
		}
		
		return rtn;
	}
	
	private void showEduAd(){
		ad.show();
	}
	
	@SuppressWarnings("deprecation")
	private void share(){
        // Puts the app name in the subject and the store link in the text, sent through a chooser
        // titled share_this_app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, APP_URL);
        startActivity(Intent.createChooser(intent, getString(R.string.share_this_app)));
	}
}
