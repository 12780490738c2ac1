/*
 * ForumBridge reads it off the UI thread and sets it on it.
 */
package sh.lilith.lilithforum.common.web;

/** The forum page's orientation, as the page reads and sets it. */
public interface IOrientation {
  int getCurrentOrientation();

  void setForumOrientation(int orientation);
}
