package com.reticode.framework.ui.views;

import android.content.Context;

/**
 * A screen that a presenter drives.
 */
public interface BaseView {

    Context getViewContext();

    void initUi();

    /**
     * Takes a string resource id, not text.
     */
    void showError(int errorResourceId);
}
