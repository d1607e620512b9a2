/*
 * Lets the user choose installed apps for a FilteredApps set of package names that is read from
 * SettingPreferences and held by the adapter. onViewCreated finds the views, binds the presenter,
 * wires the listeners and builds the adapter. It then loads installed applications on a background
 * thread and posts them to the UI thread into allApps, the full list, and installedApps, the list
 * shown. Search text rebuilds installedApps from allApps. Select-all, Save and row selection live
 * in listener classes that read and write this fragment's public fields and share the hasChanges
 * flag.
 */
package com.valtavo.lib.feature.filter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.FilteredApps;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import vpn.kazakhstan_tap2free.R;

public class FilterFragment extends BaseFragment implements FilterView {
    @Inject
    public Context context;
    @Inject
    public FilterPresenter presenter;
    public Repository repository;
    public RecyclerView recyclerView;
    public TextView appsCountView;

    public ProgressBar progressBar;
    public AppCompatEditText searchEditText;

    public FilterListAdapter adapter;

    public Handler handler;

    public LinearLayout saveButton;
    public CheckBox selectAllCheckBox;
    public TextView selectTextView;

    /**
     * Set by select-all and, through the selection listener, by row clicks; reset by a save. It
     * only enables Save.
     */
    public boolean hasChanges;

    public final void refreshViews() {
        if (hasChanges)
            saveButton.setAlpha(1f);
        else
            saveButton.setAlpha(0.4f);

        // Counts the selected package names, not the visible rows: with three selected it shows a
        // bold 3 followed by the apps string. It reads the adapter, so it can only run after
        // onViewCreated has built it.
        appsCountView.setText(Html.fromHtml("<b>" + adapter.filteredApps.getApps().size() + "</b> " + getResources().getString(R.string.apps)));
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_filter_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard that the search field may have opened, using the window token of
        // this fragment's root view.
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appsCountView        = view.findViewById(R.id.fragment_filter_apps_count);
        selectTextView       = view.findViewById(R.id.fragment_filter_select_text);
        selectAllCheckBox    = view.findViewById(R.id.fragment_filter_select_all);
        recyclerView         = view.findViewById(R.id.fragment_apps_list_recycler_view);
        saveButton           = view.findViewById(R.id.fragment_filter_save_button);
        progressBar          = view.findViewById(R.id.fragment_filter_list_progress_bar);
        searchEditText       = view.findViewById(R.id.fragment_filter_search_edit);

        presenter.bind(this);

        // The Handler is created on the main thread, so the delayed search filter below also runs
        // there, where the adapter may be changed.
        handler = new Handler();

        saveButton.setOnClickListener(new SaveChangesClickListener(this));

        selectAllCheckBox.setOnCheckedChangeListener(new SelectAllCheckedListener(this));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().toLowerCase();
                // Drops any pending filter run, so a burst of typing filters once: "a", "ab" and
                // "abc" typed within 200 ms of each other give a single pass for "abc", 200 ms
                // after the last key.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    // show only the apps whose package name matches the query
                    adapter.installedApps.clear();
                    for (Object item : adapter.allApps) {
                        ApplicationInfo info = (ApplicationInfo) item;
                        // An empty query keeps every app. Otherwise the lowercased package name
                        // must contain the lowercased query, so "Map" finds a package containing
                        // "map". App labels are not searched.
                        if (TextUtils.isEmpty(query) || info.packageName.toLowerCase().contains(query))
                            adapter.installedApps.add(info);
                    }
                    adapter.notifyDataSetChanged();
                }, 200);
            }
        });

        // The adapter holds this same FilteredApps object, so selection edits change it directly,
        // and Save serializes it from the adapter.
        SettingPreferences settingPreferences = new SettingPreferences(getActivity(), new Gson());
        FilteredApps filteredApps = settingPreferences.getFilteredApps();
        adapter = new FilterListAdapter();
        adapter.installedApps = new ArrayList<>();
        adapter.allApps = new ArrayList<>();
        adapter.filteredApps = filteredApps;
        // A missing set becomes an empty HashSet so that contains, add, clear and size work; as a
        // set, it keeps one entry when a name is added twice.
        if (filteredApps.getApps() == null) {
            filteredApps.setApps(new HashSet<>());
        }
        adapter.activity = getActivity();

        adapter.selectionListener = new SelectionChangeListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        // Runs off the UI thread. If the fragment is detached by the time the thread starts, it
        // returns and posts nothing.
        new Thread(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;
            List<ApplicationInfo> apps = activity.getPackageManager().getInstalledApplications(0);
            activity.runOnUiThread(() -> {
                // Both lists take the full result, so the list shows every app until the search
                // text changes again.
                adapter.allApps.clear();
                adapter.allApps.addAll(apps);
                adapter.installedApps.clear();
                adapter.installedApps.addAll(apps);
                adapter.notifyDataSetChanged();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            });

        }).start();

        // Comes after the adapter is built because it reads the adapter's selection. On a fresh
        // instance hasChanges is false, so Save starts dimmed.
        refreshViews();
        if (hasChanges) {
            saveButton.setAlpha(1.0f);
        } else {
            saveButton.setAlpha(0.4f);
        }
    }

}
