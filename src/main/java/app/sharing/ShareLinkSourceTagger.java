/*
 * An instance is built per tap from the chosen ResolveInfo, so each one tags links for a single
 * target app. appendSourceParam picks a name for that app and appends it through Uri's builder.
 * Any Exception along the way is logged and the input text returned unchanged, so the caller still
 * gets a link it can share.
 */
package app.sharing;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;

import app.concurrency.FileLogging;

import java.util.Locale;
import java.util.Map;

import handlers.ShareHandler;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/*
 * Adds the name of the app a link is shared to as a "source" query parameter.
 * Known packages use the names in PACKAGE_LABELS, others use their English app label.
 */
public final class ShareLinkSourceTagger extends ShareHandler {

    /**
     * The chosen target, whose package name selects the label.
     */
    public final ResolveInfo resolveInfo;
    /**
     * Several package variants map to one name, so every variant of the same app reports the same
     * source.
     */
    public static final Map<String, String> PACKAGE_LABELS = MapsKt.mapOf(
            new Pair<>("com.facebook.katana", "Facebook"),
            new Pair<>("com.linkedin.android", "LinkedIn"),
            new Pair<>("com.linkedin.android.learning", "LinkedIn"),
            new Pair<>("com.linkedin.recruiter", "LinkedIn"),
            new Pair<>("com.linkedin.android.salesnavigator", "LinkedIn"),
            new Pair<>("com.twitter.android", "Twitter"),
            new Pair<>("com.twitter.android.lite", "Twitter"),
            new Pair<>("com.reddit.frontpage", "Reddit")
    );

    public ShareLinkSourceTagger(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public final String appendSourceParam(Context context, String text) {
        try {
            String source;
            ActivityInfo activityInfo = this.resolveInfo.activityInfo;
            Intrinsics.checkNotNullExpressionValue(activityInfo, "resolveInfo.activityInfo");
            String packageName = activityInfo.packageName;
            // A null package name becomes an empty key, which is not in the map, so the code goes
            // on to the label lookup.
            if (packageName == null)
                packageName = "";
            String knownLabel = PACKAGE_LABELS.get(packageName);
            if (knownLabel == null) {
                Locale locale = Locale.ENGLISH;
                Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
                Context packageContext;
                // Load the target app's resources in English to read its label
                try {
                    // Restricted: only the target app's resources are read.
                    packageContext = context.createPackageContext(activityInfo.packageName, Context.CONTEXT_RESTRICTED);
                    // The caller's configuration is copied and only its locale changed, so the
                    // label is read in English whatever the device language, while the other
                    // settings stay as they are.
                    Configuration configuration = context.getResources().getConfiguration();
                    Intrinsics.checkNotNullExpressionValue(configuration, "context.resources.configuration");
                    Configuration englishConfiguration = new Configuration(configuration);
                    englishConfiguration.setLocale(locale);
                    packageContext = packageContext.createConfigurationContext(englishConfiguration);
                } catch (Throwable th) {
                    // Logged without rethrowing; a null packageContext makes the next step fall
                    // back to the package name.
                    FileLogging.reportException(th, false);
                    packageContext = null;
                }
                // Uses the target app's label resource read in English; if no package context was
                // made or the string is null, the raw package name is used, and a getString
                // failure reaches the outer handler, which returns the text untagged.
                source = (packageContext == null || (source = packageContext.getString(this.resolveInfo.activityInfo.applicationInfo.labelRes)) == null) ? activityInfo.packageName : source;
            } else {
                source = knownLabel;
            }
            // For example, a link whose query is x=1, shared to an app labelled Notes, ends up
            // with the query x=1&source=Notes; appendQueryParameter encodes the name, so spaces in
            // a label come out percent-encoded.
            return Uri.parse(text).buildUpon().appendQueryParameter("source", source).build().toString();
        } catch (Exception e) {
            FileLogging.reportException(e, false);
            return text;
        }
    }
}
