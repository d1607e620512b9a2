/*
 * Sells PRO subscriptions and license keys. onAttach takes the host as the interaction listener,
 * and onCreateView binds and styles the views. onViewCreated reads the four SKU ids and starts a
 * BillingClientHelper whose callbacks are BillingCallback instances. updatePrices reads skuPrices
 * and skuPriceCents into the labels, and reschedules itself once through the main-thread handler
 * when the monthly price is not known yet. Plan clicks go to buySubscription, which refuses when
 * the stored PRO state is 1. onDestroyView cancels any pending update and detaches the presenter.
 */
package com.valtavo.lib.feature.removead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.colormoon.readmoretextview.ReadMoreTextView;
import com.google.gson.Gson;
import com.services.BillingClientHelper;
import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.base.BaseFragment;
import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.pem.PemGenerationException;
import com.valtavo.lib.util.PriceParserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import me.drakeet.support.toast.ToastCompat;

import vpn.kazakhstan_tap2free.R;

public class RemoveAdFragment extends BaseFragment implements RemoveAdView, View.OnClickListener {

    @Inject
    public RemoveAdPresenter presenter;

    /**
     * Created in onViewCreated with both billing callbacks and the four SKU ids. buySubscription
     * launches its purchase flow.
     */
    public BillingClientHelper billingHelper;

    public TextView oneMonthPriceText;
    public TextView sevenDaysPerMonthText;
    public TextView monthPriceText;
    public TextView sixMonthPriceText;
    public TextView twoServerText;
    public TextView oneYearPriceText;
    public TextView monthYearPriceText;
    public TextView save6mText;
    public TextView save1yText;

    public TextView noCountdownText;
    public TextView noAdText;
    public TextView worldwideText;

