/*
 * Holds the activity, type and listener that a strategy is built with, fixed for its lifetime;
 * subclasses read them through the protected fields.
 */
package com.galnotra.sdk.base.strategy;

import android.app.Activity;

/**
 * Base of the login and pay strategies: the activity a strategy runs in, its type and the listener
 * it reports to.
 *
 * @param <L> listener type
 * @param <T> strategy type (login type, pay type)
 */
public abstract class BaseStrategy<L, T> {
    protected final Activity mActivity;
    protected final T mType;
    protected final L mListener;

    protected BaseStrategy(Activity activity, T type, L listener) {
        mActivity = activity;
        mType = type;
        mListener = listener;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
