/*
 * Gets bind and unbind from BasePresenter, whose unbind also clears its subscriptions.
 */
package com.valtavo.lib.feature.filter;

import com.valtavo.lib.feature.base.BasePresenter;

import javax.inject.Inject;

public class FilterPresenterImpl extends BasePresenter<FilterView> implements FilterPresenter {
    @Inject
    public FilterPresenterImpl() {
    }
}
