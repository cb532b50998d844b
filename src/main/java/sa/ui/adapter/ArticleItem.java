package sa.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.wellazo.webwrapper.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;

import sa.ApplicationState;
import sa.alrevo.AppCoreActivity;
import sa.alrevo.ContentActivity;
import sa.alrevo.CoreActivity;
import sa.zenvatro.CacheTable;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.CacheData;
import sa.obtedex.IDataResponseEventListener;
import sa.obtedex.ISymbolToPortfolioListener;
import sa.galralio.Article;
import sa.galralio.Notification;
import sa.galralio.NotificationItems;
import sa.galralio.PortfolioSummery;
import sa.galralio.Symbol;
import sa.galralio.User;
import sa.quarevex.WebViewFragment;
import sa.welrolor.ArticleManager;
import sa.welrolor.TrackingManager;
import sa.ui.widget.GUI;
import sa.ui.widget.SAWebView;
import sa.calnovan.ConnectionChangeReceiver;

public class ArticleItem extends ContentItem implements SAWebView.OnScrollChangedListener,
		SAWebView.OnScrollEndListener, IDataResponseEventListener {

	private final String TAG = "ArticlePagerItem";
	public Article mArticle;

	private Symbol mSymbol;
	/**
	 * Records which bottom button onPageFinished injected, so that clicks and see_buttons can
	 * report the matching tracking event. add separates the add-to-portfolio button from the
	 * notification-only one, and primary means the article's first symbol was used.
	 */
	private ArticleButtonInfo mButtonInfo = new ArticleButtonInfo();
	class ArticleButtonInfo {
		public boolean shown = false;
		public boolean primary = false;
		public boolean add = false;
	}

	/**
	 * These guards make the shown-buttons event and the scroll-end events fire at most once for
	 * this item.
	 */
	private boolean shownEventSent = false;
	private boolean scrollEndEventSent = false;
	private boolean mIsTablet = ApplicationState.isTablet();
	/**
	 * The template is shared by every ArticleItem and loaded on the first getContent call; a read
	 * failure stores an empty string, so the file is not read again.
	 */
	private static String htmlFile = null;

	public ArticleItem(Context context, SAWebView webView, Article content) {
		super(context, webView);
		mArticle = content;
	}

	// Escapes a value placed inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		if (value == null)
			return null;
		// Backslashes are doubled before quotes are escaped, because the other order would double
		// the backslash just added before each quote. Example: it's becomes it\'s, and a\b becomes
		// a\\b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public WebViewClient getWebViewClient() {
		return new WebViewClient() {

			// Per-client flag so the comments-section events are tracked only for the first
			// shown_comments link.
			private boolean mCommentsShown = false;

			@Override
			public void onPageFinished(WebView view, String url) {
				// Broadcasts the article id and type under the EXTRA_SHOW_COMMENTS action each
				// time a page finishes, before any button setup.
				Intent showCommentIntent = new Intent("EXTRA_SHOW_COMMENTS");
				showCommentIntent.putExtra("content_id", mArticle.articleId);
				showCommentIntent.putExtra("content_type", "article");
				view.getContext().sendBroadcast(showCommentIntent);

				// Pro articles get the pro page setup and no symbol button. Pro users see the
				// more-pro link, and everyone else gets a learn-about-pro prompt and a sign-in
				// button.
				if (mArticle.pro) {
					webView.runJavascript("initPro()");
					if (User.getInstance().isProUser()) {
						webView.runJavascript("moreProArticle()");
					} else {
						webView.runJavascript("learnAboutPro()");
						webView.runJavascript("signinButton()");
					}
				} else {
					ArrayList<String> slugs = mArticle.getSlugsArray();
					ArrayList<String> notiSlugs = new ArrayList<String>();
					ArrayList<String> allSlugsWitoutNoti = new ArrayList<String>();
					NotificationItems notificationItems = PortfoliosDataObject.getNotification();
					// Splits notification slugs, normalised by removing spaces and lowercasing,
					// into two lists. The first holds those matching the user's tier (pro
					// notifications for pro users, regular ones otherwise); the second holds all
					// the rest.
					for (Notification notification : notificationItems.get()) {
						if (((User.getInstance().isProUser() && notification.isPro()) || 
								(!User.getInstance().isProUser() && notification.isRegular())))
							notiSlugs.add(notification.getSlug().replace(" ", "").toLowerCase(Locale.ENGLISH));
						else
							allSlugsWitoutNoti.add(notification.getSlug().replace(" ", "").toLowerCase(Locale.ENGLISH));
						
					}
					if (slugs != null) {
						// Show a button for the first symbol that has no notification yet
						for (int i = 0, len = slugs.size(); i < len; i++) {
							// Symbols already in the tier-matching list are skipped; article slugs
							// are compared as they are, without the normalisation applied to
							// notification slugs.
							if (notiSlugs.indexOf(slugs.get(i)) != -1) {
								continue;
							}
							// primary is set only when the chosen symbol is the article's first
							// one.
							if (i == 0)
								mButtonInfo.primary = true;
							
							mSymbol = new Symbol(slugs.get(i));
							// Example: with slugs [A, B], A in notiSlugs and B in the other list,
							// B becomes a secondary symbol with the turn-on-notification button.
							// Had B been in neither list, the add-to-portfolio button would be
							// injected.
							if (allSlugsWitoutNoti.indexOf(slugs.get(i)) == -1) {
								mButtonInfo.add = true;
								webView.runJavascript("addSymbolToPortfolioButton('" + mSymbol.getSlug() + "')");
							} else {
								mButtonInfo.add = false;
								webView.runJavascript("turnOnSymbolNotiButton('" + mSymbol.getSlug() + "')");
							}

							mButtonInfo.shown = true;
							break;
						}
					}
				}
				
				if (mArticle.isTranscript())
					webView.runJavascript("setTranscriptTitle()");
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					webView.runJavascript("wrap_tables(true)");
				} else {
					webView.runJavascript("wrap_tables(false)");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				SAWebView mWebView = (SAWebView) view;
				boolean result = true;
				// An unsynced user inside a ContentActivity is sent to setup whatever the link is,
				// and the load is still reported as overridden.
				if (context instanceof ContentActivity && !User.getInstance().isSyncUser()) {
					((ContentActivity) context).closeAppCoreOpenSetup(CoreActivity.LogType.UNREGISTER);
				} else if (url.startsWith("sa://read_article")) {
				} else if (url.startsWith("sa://shown_comments")) {
					if (!mCommentsShown) {
						TrackingManager.trackEvent("article","article_end");
						TrackingManager.trackEvent("article","comments_section");
						mCommentsShown = true;
					}
				} else if (url.startsWith("sa://comments_end")) {
					TrackingManager.trackEvent("article","comments_end");
				} else {
					if (url.startsWith("sa://add_symbol_to_portfolio")) {
						TrackingManager.trackEvent("article button bottom",mButtonInfo.primary ? "clicked_button_add_to_portfolio_with_notifications_primary_ticker" : "clicked_button_add_to_portfolio_with_notifications_secondary_ticker");
						if (User.getInstance().hasPortfolio()) {
							// Returns true at once, before the add completes. The listener later
							// injects addedSymbolToPortfolio with the slug and the escaped
							// portfolio name, then asks the portfolio data for a server refresh; a
							// null symbol in the callback leaves the page untouched.
							mSymbol.addToPortfolio(context, new ISymbolToPortfolioListener() {

								@Override
								public void startAddSymbol() {
									showProgressBar(true);
								}

								@Override
								public void finishedAddSymbol(Symbol symbol, PortfolioSummery ps) {
									if (symbol != null) {
										showProgressBar(false);
										mWebView.runJavascript("addedSymbolToPortfolio('" + symbol.getSlug() + "','"
												+ escapeJs(ps.getName()) + "')");

										PortfoliosDataObject.getInstance().asyncServerRefresh();
									}
								}
							}, "article");
							return true;
						} else {
							// Without a portfolio the user gets a dialog offering to finish setup
							// or to postpone, and cancelling it hides the keyboard.
							new AlertDialog.Builder(context)
									.setTitle(R.string.not_registered_user_pop_up_title)
									.setMessage(R.string.not_registered_user_pop_up_message)
									.setPositiveButton("Finish Setup", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (context instanceof CoreActivity) {
												((CoreActivity) context).closeAppCoreOpenSetup(CoreActivity.LogType.NONE);
											}
										}
									})
									.setNegativeButton("Later", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();

										}
									})
									.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {
											((CoreActivity) context).hideKeyboard();
										}
									}).show();
						}
					}

					// Without a portfolio the URL still goes on through the checks below
					if (url.startsWith("sa://turn_on_symbol_notification")) {
						TrackingManager.trackEvent("article button bottom",mButtonInfo.primary ? "clicked_button_add_notifications_only_primary_ticker" : "clicked_button_add_notifications_only_secondary_ticker");
						// mSymbol is assigned only in onPageFinished when a button was chosen, and
						// this handler relies on that having happened.
						PortfoliosDataObject.getInstance().setNotification(mSymbol.getSlug(), true, true);
						mWebView.runJavascript("turnedOnSymbolNotification('" + mSymbol.getSlug() + "');");
					} else if (url.startsWith("sa://dashboard/alpha_rich")) {
						TrackingManager.trackEvent("article button bottom", "clicked_more_latest_pro");
						// Unsynced users go to setup. Others restart AppCoreActivity with a flag
						// only if it is already running, then close this content screen with the
						// exit animation; the casts assume context is that activity type.
						if (!User.getInstance().isSyncUser()) {
							((CoreActivity) context).closeAppCoreOpenSetup(CoreActivity.LogType.NONE);
						} else {
							if (AppCoreActivity.isRunning) {
								Intent AppCoreStartIntent = new Intent(context, AppCoreActivity.class);
								AppCoreStartIntent.putExtra("clicked_more_latest_pro", true);
								context.startActivity(AppCoreStartIntent);
							}
							((ContentActivity) context).finish();
							((CoreActivity) context).showAnimationOnExit();
						}
					} else if (url.startsWith("sa://account/login")) {
						if (context instanceof CoreActivity) {
							((CoreActivity) context).closeAppCoreOpenSetup(CoreActivity.LogType.LOGIN);
						}
						TrackingManager.trackEvent("article button bottom", "clicked_sign_in");
					} else if (url.startsWith("sa://learn_about_pro")) {
						((ContentActivity) context).addFragment(WebViewFragment.newInstance(R.string.learn_about_pro_title,
								R.string.learn_about_pro));
						TrackingManager.trackEvent("article button bottom", "clicked_learn_more");

					} else if (actionBarResolver(url)) {
					} else
						result = mWebView.shouldOverrideUrlLoading(url);
				}

				// Links that no branch matches, including those actionBarResolver rejects, get the
				// SAWebView's own decision; every other path returns true.
				return result;
			}
		};
	}

	@Override
	public SAWebView.OnScrollChangedListener getOnScrollChangedListener() {
		return this;
	}

	@Override
	public SAWebView.OnScrollEndListener getOnScrollEndListener() {
		return this;
	}

	@Override
	protected boolean actionBarResolver(String url) {

		Matcher matcher = mActionBarPattern.matcher(url);
		if (!matcher.matches())
			return false;

		// Find the first group that matched
		int i = 1;
		// Takes the index of the first non-null group, which picks the case below: 1 share, 2
		// bookmark, 3 next, 4 previous. If no group matched, i ends at groupCount() + 1 and the
		// default returns false.
		int count = matcher.groupCount();
		for (i = 1; i <= count; i++) {
			if (matcher.group(i) != null) {
				break;
			}
		}

		boolean isEnd = matcher.group(5) != null;
		boolean isSpecificEnd = url.equals("sa://share/end");

		switch (i) {
		case 1:
			TrackingManager.trackEvent("article", isEnd ? (isSpecificEnd ? "article_end_share" : "share_bottom") : "share_top");
			if (mArticle != null)
				mArticle.share(context);
			break;
		case 2:

			TrackingManager.trackEvent("article", isEnd ? "clicked_bookmarks_bottom" : "clicked_bookmarks");
			if (mArticle != null) {
				// The first successful bookmark, detected by the lack of a cache entry under
				// BOOKMARKED_KEY, stores that entry and shows an explanatory dialog. Later
				// bookmarks show a toast centred at the top, pushed down a quarter of the screen
				// height (480 px on a 1920 px screen).
				mArticle.save(new IDataResponseEventListener() {
					@Override
					public void onResponse(ArrayList<?> values) {
						CacheData bcd = CacheTable.get(BOOKMARKED_KEY, "ArticlePagerItem");
						if (bcd == null) {
							CacheTable.set(new CacheData(BOOKMARKED_KEY, "clicked", 0), "ArticlePagerItem");

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

							alertDialogBuilder.setTitle(R.string.bookmarked_pop_up_title)
									.setMessage(R.string.bookmarked_pop_up_message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							alertDialogBuilder.show();
						} else {
							Toast t = Toast.makeText(context, R.string.added_article, Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) GUI.getScreenHeight(context) / 4);
							t.show();
						}
					}

					@Override
					public void onError() {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						alertDialogBuilder.setTitle("Bookmarked Failed!").setMessage(context.getString(R.string.internet_required_message))
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						alertDialogBuilder.show();
						TrackingManager.trackEvent("global_event", "article_add_error");
					}
				});
			}
			// Tracked right after the save is started, before its outcome is known and even when
			// mArticle is null.
			TrackingManager.trackEvent("my_bookmarks", "article_add");
			break;
		case 3:
		case 4:
			// Bottom variants add the _bottom suffix to the next/prev event name passed along.
			if (i == 3) {
				nextItem(isEnd ? "next_bottom" : "next");
			} else {
				previousItem(isEnd ? "prev_bottom" : "prev");
			}
			break;
		default:
			return false;
		}

		return true;
	}

	@Override
	public boolean canShowContent() {
		boolean canShow = false;
		// An incomplete article written by the current user forces a pro refresh; otherwise
		// non-empty stored content is shown, and empty content is fetched normally. Only the
		// middle case returns true, and both fetches answer through onResponse.
		if (!mArticle.fullDisplay && mArticle.authorSlug.equals(User.getInstance().getAuthorSlug()))
			refreshDataOnBackground(true);
		else if (mArticle.content.length() > 0) {
			canShow = true;
		} else {
			refreshDataOnBackground(false);
		}
		return canShow;
	}

	@Override
	public void addJavascriptInterface(SAWebView webView) {
		// Exposed to page scripts as JSInterface2; see_buttons reports which bottom button and
		// which pro prompt the page showed, once per item.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void see_buttons() {
				if (shownEventSent)
					return;

				if (mButtonInfo.shown) {
					if (mButtonInfo.add)
						TrackingManager.trackEvent("article button bottom", mButtonInfo.primary ? "shown_button_add_to_portfolio_with_notifications_primary_ticker" : "shown_button_add_to_portfolio_with_notifications_secondary_ticker");
					else
						TrackingManager.trackEvent("article button bottom", mButtonInfo.primary ? "shown_button_add_notifications_only_primary_ticker" : "shown_button_add_notifications_only_secondary_ticker");
				}

				if (mArticle.pro) {
					if (User.getInstance().isProUser()) {
						TrackingManager.trackEvent("article button bottom", "shown_more_latest_pro");
					} else {
						TrackingManager.trackEvent("article", "shown_learn_more");
					}
				}

				shownEventSent = true;
			}

		}, "JSInterface2");

	}

	@Override
	public void onScroll(int l, int t) {
		// Every scroll change asks the page to run seeComments().
		webView.runJavascript("seeComments()");
	}

	private void refreshDataOnBackground(boolean forcePro) {
		Log.i("ArticlePagerItem", "refreshDataOnBackground()");

		refreshData(forcePro);
	}

	private void showProgressBar(boolean show) {
	}

	@Override
	public String getContent() {
		Log.i(TAG, "getContent()");

		// mIsTablet picks the tablet or phone template only on the first load, since the result
		// then stays in the static field.
		if (htmlFile == null) {
			try {
				if (mIsTablet)
					htmlFile = SAWebView.readFile(context, "html/articleTablet.html");
				else
					htmlFile = SAWebView.readFile(context, "html/article.html");
			} catch (IOException e) {
				htmlFile = "";
			}
		}

		// Symbols are joined with | on tablets and with a bullet on phones.
		String symbolRender = mArticle.getRenderSymbols(mIsTablet ? "|" : "\u2022");
		String subtitle = null;
		// Tablet subtitle is the publish time plus ' | ' and the symbols when any exist; the phone
		// subtitle is the time plus ' | by ' and the author. With no author name, only the time is
		// used. Example: phone, time T, author A gives 'T | by A'.
		if (mArticle.authorName.length() > 0) {
			subtitle = mArticle.publishTimeForPage()
					+ (mIsTablet ? (symbolRender.length() > 0 ? (" | " + symbolRender) : "") : " | by "
							+ mArticle.authorName);
		} else {
			subtitle = mArticle.publishTimeForPage();
		}
		String edcl;
		String html;

		if (mIsTablet) {
			edcl = "";
			// The edcl script tag, which carries the user's token and id, is added only for fully
			// displayed pro articles that are embargoed or archived.
			if ((mArticle.pro && (mArticle.embargo || mArticle.archived) && mArticle.fullDisplay)) {
				edcl = "<script src='" + context.getResources().getString(R.string.base_url)
						+ "/iphone_data/edcl?user_remember_token=" + User.getInstance().getUserToken() + "&user_id="
						+ User.getInstance().getUserId() + "'></script>";
			}

			// Arguments fill the tablet template in order: title, subtitle, author-block display,
			// author image, author name, bio, content, ad script, edcl. Transcripts hide the
			// author block and blank its name and bio.
			html = String.format(htmlFile, mArticle.title, subtitle, (mArticle.isTranscript()) ? "none" : "block",
					mArticle.getAuthorImgTag(), (mArticle.isTranscript()) ? "" : mArticle.authorName,
					(mArticle.isTranscript()) ? "" : mArticle.authorBio, mArticle.content, mArticle.adScript, edcl);
		} else {
			edcl = "";
			if ((mArticle.pro && (mArticle.embargo || mArticle.archived) && mArticle.fullDisplay)) {
				edcl = "<script src='" + context.getResources().getString(R.string.base_url)
						+ "/iphone_data/edcl?user_remember_token=" + User.getInstance().getUserToken() + "&user_id="
						+ User.getInstance().getUserId() + "'></script>";
			}
			// The phone template takes a different order: title, author-block display, author
			// image, subtitle, symbols, content, an empty string, edcl.
			html = String.format(htmlFile, mArticle.title, (mArticle.isTranscript()) ? "none" : "block",
					mArticle.getAuthorImgTag(), subtitle, (symbolRender.length() > 0) ? symbolRender : "",
					mArticle.content, "", edcl);
		}

		return html;
	}

	@Override
	public void onResponse(ArrayList<?> values) {
		Log.i(TAG, "onResponse()");

		// An empty result is handled as an error; otherwise the first value replaces mArticle.
		if (values.isEmpty())
			onError();
		else {
			mArticle = (Article) values.get(0);

			// Repeats the canShowContent test, so the fresh article either triggers a forced pro
			// refresh or is rendered into the web view.
			if ((!mArticle.fullDisplay && mArticle.authorSlug.equals(User.getInstance().getAuthorSlug())))
				refreshDataOnBackground(true);
			else {
				webView.loadHtmlContent(getContent());
				showProgressBar(false);
			}
		}

	}

	@Override
	public void onError() {
		showProgressBar(false);

		// Server errors are tracked only while a connection is reported online.
		if (ConnectionChangeReceiver.isOnline()) {
			TrackingManager.trackEvent("article", "server_error");
		}
	}

	public void refreshData(boolean forcePro) {
		Log.i(TAG, "refreshData()");

		// Results come back to this item's onResponse or onError. A forced request sets forcePro
		// and passes 0 instead of 1440 * 30 (43200) as the second argument.
		ArticleManager am = new ArticleManager(ApplicationState.getAppContext(), this);
		am.configRetries(false, false);
		if (forcePro) {
			am.forcePro = true;
			am.getValueWithKeysInArray(new String[] { mArticle.articleId }, 0);
		} else
			am.getValueWithKeysInArray(new String[] { mArticle.articleId }, 1440 * 30);
	}

	@Override
	public void onScrollEnd() {
		// Comments-end and page-end are tracked once per item, the first time the end is reached.
		if (!scrollEndEventSent) {
			TrackingManager.trackEvent("article","comments_end");
			TrackingManager.trackPageEnd("article");			
			scrollEndEventSent = true;
		}
	}

	@Override
	public void trackPageView(boolean isBack) {
		TrackingManager.trackArticlePageView(mArticle, isBack);
	}
}
