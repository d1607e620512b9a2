package com.valtavo.lib.feature.filter;

/** The app filter screen, as its presenter sees it. */
public interface FilterView {
}
