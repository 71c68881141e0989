/*
 * Shows a static screen on how to get the bonus, with a fixed title; the action bar up arrow
 * finishes it.
 */
package com.belrozo.app.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.belrozo.app.R;

public class HowtogetBonus extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howtoget_bonus);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is a literal string rather than a resource, so it does not follow the device
		// language.
		setTitle("How to get Bonus");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		    	 
	        case android.R.id.home:
	            finish();
	            return true;	    	 
	        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
