// Stand-in for the MuPDF document viewer: shows in a TextView the path of the file it was asked to open
// (the intent's data Uri); renders nothing.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String path = "";
		if (uri != null)
			path = uri.getPath() != null ? uri.getPath() : uri.toString();
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setText(path);
		setContentView(view);
	}
}
