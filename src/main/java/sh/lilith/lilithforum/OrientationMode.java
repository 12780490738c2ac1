/*
 * OrientationUtils maps PORTRAIT straight to portrait; ROTATABLE follows the saved or current
 * orientation.
 */
package sh.lilith.lilithforum;

/** How the forum page is oriented: always portrait, or rotatable by the page and the user. */
public enum OrientationMode {
  PORTRAIT,
  ROTATABLE
}
