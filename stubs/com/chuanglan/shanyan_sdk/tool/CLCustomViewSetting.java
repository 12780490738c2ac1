// Stand-in for the Shanyan one-key login SDK (a carrier sign-in service, not served as a jar):
// a view of the app's own placed on the auth page: in the navigation bar (type true) or the body,
// with its size (dp, or MATCH_PARENT/WRAP_CONTENT), margins (px) and RelativeLayout rules; with
// finish, a click on it closes the page.
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CLCustomViewSetting {
    public View view;
    public boolean finish;
    public boolean type;
    public int width;
    public int height;
    public final int[] margins = new int[4];
    public final List<Integer> rules = new ArrayList<>();

    public void setView(View view) {
        this.view = view;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
    }

    public void addHorizontalRule(int rule) {
        rules.add(rule);
    }

    public void addVerticalRule(int rule) {
        rules.add(rule);
    }
}
