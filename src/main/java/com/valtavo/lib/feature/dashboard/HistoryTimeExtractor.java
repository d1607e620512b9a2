package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.data.pojo.HistoryItem;

import java.util.function.ToLongFunction;

/** The sort key of a history entry: when it connected. */
public final class HistoryTimeExtractor implements ToLongFunction<HistoryItem> {
    @Override
    public long applyAsLong(HistoryItem item) {
        return item.getTime();
    }
}
