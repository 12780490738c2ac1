/*
 * Holds optional callbacks that the one-key page calls to get its texts and panels. Every field is
 * a nullable function type set by the app, and nothing here calls them.
 */
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

/**
 * The app's part of the one-key auth page; each callback left null keeps the page's default.
 * The panel callbacks get the page, the panel to fill and a check of the privacy box (false, with
 * the alert shown, while it is unchecked), and return the panel's content or null to hide it.
 */
class OneKeyLoginUIDelegate {
    /** A privacy entry: its text on the page and the url it opens. */
    class PrivacyItem(val text: String, val url: String)

    /**
     * The entries listed in the privacy line, each shown by its text and opening its url.
     */
    var onGetPrivacyList: ((Context) -> List<PrivacyItem>)? = null
    /**
     * The text that follows the privacy entries.
     */
    var onGetPrivacyTextSuffix: ((Context) -> String?)? = null
    /**
     * The text of the login button.
     */
    var onGetButtonText: ((Context) -> String?)? = null
    /**
     * The title and bottom panels take the same three arguments, as the class comment describes.
     */
    var onCreateTitlePanel: ((Activity, ViewGroup, () -> Boolean) -> View?)? = null
    var onCreateBottomPanel: ((Activity, ViewGroup, () -> Boolean) -> View?)? = null

    /** The user cleared the number: the page is gone, another way to log in is wanted. */
    var onClearInput: (() -> Unit)? = null

    /** The user went on with the privacy box unchecked. */
    var onAlertPrivacyState: ((Activity, CheckBox) -> Unit)? = null
}
