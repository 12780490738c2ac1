/*
 * A global layout listener on the content view's first child compares the window's visible bottom
 * with the last height it applied, and sets the child's height when they differ.
 */
package sh.lilith.lilithforum.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content for the soft keyboard
 * (Android issue 5497): this sizes the content view to the visible frame on each layout.
 */
public class AndroidBug5497Workaround {

  private final View childOfContent;
  private int usableHeightPrevious;

  public static void assistActivity(Activity activity) {
    // The caller keeps no reference; the listener it registers keeps the instance reachable. Call
    // it after setContentView, since child 0 of content must exist.
    new AndroidBug5497Workaround(activity);
  }

  private AndroidBug5497Workaround(Activity activity) {
    FrameLayout content = activity.findViewById(android.R.id.content);
    childOfContent = content.getChildAt(0);
    childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            possiblyResizeChildOfContent();
          }
        });
  }

  private void possiblyResizeChildOfContent() {
    Rect visible = new Rect();
    childOfContent.getWindowVisibleDisplayFrame(visible);
    int usableHeightNow = visible.bottom;
    // usableHeightPrevious starts at 0, so the first layout applies a height; with the keyboard
    // up, a visible bottom of 1500 px sets the height to 1500.
    if (usableHeightNow != usableHeightPrevious) {
      ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
      params.height = usableHeightNow;
      childOfContent.requestLayout();
      usableHeightPrevious = usableHeightNow;
    }
  }
}
