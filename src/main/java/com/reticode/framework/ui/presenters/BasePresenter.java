package com.reticode.framework.ui.presenters;

import com.reticode.framework.ui.views.BaseView;

/**
 * Holds the view a presenter drives; subclasses start their work in onViewAttached.
 */
public abstract class BasePresenter<V extends BaseView> {

    protected V view;

    public void attachView(V view) {
        // The view is set before the hook runs, so onViewAttached can use it.
        this.view = view;
        onViewAttached();
    }

    public abstract void onViewAttached();
}
