/*
 * Shows an informational alert dialog built in code. A vertical LinearLayout holds four TextViews:
 * two data-provider attributions, a terms-of-use notice and an app version line. The dialog has a
 * single OK button with no listener, which only closes it. Each call to show builds new views and
 * a new dialog from the stored Context.
 */
package sa.peldetra;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import sa.calnovan.Settings;

public class DisclosureDialog {

	
	Context mContext;
	public DisclosureDialog(Context context)
	{
		mContext = context;
	}
	public void show()
	{



		
		LinearLayout rl = new LinearLayout(mContext);
		rl.setOrientation(LinearLayout.VERTICAL);
		TextView firstRow = new TextView(mContext);
		TextView secondRow = new TextView(mContext);
		TextView thirdRow = new TextView(mContext);
		TextView fourthRow = new TextView(mContext);
		

		firstRow.setText(
		    Html.fromHtml("Chart provided by <a href='http://www.quotemedia.com' target='_blank'>Quotemedia.com</a>"));
		// Html.fromHtml only styles the anchor; LinkMovementMethod makes the link respond to taps,
		// so each HTML row sets it.
		firstRow.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		secondRow.setText(
			    Html.fromHtml("Market Data by <a href='http://www.xignite.com/' target='_blank'>Xignite</a>"));
		secondRow.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		thirdRow.setText(Html.fromHtml("Data are provided for information purposes only, are not intended for trading purposes " +
				"and the use of data as third party content is governed by Seeking Alpha's " +
				"<a href='http://wellazo.com/page/terms-of-use'>Terms of Use</a>"));
		thirdRow.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Shows "V" followed by the version from Settings. " - Staging" is appended when the
		// base_url string resource contains ".staging".
		fourthRow.setText("V" + new Settings().getVersion() + ((mContext.getResources().getString(R.string.base_url).contains(".staging"))?" - Staging":""));
		
		
		LayoutParams tvParams = new LayoutParams(
		    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvParams.setMargins(10, 10, 10, 10);
		firstRow.setLayoutParams(tvParams);
		secondRow.setLayoutParams(tvParams);
		LayoutParams tvLastRowParams = new LayoutParams(
			    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The last two rows share these params. They have a 100-pixel bottom margin instead of 10,
		// which leaves extra space below their text.
		tvLastRowParams.setMargins(10, 10, 10, 100);
		thirdRow.setLayoutParams(tvLastRowParams);
		fourthRow.setLayoutParams(tvLastRowParams);
		
		
		rl.addView(firstRow);
		rl.addView(secondRow);
		rl.addView(thirdRow);
		rl.addView(fourthRow);
		
			
		new AlertDialog.Builder(mContext)
					.setTitle("Disclosure")
					.setCancelable(true)
					.setPositiveButton(android.R.string.ok, null).setView(rl).show();

	
	}
}
