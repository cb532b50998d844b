/*
 * Wraps a single PublisherAdView in a FrameLayout, configured by AdType with an ad unit id and
 * allowed sizes, and keeps it hidden until an ad arrives. load records the animation to use and
 * requests an ad; the listener then either logs the failure by error name or plays the chosen
 * animation and shows the view. The pause, resume and destroy methods pass host lifecycle calls
 * straight to the inner ad view.
 */
package sa.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.wellazo.webwrapper.R;

public class SAAdView extends FrameLayout {
	
	public enum AdType {
		STICKY_CONTENT_SMART_BANNER,
		END_CONTENT_BANNER,
		TEST_BANNER
	}
	
	public enum AnimType {
		ENTER_FROM_TOP,
		FADE_IN,
		NONE
	}
	
	private AdType mAdType;
	private AnimType mAnimType;
	private PublisherAdView mAdView;
	
	public SAAdView(Context context, AdType adType) {
		super(context);
		
		mAdView = new PublisherAdView(context);
		setAdParams(adType);
		mAdView.setBackgroundColor(context.getResources().getColor(R.color.white));
		// Stays hidden so nothing is shown when no ad loads; handleAdAnimation makes it visible on
		// success.
		mAdView.setVisibility(View.GONE);
		mAdView.setAdListener(createAdListener());
		this.addView(mAdView);
	}	
	
	public AdType getAdType() {
		return mAdType;
	}
	
	/**
	 * Each type sets its own unit id and sizes; the sticky type uses a smart banner, while the
	 * others let the server choose between a medium rectangle and a standard banner.
	 */
	public void setAdParams(final AdType adType) {
		mAdType = adType;
		switch (adType) {
		case STICKY_CONTENT_SMART_BANNER: 
			mAdView.setAdUnitId("AD_UNIT_ID_STICKY_PLACEHOLDER");
			mAdView.setAdSizes(AdSize.SMART_BANNER);
			break;
		case END_CONTENT_BANNER:
			mAdView.setAdUnitId("AD_UNIT_ID_END_CONTENT_PLACEHOLDER");
			mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER);
			break;
		case TEST_BANNER:
			mAdView.setAdUnitId("AD_UNIT_ID_TEST_PLACEHOLDER");
			mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER);
			break;
		default:
			mAdView.setAdUnitId("AD_UNIT_ID_TEST_PLACEHOLDER");
			mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER);
		}
	}
	
	public void load(AnimType animType) {
		// Stored for handleAdAnimation, which runs later from the listener, so load must be called
		// before any ad is loaded.
		mAnimType = animType;
		final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		mAdView.loadAd(builder.build());
	}
	
	public void resumeAdView() {
		mAdView.resume();
	}
	
	public void pauseAdView() {
		mAdView.pause();
	}
	
	public void destroyAdView() {
		mAdView.destroy();
	}
	
	private AdListener createAdListener() {
		AdListener adListener = new AdListener() {
		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		    	// Failures only log the error name; the view stays hidden.
		    	Log.e("SAAdView", parseErrorMessage(errorCode));
				super.onAdFailedToLoad(errorCode);
		    }
		    
			public void onAdLoaded() {
				super.onAdLoaded();
				handleAdAnimation();
			}
			
			private String parseErrorMessage(int errorCode) {
				String error;

				switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					error = "ERROR_CODE_INTERNAL_ERROR";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					error = "ERROR_CODE_INVALID_REQUEST";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					error = "ERROR_CODE_NETWORK_ERROR";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					error = "ERROR_CODE_NO_FILL";
					break;
				default:
					// Codes outside the four known ones are logged as ERROR_DEFAULT.
					error = "ERROR_DEFAULT";
				}

				return error;
			}
		};
		
		return adListener;
	}
	
	private void handleAdAnimation() {
		Animation adAnim = null;
		switch (mAnimType) {
		case FADE_IN:
			adAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
			break;
		case ENTER_FROM_TOP:
			adAnim = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_top);
			break;
			
		// NONE skips the animation, but the view is still made visible below; the default branch
		// falls back to fade-in for any unlisted value.
		case NONE:
			break;
		default:
			adAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		}
		
		if (adAnim != null) {
			mAdView.startAnimation(adAnim);
		}
		mAdView.setVisibility(View.VISIBLE);
	}
}
