/*
 * setLocale saves a language name in private shared preferences, and onAttach reads it back to
 * build a context whose configuration uses that locale. The two methods meet only through the
 * stored value, so a new language shows only in contexts made through onAttach after it was saved.
 */
package sh.lilith.lilithforum.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/** Keeps the forum's language ("zh_CN", "en") and gives the forum's pages a context in it. */
public class LocaleHelper {

  private static final String SP_NAME = "lilith_forum_locale";
  private static final String SP_KEY_LANGUAGE = "language";

  public static void setLocale(Context context, String language) {
    // apply writes to disk in the background, but the in-memory value is visible to a following
    // onAttach at once.
    context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
        .putString(SP_KEY_LANGUAGE, language).apply();
  }

  public static Context onAttach(Context context) {
    String language = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        .getString(SP_KEY_LANGUAGE, null);
    // With nothing stored, or an empty string stored, the caller's own context is returned, so the
    // system locale applies.
    if (TextUtils.isEmpty(language)) {
      return context;
    }
    // The configuration is copied, so the caller's resources are not changed.
    Configuration configuration = new Configuration(context.getResources().getConfiguration());
    // forLanguageTag expects hyphens, so "zh_CN" becomes "zh-CN" and gives language zh with region
    // CN.
    configuration.setLocale(Locale.forLanguageTag(language.replace('_', '-')));
    return context.createConfigurationContext(configuration);
  }
}
