/*
 * Inflates the balloon layout into this LinearLayout from either constructor; the two setters fill
 * its title and description TextViews and hide each one whose text is null or empty, then show it
 * again once it gets non-empty text.
 */
package com.welreria.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welreria.library.R;

public class BalloonView extends LinearLayout {

	public BalloonView(Context context) {
		super(context);
		init(context);
	}

	public BalloonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// With this view as the root, View.inflate attaches the layout's children here and returns
		// this view itself, so the next two lines give the balloon its own wrap-content size.
		View v = View.inflate(context, R.layout.v_balloon, this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lp);
		
	}

	public void setTitle(String title) {
		setTextOrHide(R.id.text_title, title);
	}
	
	public void setDescription(String description) {
		setTextOrHide(R.id.text_description, description); 
	}

	private void setTextOrHide(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		if (text == null || text.length() == 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}
}
