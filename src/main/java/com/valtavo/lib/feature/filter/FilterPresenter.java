/*
 * Binds the app filter screen's view to its presenter and releases it.
 */
package com.valtavo.lib.feature.filter;

public interface FilterPresenter {
    void bind(FilterView view);

    void unbind();
}
