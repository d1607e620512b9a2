package com.valtavo.lib.feature.serverlist;

import android.view.View;

/** A tap on a service card: selects or unselects its key and tells the adapter's listener. */
public final class FilterClickListener implements View.OnClickListener {
    public final FilterListAdapter adapter;
    public final int position;

    public FilterClickListener(FilterListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String key = (String) adapter.items.get(position);
        if (!adapter.selectedItems.remove(key)) {
            adapter.selectedItems.add(key);
        }
        adapter.notifyDataSetChanged();
        if (adapter.listener != null) {
            adapter.listener.onFilterSelected(key);
        }
    }
}
