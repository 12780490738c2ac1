// Stand-in for the Shanyan one-key login SDK (a carrier sign-in service, not served as a jar):
// how the auth page looks. Sizes are dp, text sizes sp (dp with textSizeIsDp), offsets dp from
// the top of the page body; the auth page applies them.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShanYanUIConfig {
    public boolean textSizeIsDp;
    public boolean dialog;
    public int dialogWidth;
    public int dialogHeight;
    public boolean fullScreen;
    public Drawable authBg;
    public final List<CLCustomViewSetting> customViews = new ArrayList<>();
    public boolean navReturnHidden;
    public String navText = "";
    public int navTextSize = 17;
    public boolean navTextBold;
    public int navTextColor = 0xFF000000;
    public Drawable logo;
    public int logoWidth;
    public int logoHeight;
    public int logoOffsetY;
    public boolean sloganHidden;
    public int sloganOffsetY = 200;
    public int sloganTextSize = 10;
    public int numFieldOffsetY = 100;
    public int numFieldHeight = 40;
    public int numberSize = 18;
    public boolean numberBold;
    public int numberColor = 0xFF000000;
    public boolean privacyActivityEnabled = true;
    public List<ConfigPrivacyBean> morePrivacy = new ArrayList<>();
    public String[] privacyText = {"同意", "和", "", "", ""};
    public int privacyOffsetX;
    public int privacyOffsetY = 300;
    public boolean privacyState;
    public boolean privacyGravityLeft;
    public int privacyBaseColor = 0xFF666666;
    public int privacyClauseColor = 0xFF0000FF;
    public int privacyTextSize = 10;
    public float privacyLineSpacingAdd;
    public float privacyLineSpacingMult = 1f;
    public boolean checkBoxTipDisabled;
    public int checkBoxOffsetX;
    public int checkBoxOffsetY;
    public final int[] checkBoxMargin = new int[4];
    public int checkBoxWidth;
    public int checkBoxHeight;
    public Drawable checkedImg;
    public Drawable uncheckedImg;
    public int logBtnOffsetY = 250;
    public int logBtnWidth;
    public int logBtnHeight = 45;
    public String logBtnText = "本机号码一键登录";
    public boolean logBtnTextBold;
    public int logBtnTextColor = 0xFFFFFFFF;
    public int logBtnTextSize = 15;
    public Drawable logBtnImg;
    public int logBtnBackgroundColor;
    public View loadingView;

    public static class Builder {
        private final ShanYanUIConfig c = new ShanYanUIConfig();

        public Builder setTextSizeIsdp(boolean v) { c.textSizeIsDp = v; return this; }
        /**
         * offsetX, offsetY and bottom are dropped here; the Shanyan SDK uses them to place the
         * dialog.
         */
        public Builder setDialogTheme(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) {
            c.dialog = dialog;
            c.dialogWidth = width;
            c.dialogHeight = height;
            return this;
        }
        public Builder setFullScreen(boolean v) { c.fullScreen = v; return this; }
        public Builder setAuthBGImgPath(Drawable v) { c.authBg = v; return this; }
        public Builder addCustomView(CLCustomViewSetting v) { c.customViews.add(v); return this; }
        public Builder setNavReturnImgHidden(boolean v) { c.navReturnHidden = v; return this; }
        public Builder setNavText(String v) { c.navText = v; return this; }
        public Builder setNavTextSize(int v) { c.navTextSize = v; return this; }
        public Builder setNavTextBold(boolean v) { c.navTextBold = v; return this; }
        public Builder setNavTextColor(int v) { c.navTextColor = v; return this; }
        public Builder setLogoImgPath(Drawable v) { c.logo = v; return this; }
        public Builder setLogoWidth(int v) { c.logoWidth = v; return this; }
        public Builder setLogoHeight(int v) { c.logoHeight = v; return this; }
        public Builder setLogoOffsetY(int v) { c.logoOffsetY = v; return this; }
        public Builder setSloganHidden(boolean v) { c.sloganHidden = v; return this; }
        public Builder setSloganOffsetY(int v) { c.sloganOffsetY = v; return this; }
        public Builder setSloganTextSize(int v) { c.sloganTextSize = v; return this; }
        public Builder setNumFieldOffsetY(int v) { c.numFieldOffsetY = v; return this; }
        public Builder setNumFieldHeight(int v) { c.numFieldHeight = v; return this; }
        public Builder setNumberSize(int v) { c.numberSize = v; return this; }
        public Builder setNumberBold(boolean v) { c.numberBold = v; return this; }
        public Builder setNumberColor(int v) { c.numberColor = v; return this; }
        public Builder setPrivacyActivityEnabled(boolean v) { c.privacyActivityEnabled = v; return this; }
        public Builder setMorePrivacy(List<ConfigPrivacyBean> v) { c.morePrivacy = v; return this; }
        public Builder setPrivacyText(String begin, String mid1, String mid2, String mid3, String end) {
            c.privacyText = new String[] {begin, mid1, mid2, mid3, end};
            return this;
        }
        public Builder setPrivacyOffsetX(int v) { c.privacyOffsetX = v; return this; }
        public Builder setPrivacyOffsetY(int v) { c.privacyOffsetY = v; return this; }
        public Builder setPrivacyState(boolean v) { c.privacyState = v; return this; }
        public Builder setPrivacyOffsetGravityLeft(boolean v) { c.privacyGravityLeft = v; return this; }
        public Builder setAppPrivacyColor(int base, int clause) {
            c.privacyBaseColor = base;
            c.privacyClauseColor = clause;
            return this;
        }
        public Builder setPrivacyTextSize(int v) { c.privacyTextSize = v; return this; }
        public Builder setPrivacyTextLineSpacing(float add, float mult) {
            c.privacyLineSpacingAdd = add;
            c.privacyLineSpacingMult = mult;
            return this;
        }
        public Builder setCheckBoxTipDisable(boolean v) { c.checkBoxTipDisabled = v; return this; }
        public Builder setcheckBoxOffsetXY(int x, int y) {
            c.checkBoxOffsetX = x;
            c.checkBoxOffsetY = y;
            return this;
        }
        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) {
            c.checkBoxMargin[0] = left;
            c.checkBoxMargin[1] = top;
            c.checkBoxMargin[2] = right;
            c.checkBoxMargin[3] = bottom;
            return this;
        }
        public Builder setCheckBoxWH(int width, int height) {
            c.checkBoxWidth = width;
            c.checkBoxHeight = height;
            return this;
        }
        public Builder setCheckedImgPath(Drawable v) { c.checkedImg = v; return this; }
        public Builder setUncheckedImgPath(Drawable v) { c.uncheckedImg = v; return this; }
        public Builder setLogBtnOffsetY(int v) { c.logBtnOffsetY = v; return this; }
        public Builder setLogBtnWidth(int v) { c.logBtnWidth = v; return this; }
        public Builder setLogBtnHeight(int v) { c.logBtnHeight = v; return this; }
        public Builder setLogBtnText(String v) { c.logBtnText = v; return this; }
        public Builder setLogBtnTextBold(boolean v) { c.logBtnTextBold = v; return this; }
        public Builder setLogBtnTextColor(int v) { c.logBtnTextColor = v; return this; }
        public Builder setLogBtnTextSize(int v) { c.logBtnTextSize = v; return this; }
        public Builder setLogBtnImgPath(Drawable v) { c.logBtnImg = v; return this; }
        public Builder setLogBtnBackgroundColor(int v) { c.logBtnBackgroundColor = v; return this; }
        public Builder setLoadingView(View v) { c.loadingView = v; return this; }

        public ShanYanUIConfig build() {
            return c;
        }
    }
}
