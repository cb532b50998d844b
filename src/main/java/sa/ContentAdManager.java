package sa;

import com.wellazo.webwrapper.R;

import java.util.Random;

import sa.galralio.ContentAd;

/**
 * Ads between the pages of the content reader: builds the ad-script request and, now and then,
 * hands an ad page to its listener.
 */
public class ContentAdManager {
    /** One page in AD_EVERY_PAGES gets an ad. */
    private static final int AD_EVERY_PAGES = 5;

    public interface IOnAdReceived {
        void onAdReceived(ContentAd contentAd);
    }

    private final IOnAdReceived mListener;
    private final Random mRandom = new Random();

    public ContentAdManager(IOnAdReceived listener) {
        mListener = listener;
    }

    /** The ad script's URL; the ord parameter keeps every request apart. */
    public String buildRequestURL() {
        return ApplicationState.getAppContext().getString(R.string.base_url)
                + ApplicationState.getAppContext().getString(R.string.api_content_ad_uri)
                + "?ord=" + Math.abs(mRandom.nextLong());
    }

    public void probRequestAd() {
        if (mRandom.nextInt(AD_EVERY_PAGES) == 0) {
            mListener.onAdReceived(new ContentAd("<script type=\"text/javascript\" src=\"" + buildRequestURL() + "\"></script>"));
        }
    }
}
