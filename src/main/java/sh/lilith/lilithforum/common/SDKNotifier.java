/*
 * A singleton that turns red point events into callback codes and forwards them through
 * LilithForumInternal.doCallback, always with an empty detail, so the game never gets detail text
 * for these codes.
 */
package sh.lilith.lilithforum.common;

/** Tells the game's forum callback about the red point: 1 shown, 2 dismissed. */
public class SDKNotifier {

  public static final int CODE_RED_POINT_SHOW = 1;
  public static final int CODE_RED_POINT_DISMISS = 2;

  private static final SDKNotifier INSTANCE = new SDKNotifier();

  public static SDKNotifier getInstance() {
    return INSTANCE;
  }

  public void notifyForRedPointShow() {
    LilithForumInternal.getInstance().doCallback(CODE_RED_POINT_SHOW, "");
  }

  public void notifyForRedPointDismiss() {
    LilithForumInternal.getInstance().doCallback(CODE_RED_POINT_DISMISS, "");
  }
}
