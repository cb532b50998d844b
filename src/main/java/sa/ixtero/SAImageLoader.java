/*
 * Loads images into ImageViews. A non-empty URL is fetched through Picasso with an animated
 * placeholder, and can optionally bypass the memory cache. An empty URL falls back to a built-in
 * drawable chosen from the content object. The public overloads differ only in whether content is
 * supplied and whether the cache is skipped, and all of them funnel into the private loadImage.
 */
package sa.ixtero;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wellazo.webwrapper.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import sa.galralio.Article;
import sa.galralio.MarketCurrent;

public class SAImageLoader {

	final static int loading_id = R.drawable.spinner_loading;
	final static int loading_rectangle = R.drawable.chart_placeholder;
	final static int loading_drawable = R.drawable.loading;
	final static int mc_default_img = R.drawable.def_img_mc;
	final static int article_default_img = R.drawable.def_img_article;
	final static int transcript_default_img = R.drawable.def_img_transcript;

	public static void loadImageWithoutCache(ImageView targetImageVIew, String bitmapUrl) {
		loadImage(targetImageVIew, bitmapUrl, null, true);
	}

	public static void loadImageFromCache(ImageView targetImageVIew, String bitmapUrl) {
		loadImage(targetImageVIew, bitmapUrl, null, false);
	}

	public static void loadImageFromCache(ImageView targetImageVIew, String bitmapUrl, Object content) {
		loadImage(targetImageVIew, bitmapUrl, content, false);
	}

	/**
	 * Returns 0 when content is neither an Article nor a MarketCurrent; transcripts get their own
	 * default image instead of the generic article one.
	 */
	private static int getDefaultResourceFromContent(Object content) {
		int resource = 0;
		if (content instanceof Article)
			resource = (((Article) content).isTranscript()) ? transcript_default_img : article_default_img;
		else if (content instanceof MarketCurrent)
			resource = mc_default_img;

		return resource;
	}

	private static void loadImage(ImageView targetImageVIew, String bitmapUrl, Object content, boolean skipCache) {
		// get view
		ImageView imageView = (ImageView) targetImageVIew;

		if (imageView == null) {
			Log.e(SAImageLoader.class.getName(), "Target iamge view is null!!!");
		} else if (bitmapUrl.length() == 0) {
			if (content != null) {
				int resource = getDefaultResourceFromContent(content);
				// Visibility is forced to VISIBLE only when a default drawable was found;
				// otherwise the view keeps its current visibility.
				if (resource != 0)
					imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(resource);
			} else
				Log.e(SAImageLoader.class.getName(), "content&url is null!!!");

		} else {
			imageView.setVisibility(View.VISIBLE);

			RequestCreator target = Picasso.get().load(bitmapUrl)
					.placeholder(R.drawable.chart_placeholder_animation);
			if (skipCache) {
				// NO_CACHE skips the memory-cache lookup and NO_STORE keeps the decoded bitmap out
				// of it, so each such call loads the image afresh instead of reusing a
				// memory-cached copy.
				target = target.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
			}
			target.into(imageView);
		}
	}
}
