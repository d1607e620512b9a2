package com.valtavo.lib.feature.base;

import io.reactivex.disposables.CompositeDisposable;

/** A presenter bound to one view at a time; unbind drops the view and the running work. */
public abstract class BasePresenter<V> {
    public V view;
    protected final CompositeDisposable addTo = new CompositeDisposable();

    public void bind(V view) {
        this.view = view;
    }

    public void unbind() {
        view = null;
        addTo.clear();
    }

    public boolean isBound() {
        return view != null;
    }
}
