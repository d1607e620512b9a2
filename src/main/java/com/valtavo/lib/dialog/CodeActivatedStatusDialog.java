/*
 * Shows how long an activated code stays valid. onCreate sets the layout, wires the only button
 * and centers a non-cancelable window. setData then fills the two text views from a
 * CodeActivationResponse, showing the expiry date and the remaining time as one rounded-down unit.
 */
package com.valtavo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtavo.lib.data.pojo.CodeActivationResponse;

import java.util.concurrent.TimeUnit;

import vpn.kazakhstan_tap2free.R;

public class CodeActivatedStatusDialog extends Dialog {

    public CodeActivatedStatusDialog(@NonNull Context context) {
        super(context);
    }


    /**
     * The only way to close the dialog, since onCreate makes it non-cancelable.
     */
    private void onGotItClicked(View view) {
        dismiss();
    }

    /**
     * Picks the largest unit with a whole value of at least one and truncates the rest, so 90000
     * gives "1 Days", 7200 gives "2 Hours", and anything under 60 gives "".
     */
    private String formatTimeLeft(long seconds) {
        if (TimeUnit.SECONDS.toDays(seconds) > 0) {
            return TimeUnit.SECONDS.toDays(seconds) + " Days";
        } else if (TimeUnit.SECONDS.toHours(seconds) > 0) {
            return TimeUnit.SECONDS.toHours(seconds) + " Hours";
        } else if (TimeUnit.SECONDS.toMinutes(seconds) > 0) {
            return TimeUnit.SECONDS.toMinutes(seconds) + " Minutes";
        }

        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_code_activated);
        findViewById(R.id.gotItBtn).setOnClickListener(v -> onGotItClicked(v));

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().gravity = Gravity.CENTER;

        // Back presses do not close it; the button is the only exit.
        setCancelable(false);
    }

    /**
     * Views are looked up here, so the layout must already be set by onCreate. On any exception,
     * the remaining fields stay unset; the button is wired in onCreate.
     */
    public void setData(CodeActivationResponse value){

        try{

            String validTill = getContext().getString(R.string.code_activation_valid_till);
            String daysLeft = getContext().getString(R.string.code_activation_days_left);

            // Keeps only the part of the date before the first space, dropping any time part; <br>
            // puts the value on its own line and <b> makes it bold.
            validTill = validTill + " <br>" + "<b>" + value.getActiveDate().split(" ")[0] + "</b> ";
            daysLeft = daysLeft + " <br>" + "<b>" + formatTimeLeft(value.getActiveSeconds()) + "</b> ";

            TextView tvActivatedDate = findViewById(R.id.tvActivatedDate);
            // Html.fromHtml turns the markup into styled text for the TextView.
            tvActivatedDate.setText(Html.fromHtml(validTill));

            TextView tvDaysLeft = findViewById(R.id.tvDaysLeft);
            tvDaysLeft.setText(Html.fromHtml(daysLeft));

        }catch (Exception e){
            // Incomplete response data is ignored.
        }

    }


}
