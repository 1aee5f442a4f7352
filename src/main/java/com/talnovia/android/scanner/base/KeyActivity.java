package com.talnovia.android.scanner.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talnovia.android.scanner.base.vin.VINLookup;

/**
 * Manual VIN entry, started with request code 0. Returns the VIN in EXTRA_TEXT with RESULT_OK.
 */
public class KeyActivity extends Activity {

	private EditText vin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.key_vin);
		
		vin = (EditText) findViewById(R.id.key_vin);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/** Called when the user clicks the OK button */
	public void okClick(View v) {
		String vinString = vin.getText().toString();
		// Only a VIN that passes checkVIN is returned. Otherwise the screen stays open and shows a
		// toast.
		if (VINLookup.checkVIN(vinString)) {
			// VIN is formatted correctly
			Intent i = new Intent();
			i.putExtra(Intent.EXTRA_TEXT, vinString);
			setResult(RESULT_OK, i);
			finish();
		} else {
			invalidVIN();
		}
	}
	
	/** Called when the user clicks the Cancel button */
	public void cancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();		
	}
	
	/**
	 * Inform the user that the VIN was bad.	 */
	protected void invalidVIN() {
		Toast.makeText(this, R.string.scanner_invalid_vin_message, Toast.LENGTH_SHORT).show();
	}
	
}
