package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.data.pojo.HistoryItem;

import java.util.function.ToLongFunction;

/** The time a history entry's connection came up, to sort the history by. */
public final class HistoryTimeExtractor implements ToLongFunction<HistoryItem> {
    @Override
    public long applyAsLong(HistoryItem item) {
        return item.getTime();
    }
}
