package com.valtavo.lib.feature.dashboard;

import android.view.View;

import com.valtavo.lib.feature.base.BaseFragment;

/** The main screen: the selected server and protocol, connect and disconnect. */
public class DashboardFragment extends BaseFragment implements View.OnClickListener {

    /** What the dashboard asks of its host. */
    public interface OnFragmentInteractionListener {
        void openServerList();

        void openActivateKey();
    }

    public DashboardPresenter presenter;

    public void connect() {
    }

    @Override
    public void onClick(View v) {
    }
}
