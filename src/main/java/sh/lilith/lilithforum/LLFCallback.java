/*
 * Called with an operation code and a detail string; the shown callers pass an empty detail.
 */
package sh.lilith.lilithforum;

/**
 * The game's forum callback. Codes: 1 red point shown, 2 red point dismissed, 5 the page asks
 * for phone binding.
 */
public interface LLFCallback {
  void callback(int operate, String detail);
}