    public ReadMoreTextView trialInfoText;
    public View oneMonthButton;
    public View sixMonthButton;
    public View sevenFreeDaysButton;
    public View oneYearButton;
    @Inject
    public Repository repository;
    public DashboardFragment.OnFragmentInteractionListener interactionListener;
    /**
     * The SKU ids are read from resources in onViewCreated. updatePrices compares each loaded key
     * against them, and onClick passes them to buySubscription.
     */
    public String oneMonthNoTrialSku;
    public String trialSku;
    public String sixMonthSku;
    public String oneYearSku;
    /**
     * Holds the monthly price parsed from the no-trial one-month SKU. 0 means it has not been seen
     * yet, -0.01 means the single delayed re-run of updatePrices is already scheduled, and any
     * other value is the parsed amount.
     */
    public double monthlyPrice;
    /**
     * Maps each SKU id to its display price string, read by updatePrices.
     */
    public Map skuPrices = new HashMap<>();
    /**
     * Maps each SKU id to an amount used for the savings percentages. Each value must be a Long,
     * or the cast in updatePrices throws and the saving label is skipped.
     */
    public Map skuPriceCents = new HashMap<>();
    /**
     * The handler runs on the main looper. The runnable below is a single instance, so
     * removeCallbacks in updatePrices and onDestroyView matches the update that was posted.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable updateRunnable = this::updatePrices;

    /**
     * Returns the string through the fragment while it is added and has a context, otherwise
     * through the activity's application context. requireActivity throws when there is no
     * activity; that and any other failure return defaultValue.
     */
    public final String getStringOrDefault(int resId, String defaultValue) {
        try {
            if (isAdded() && getContext() != null) {
                return getString(resId);
            } else {
                // fallback: try to get application context string
                return requireActivity().getApplicationContext().getString(resId);
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached before billing starts and detached again in onDestroyView.
        presenter.attachView(this);
        try {
            oneMonthNoTrialSku = getString(R.string.one_month_subscription_no_trial_id);
            trialSku = getString(R.string.one_month_subscription_id);
            sixMonthSku = getString(R.string.six_month_subscription_id);
            oneYearSku = getString(R.string.one_year_subscription_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two separate BillingCallback instances fill the two listener roles; both act on this
        // fragment.
        BillingClientHelper.SkuDetailsListener skuDetailsListener = new BillingCallback(this);
        BillingClientHelper.ProListener proListener = new BillingCallback(this);

        // Product ids go in the order trial, no-trial one month, six months, one year. If a lookup
        // throws, the list keeps the ids added before it and the helper is still built.
        ArrayList<String> listId = new ArrayList<>();

        try {
            String monthPro = getResources().getString(R.string.one_month_subscription_id);
            String monthProSure = getResources().getString(R.string.one_month_subscription_no_trial_id);
            String yearPro = getResources().getString(R.string.six_month_subscription_id);
            String twoMounth = getResources().getString(R.string.one_year_subscription_id);

            listId.add(monthPro);
            listId.add(monthProSure);
            listId.add(yearPro);
            listId.add(twoMounth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        billingHelper = new BillingClientHelper(getActivity(), skuDetailsListener, proListener, listId);

        // The cast throws ClassCastException when the host is not a NavigationActivity; that and
        // any other failure are ignored.
        try {
            ((NavigationActivity) getActivity()).dismissLoading();
        } catch (Exception e) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_remove_ad, container, false);

        LinearLayout bottomContainer = root.findViewById(R.id.bottom_container);

        oneMonthPriceText = root.findViewById(R.id.fragment_remove_add_one_month_price_text);
        trialInfoText = root.findViewById(R.id.fragment_remove_add_one_month_price_text2);
        sevenDaysPerMonthText = root.findViewById(R.id.seven_days_price_per_month);
        sixMonthPriceText = root.findViewById(R.id.fragment_remove_add_six_month_price_text);
        monthPriceText = root.findViewById(R.id.month_price_text);
        save6mText = root.findViewById(R.id.fragment_remove_add_save_6m);
        oneYearPriceText = root.findViewById(R.id.fragment_remove_add_one_year_price_text);
        monthYearPriceText = root.findViewById(R.id.month_year_price_text);
        save1yText = root.findViewById(R.id.fragment_remove_add_save_1y);
        twoServerText = root.findViewById(R.id.fragment_remove_add_two_server_text);
        TextView howToUnsubscribe = root.findViewById(R.id.fragment_remove_ad_how_to_unsubscribe);
        howToUnsubscribe.setMovementMethod(LinkMovementMethod.getInstance());

        oneMonthButton = root.findViewById(R.id.fragment_remove_add_one_month_button);
        sixMonthButton = root.findViewById(R.id.fragment_remove_add_six_month_button);
        sevenFreeDaysButton = root.findViewById(R.id.fragment_remove_add_seven_free_days_button);
        oneYearButton = root.findViewById(R.id.fragment_remove_add_one_year_button);


        //focus on buttons
        if (App.isTelevision()) {
            // On a television the first plan button takes focus, so remote navigation starts
            // there.
            oneMonthButton.requestFocus();
        }
        trialInfoText.setMovementMethod(new ScrollingMovementMethod());

        oneMonthButton.setOnClickListener(this);
        sixMonthButton.setOnClickListener(this);
        sevenFreeDaysButton.setOnClickListener(this);
        // The one-year button exists only in some layouts. Its presence also gates the header,
        // feature and scroll-dot setup below.
        if (oneYearButton != null) {
            oneYearButton.setOnClickListener(this);
        }

        if (oneYearButton != null) {
            TextView headTitle = root.findViewById(R.id.fragment_remove_add_buy_pro_text);
            TextView featuresText = root.findViewById(R.id.fragment_remove_add_get_features_text);
            if (headTitle != null) {
                // Wraps each literal PRO in an HTML font tag so it renders in its own color.
                headTitle.setText(Html.fromHtml(headTitle.getText().toString().replace("PRO", "<font color='#FFD529'>PRO</font>")));
            }
            if (featuresText != null)
                featuresText.setText(capitalize(featuresText.getText().toString()));
            noCountdownText = root.findViewById(R.id.fragment_remove_add_no_countdown_text);
            noAdText = root.findViewById(R.id.fragment_remove_add_no_ad_text);
            worldwideText = root.findViewById(R.id.fragment_remove_add_worldwide_text);
            // Fills the template with the private server count, then capitalizes it. capitalize
            // lowercases everything after the first character, so the next two lines turn pro and
            // its Cyrillic spelling back into PRO. Example: a template containing PRO becomes pro
            // here and PRO again after the replace.
            twoServerText.setText(capitalize(String.format(getStringOrDefault(R.string.private_servers, "%s private servers"), new SettingPreferences(getContext(), new Gson()).getPrivateServersCount())));
            twoServerText.setText(twoServerText.getText().toString().replace("pro", "PRO"));
            twoServerText.setText(twoServerText.getText().toString().replace("про", "PRO"));


            if (noAdText != null)
                noAdText.setText(capitalize(noAdText.getText().toString()));
            if (noCountdownText != null)
                noCountdownText.setText(capitalize(noCountdownText.getText().toString()));
            if (worldwideText != null)
                worldwideText.setText(capitalize(worldwideText.getText().toString()));

            HorizontalScrollView scrollView = root.findViewById(R.id.fragment_remove_add_scrollview);
            if (scrollView != null) {
                // Moves the page dots as the scroll view scrolls.
                scrollView.setOnScrollChangeListener(new ScrollDotsListener(this, scrollView, root));
            }
        }
        // The key purchase and activation row is shown only when isPaymentRestricted returns false
        // for this activity. Otherwise it keeps the visibility set in the layout.
        if (getActivity() != null && !PemGenerationException.isPaymentRestricted(getActivity())) {
            try {
                root.findViewById(R.id.buyKeyContainer).setVisibility(View.VISIBLE);
                root.findViewById(R.id.fragment_remove_buy_key_button).setOnClickListener(new KeyButtonClickListener(this, 0));
                root.findViewById(R.id.fragment_remove_activate_key_button).setOnClickListener(new KeyButtonClickListener(this, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Collapses the trial text to three lines, with expand and collapse labels.
        trialInfoText.setTrimLines(3);
        trialInfoText.setLessTextColor(R.color.colorPrimary);
        trialInfoText.setShowTextColor(R.color.colorPrimary);
        trialInfoText.setTrimCollapsedText(getString(R.string.read_more_expand));
        trialInfoText.setTrimExpandedText(getString(R.string.read_more_collapse));

        View btn = root.findViewById(R.id.close_btn);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interactionListener.openActivateKey();
                }
            });
        }
        // Shows a placeholder trial price until updatePrices formats the loaded trial price into
        // the same string.
        trialInfoText.setText(String.format(getString(R.string.trial_info), "$3.69" + getString(R.string.month)));

        return root;
    }

    /**
     * selected from 1 to 3 highlights one dot. Any other value leaves all three grey. Nothing happens if
     * the layout lacks any of the dots.
     */
    public static void updateDots(View root, int selected) {
        View dot1 = root.findViewById(R.id.dot_1);
        View dot2 = root.findViewById(R.id.dot_2);
        View dot3 = root.findViewById(R.id.dot_3);

        if (dot1 == null || dot2 == null || dot3 == null) return;

        // Reset all
        dot1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D3D3D3")));
        dot2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D3D3D3")));
        dot3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D3D3D3")));

        // The highlight goes on the chosen dot after all three were reset, so exactly one dot is
        // lit, or none.
        if (selected == 1) {
            dot1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4FBBFF")));
        } else if (selected == 2) {
            dot2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4FBBFF")));
        } else if (selected == 3) {
            dot3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4FBBFF")));
        }
    }

    /**
     * Uppercases the first character and lowercases the rest: private SERVERS becomes Private
     * servers. An empty line throws from substring(0, 1).
     */
    public static String capitalize(final String line) {
        return line.substring(0, 1).toUpperCase() + line.substring(1).toLowerCase();
    }

    /**
     * True only while the fragment is added, has its view and is attached to an activity.
     * updatePrices and TrialTextUpdater check it before touching views.
     */
    public final boolean isViewReady() {
        return isAdded() && getView() != null && getActivity() != null;
    }

    /**
     * Fills the price and saving labels from the loaded SKU prices.
     */
    public final void updatePrices() {
        // Returns early when the view is gone, so a delayed re-run after the view is destroyed
        // changes nothing.
        if (!isViewReady() || skuPrices == null) return;

        // HashMap order is unspecified, so the no-trial price may be reached after the six-month
        // or one-year entries. The delayed re-run below covers that case.
        for (Object o : skuPrices.keySet()) {
            String sku = (String) o;
            String price = (String) skuPrices.get(sku);
            if (null == sku || null == price) {
                continue;
            }
            // For the trial SKU, the loaded price goes into the trial description and into the
            // line giving the price that follows the trial.
            if (null != trialInfoText && trialSku.equals(sku)) {
                Activity activity = getActivity();
                if (activity == null) continue;
                ReadMoreTextView trialView = trialInfoText;
                String trialText = String.format(getStringOrDefault(R.string.trial_info, "%s trial info"),
                        price + getString(R.string.month));
                if (trialView != null && isViewReady()) {
                    // Mode 0 permits one retry if setText throws NullPointerException.
                    TrialTextUpdater updater = new TrialTextUpdater(this, trialView, trialText, 0);
                    // Set the text right away only once the view has a layout
                    if (trialView.isLaidOut() && trialView.getLayout() != null) {
                        updater.run();
                    } else {
                        trialView.post(updater);
                    }
                }
                if (sevenDaysPerMonthText != null)
                    sevenDaysPerMonthText.setText(String.format(getString(R.string.then),
                            price + getStringOrDefault(R.string.month, "month")));

            } else if (oneMonthNoTrialSku.equals(sku)) {

                double priceSum = 0.0;

                // The number may come before or after the currency sign. "3,69 €" splits into
                // "3,69" and "€" and parses from the first token as 3.69. "€ 3,69" fails on the
                // first token and parses from the second.
                String[] split = price.split("\\s+");

                try {
                    String priceCalc = split[0];
                    priceCalc = priceCalc.replaceAll(",", ".");
                    priceSum = Double.parseDouble(priceCalc);
                } catch (Exception e) {
                    try {
                        String priceCalc = split[1];
                        priceCalc = priceCalc.replaceAll(",", ".");
                        priceSum = Double.parseDouble(priceCalc);
                    } catch (Exception ex) {
                    }
                }

                // A price that parses from neither token leaves monthlyPrice unchanged.
                if (priceSum != 0) {
                    monthlyPrice = priceSum;
                }
                oneMonthPriceText.setText(price + " " + getStringOrDefault(R.string.month, "month"));
            } else if (sixMonthSku.equals(sku)) {

                String sixMonthPerMonthPrice = PriceParserHelper.perMonthPrice(6, price, getStringOrDefault(R.string.month, "month"));
                if (sixMonthPriceText != null && getContext() != null)
                    sixMonthPriceText.setText(price + " /" + getStringOrDefault(R.string.six_month, "6 month"));
                if (sixMonthPriceText != null)
                    monthPriceText.setText("~ ".concat(sixMonthPerMonthPrice));
                try {
                    // Compares the per-month cost of six months against paying monthly. With 369
                    // for one month and 1794 for six, 1794 / 6 = 299 and 299 * 100 / 369 ≈ 81.03;
                    // 100 minus that truncates to 18%. A missing or non-Long amount throws, and
                    // the saving label is left untouched.
                    float oneMonthCents = (float) ((Long) skuPriceCents.get(oneMonthNoTrialSku));
                    float sixMonthCents = (float) ((Long) skuPriceCents.get(sixMonthSku)) / 6.0f;

                    int diff = (int) (100.0f - sixMonthCents * 100.0f / oneMonthCents);
                    if (save6mText != null)
                        save6mText.setText(Html.fromHtml(String.format("%s <b>%d%%</b>", getStringOrDefault(R.string.save, "save"), diff)));

                } catch (Exception e) {
                }

                // Runs when this entry comes before the no-trial price was parsed. The value -0.01
                // marks the retry as scheduled, so only one delayed re-run is posted, and
                // removeCallbacks first drops any earlier pending copy.
                if (monthlyPrice == 0) { //not initialized yet
                    monthlyPrice = -0.01;

                    handler.removeCallbacks(updateRunnable);
                    handler.postDelayed(updateRunnable, 500);
                }
            } else if (oneYearSku.equals(sku)) {

                String oneYearPerMonthPrice = PriceParserHelper.perMonthPrice(12, price, getStringOrDefault(R.string.month, "month"));
                if (oneYearPriceText != null && getContext() != null)
                    oneYearPriceText.setText(price + " /" + getStringOrDefault(R.string.one_year, "year"));
                if (monthYearPriceText != null)
                    monthYearPriceText.setText("~".concat(oneYearPerMonthPrice));
                try {
                    float oneMonthCents = (float) ((Long) skuPriceCents.get(oneMonthNoTrialSku));
                    // Same saving calculation as for six months, with the yearly amount divided by
                    // 12.
                    float oneYearMonthCents = (float) ((Long) skuPriceCents.get(oneYearSku)) / 12.0f;

                    int diff = (int) (100.0f - oneYearMonthCents * 100.0f / oneMonthCents);
                    if (save1yText != null && getActivity() != null)
                        save1yText.setText(Html.fromHtml(String.format("%s <b>%d%%</b>", getStringOrDefault(R.string.save, "save"), diff)));
                } catch (Exception e) {
                }

                // Same one-time rescheduling as in the six-month branch.
                if (monthlyPrice == 0) { //not initialized yet
                    monthlyPrice = -0.01;

                    handler.removeCallbacks(updateRunnable);
                    handler.postDelayed(updateRunnable, 500);
                }
            }
        }
    }

    /**
     * With PRO state 1 this only shows an already-PRO toast. Otherwise it starts the purchase flow
     * for productID, provided an activity is attached.
     */
    public final void buySubscription(String productID) {
        if (repository.getProState() == 1) { //We have a PRO!
            // On API 25 exactly, the toast goes through ToastCompat instead of Toast.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) { // Android 7.1
                ToastCompat.makeText(App.instance, getStringOrDefault(R.string.have_pro, "already PRO"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(App.instance, getStringOrDefault(R.string.have_pro, "already PRO"), Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (getActivity() != null) billingHelper.launchBillingFlow(getActivity(), productID);
    }

    @Override
    public final void onClick(View v) {
        // Maps each plan button to its SKU; the seven-free-days button buys the trial SKU.
        int id = v.getId();
        if (id == R.id.fragment_remove_add_one_month_button) {
            buySubscription(oneMonthNoTrialSku);
        } else if (id == R.id.fragment_remove_add_six_month_button) {
            buySubscription(sixMonthSku);
        } else if (id == R.id.fragment_remove_add_one_year_button) {
            buySubscription(oneYearSku);
        } else if (id == R.id.fragment_remove_add_seven_free_days_button) {
            buySubscription(trialSku);
        } else if (id == R.id.fragment_remove_ad_how_to_unsubscribe) {
            Intent howToUnsubscribeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.how_to_unsubscribe_url)));
            // When no app can open the URL, startActivity throws ActivityNotFoundException, which
            // is ignored.
            try {
                startActivity(howToUnsubscribeIntent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interaction listener. Otherwise attaching fails with a
        // RuntimeException that carries the error string.
        if (context instanceof DashboardFragment.OnFragmentInteractionListener) {
            interactionListener = (DashboardFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(getString(R.string.error_implement_fragment_interface));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        billingHelper.getClass();
    }

    @Override
    public final void onDestroyView() {
        // Cancels the pending delayed price update before the view is torn down.
        handler.removeCallbacks(updateRunnable);
        super.onDestroyView();
        presenter.detachView();
    }
}
