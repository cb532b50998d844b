/*
 * STAND-IN for Google+'s +1 button (com.google.android.gms.plus.PlusOneButton), gone from the
 * served Google Play services. A "+1" button that, once initialised with the page's URL, hands the
 * listener an intent to view that page.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

	public interface OnPlusOneClickListener {
		void onPlusOneClick(Intent intent);
	}

	private String mUrl;
	private OnPlusOneClickListener mListener;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Button button = new Button(context);
		button.setText("+1");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && mUrl != null) {
					mListener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
				}
			}
		});
		addView(button);
	}

	public void initialize(String url, int activityRequestCode) {
		mUrl = url;
	}

	public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
		mListener = listener;
	}
}
