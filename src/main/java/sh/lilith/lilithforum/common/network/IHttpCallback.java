/*
 * HttpUtils calls onResponse on its worker thread, never the main thread.
 */
package sh.lilith.lilithforum.common.network;

/** The answer of a forum request: the body, or "" when the request failed. */
public interface IHttpCallback {
  void onResponse(String result);
}
