package com.valtavo.lib.feature.removead;

/** The remove-ads screen as its presenter sees it. */
public interface RemoveAdView {
}
