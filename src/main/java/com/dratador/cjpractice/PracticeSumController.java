/*
 * Builds and drives one list row for the PracticeSummary at pos in a shared list. The constructor
 * inflates the row, tags the view with itself so getFromView can recover it, fills the text and
 * wires the eval and exercise buttons. Both buttons go through launchPractice, which rejects
 * practices with no characters, calls the overridable onStartPractice hook, then starts
 * PracticeActivity with the summary id and mode. updateData always rereads sumList at pos, so a
 * caller replaces the list entry first and then calls it.
 */
package com.dratador.cjpractice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

public class PracticeSumController {
	private Activity act;
	private List<PracticeSummary> sumList;
	private int pos;
	private View view;
	
	public PracticeSumController(Activity act, List<PracticeSummary> sumList, int pos){
		this.act = act;
		this.sumList = sumList;
		this.pos = pos;
		
		view = act.getLayoutInflater().inflate(R.layout.view_practice_summary, null);
		// Must be set for getFromView to work, since it casts whatever tag the view holds.
		view.setTag(this);
		
		updateData();
		
		Button eval = (Button) view.findViewById(R.id.eval);
		eval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				launchPractice(PracticeSumController.this.pos, PracticeActivity.MODE_EVAL);
			}
		});
		
		Button exercise = (Button) view.findViewById(R.id.exercise);
		exercise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				launchPractice(PracticeSumController.this.pos, PracticeActivity.MODE_EXERCISE);
			}
		});
	}
	
	/**
	 * The first part is either the never_eval text or the day count since the last evaluation. It
	 * is then placed into prac_details along with the correct percent and the character count.
	 */
	private String buildDetails(PracticeSummary sum){
		
		String evalText;
		
		Date lastEval = sum.getLastEval();
		if(lastEval == null){
			evalText = act.getString(R.string.never_eval);
		}else{
			evalText = MessageFormat.format(
							act.getString(R.string.days_since_last_eval), 
							getDaysPassed(lastEval)
					);
		}
		
		return MessageFormat.format(
						act.getString(R.string.prac_details), 
						evalText, 
						sum.getCorrectPercent(),
						sum.getChars().length()
					);
	}
	
	private int getDaysPassed(Date d){
		Date now = new Date();
		// Whole days by integer division of milliseconds by 86,400,000, truncated: 36 hours gives
		// 1. A date 12 hours ahead gives 0.
		return (int)((now.getTime() - d.getTime()) / (1000 * 60 * 60 * 24));
	}
	
	private void launchPractice(int pos, String mode){
		PracticeSummary sum = sumList.get(pos);
		// An empty practice only shows a toast, so the hook is not called and nothing is started.
		if(sum.getChars().length() == 0){
			Toast toast = Toast.makeText(act, R.string.no_chars_in_practice, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		onStartPractice();
		
		Intent intent = new Intent(act, PracticeActivity.class);
		intent.putExtra(PracticeActivity.KEY_ID, sum.getId());
		intent.putExtra(PracticeActivity.KEY_MODE, mode);
		act.startActivity(intent);
	}
	
	/**
	 * Does nothing here and is meant to be overridden. It runs only after the empty check passes
	 * and before the activity starts.
	 */
	public void onStartPractice(){ }
	
	public View getView(){
		return view;
	}
	
	public int getPos(){
		return pos;
	}
	
	public void updateData(){
		PracticeSummary sum = sumList.get(pos);
		TextView tv = (TextView) view.findViewById(R.id.practiceName);
		tv.setText(sum.getName());
		tv = (TextView) view.findViewById(R.id.practiceDetails);
		tv.setText(buildDetails(sum));
	}
	
	public static PracticeSumController getFromView(View view){
		return (PracticeSumController)view.getTag();
	}
}
