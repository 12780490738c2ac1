/*
 * An immutable holder: all fields are public and final and set once by the constructor; login
 * copies envId, roleId and locale into Config and passes the whole object on.
 */
package sh.lilith.lilithforum;

/** The game's ids for the forum: its env, the SDK app and user, the role and the language. */
public class ForumLoginParam {

  public final String envId;
  public final String appId;
  public final String uid;
  public final String token;
  public final long roleId;
  public final String locale;
  public final boolean debug;

  public ForumLoginParam(String envId, String appId, String uid, String token, long roleId,
      String locale, boolean debug) {
    this.envId = envId;
    this.appId = appId;
    this.uid = uid;
    this.token = token;
    this.roleId = roleId;
    this.locale = locale;
    this.debug = debug;
  }
}
