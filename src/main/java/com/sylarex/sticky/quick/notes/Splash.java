/*
 * Entry activity: it opens the Editor on a blank note and finishes right away, so going back from
 * the Editor does not land on it.
 */
package com.sylarex.sticky.quick.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// "null" tells the Editor to open a blank note.
		Intent i = new Intent(this, Editor.class);
		i.putExtra("img", "null");
		startActivity(i);
		finish();
	}
}
