/*
 * Shows the server list in a dialog, with radio-button filters and a search box that filters as
 * the user types. onCreate inflates the layout, hides the PRO option, connects the radio group to
 * a RadioFilterListener, and builds the adapter with click callbacks before attaching it to the
 * RecyclerView. Typing is debounced through the shared handler field: every edit cancels the
 * pending filter run and schedules a new one. Subclasses supply reloadServers.
 */
package com.valtavo.lib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.App;
import com.valtavo.lib.feature.serverlist.AdapterItem;
import com.valtavo.lib.feature.serverlist.Filter;
import com.valtavo.lib.feature.serverlist.ServerListAdapter;
import com.valtavo.lib.util.DateUtils;

import vpn.kazakhstan_tap2free.R;

public abstract class ServerListDialog extends AlertDialog {
    public static final int DEFAULT_VALUE = 0;
    public RecyclerView recyclerView;
    public ServerListAdapter adapter;
    public AppCompatEditText searchEditText;
    /**
     * Holds the pending debounced search task, and is null between runs; onCreate ends by
     * assigning a fresh Handler to it.
     */
    public Handler handler;

    public final void applyFilter(Filter filter) {
        switch (filter.ordinal()) {
            case 0:
                throw null;
            case 1:
                throw null;
            case 2:
                throw null;
            case 3:
                throw null;
        }
        adapter.setFilter(null, false);
    }

    protected ServerListDialog(Context context) {
        super(context);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_server_list);

        recyclerView = findViewById(R.id.dialog_server_list_recycler_view);
        searchEditText = findViewById(R.id.dialog_server_list_edit_text);

        // Hiding the PRO button means the user cannot check it here, so the listener never sends
        // Filter.PRO from this dialog.
        findViewById(R.id.rbPro).setVisibility(View.GONE);
        RadioGroup radioGroup = findViewById(R.id.filterRadioGroup);

        radioGroup.setOnCheckedChangeListener(new RadioFilterListener(this));

        adapter = new ServerListAdapter(new ServerListAdapter.Callback() {
            @Override
            public void onItemClick(AdapterItem item) {
                // The dialog closes before the chosen item is handed to the adapter.
                dismiss();
                adapter.selectItem(item);
            }

            @Override
            public void onHeartClick(AdapterItem item) {
                adapter.refresh();
            }
        },DateUtils.isExpired(0L),false,null);

        // Calls onStart a second time, 300 ms later on the main thread, on top of the framework's
        // own call.
        new Handler(Looper.getMainLooper()).postDelayed(this::onStart, 300);

        adapter.enabled = false;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // The null check covers layouts without a search field; when search is hidden app-wide,
        // the field is removed from view.
        if (!App.isSearchHidden() && searchEditText != null) {
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    // Debounce: each edit cancels the pending task, so fast typing of "ka" runs
                    // the filter once, with "ka", 200 ms after the last key.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

                    handler = new Handler(Looper.myLooper());
                    handler.postDelayed(() -> {
                        adapter.setFilter(adapterItem -> {
                            // Name matching is case-sensitive, but the code is lowercased first,
                            // so typing "kz" matches code "KZ" while typing "KZ" does not.
                            if (adapterItem.getCountryName().contains(editable)) {
                                return true;
                            }

                            if (adapterItem.getCountryCode().toLowerCase().contains(editable)) {
                                return true;
                            }

                            return false;
                        }, false);

                        // Clearing the field lets the next edit start from a fresh handler.
                        handler.removeCallbacksAndMessages(null);
                        handler = null;

                    }, 200);
                }
            });
        } else if (searchEditText != null) {
            searchEditText.setVisibility(View.GONE);
        }

        handler = new Handler();

        // A transparent window lets the layout's own background show, and clearing
        // FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the search field; window failures
        // are only logged.
        try {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        throw null;
    }

    public abstract void reloadServers();

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        throw null;
    }
}
