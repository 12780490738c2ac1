/*
 * Holds one shared copy of the login's env id, role id and locale; setLanguage stores the locale
 * so that LocaleHelper.onAttach applies it to contexts made later.
 */
package sh.lilith.lilithforum.utils;

import android.content.Context;

/** The forum's settings from the game's login: env, role and language. */
public class Config {

  private static final Config INSTANCE = new Config();

  public String envId;
  public long roleId;
  public String locale;

  public static Config getInstance() {
    return INSTANCE;
  }

  /** The forum's pages take the login's language. */
  public void setLanguage(Context context) {
    LocaleHelper.setLocale(context, locale);
  }
}
