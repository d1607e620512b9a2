/*
 * A bottom sheet (a plain dialog style on television) where the user enters a six-character
 * activation code, either by typing or by pasting. Activate is enabled only at exactly six
 * characters and hands the text to a CodeActivationListener. The caller then reports back through
 * processActivationResponse, which waits 800 ms before calling CodeActivatedListener and
 * dismissing, or through processActivationError, which shows a message. Views are stored in fields
 * during onCreate, so the public methods that touch views need onCreate to have run first. Buy
 * opens the website, and on television a QR code is shown as well.
 */
package com.valtavo.lib.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.pojo.ErrorResponse;
import com.valtavo.lib.pem.PemGenerationException;
import com.valtavo.lib.util.ErrorHelper;
import com.valtavo.lib.util.QrUtils;

import vpn.kazakhstan_tap2free.R;

public class CodeActivationDialog extends BottomSheetDialog {
    private AppCompatButton activateBtn;
    private AppCompatButton buyBtn;
    private TextView errorTv;
    private EditText codeEditText;
    private TextView pasteBtn;
    private CodeActivationListener codeActivationListener;
    private CodeActivatedListener codeActivatedListener;
    private TextView privateServersTv;
    private TextView noCountDownTv;
    private TextView noAdTv;
    private TextView worldwideTv;

    public CodeActivationDialog(@NonNull Context context) {
        // The theme depends on App.isTelevision: a TV dialog style, otherwise the bottom sheet
        // style.
        super(context, App.isTelevision() ? R.style.TvDialogStyle : R.style.BottomSheetDialog);
    }

    private void changeEditStatus(EditCodeStatus value) {

    }

    /**
     * With no listener set, the click does nothing; the field text is passed as is, without
     * trimming.
     */
    private void onActivateClicked(View view){
        if(codeActivationListener != null){
            codeActivationListener.activateCode(codeEditText.getText().toString());
        }
    }

    private void onBuyClicked(View view){
        // When isPaymentRestricted is true, this opens the site root instead of the payment page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PemGenerationException.isPaymentRestricted(getContext()) ? "https://vpn-service.example" : "https://vpn-service.example/payment"));
        getContext().startActivity(intent);
    }

    /**
     * Takes the text of the first clip item and keeps at most six characters, so "ABCDEFGH"
     * becomes "ABCDEF". An empty or non-text clip leaves the field unchanged.
     */
    private void onPasteClicked(View view){
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String pasteData = "";
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            CharSequence clipText = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (clipText != null) {
                pasteData = clipText.toString();
            }
        }

        if(pasteData.length() > 6){
            pasteData = pasteData.substring(0 , 6);
        }

        if(pasteData.length() > 0){
            // setText fires the TextWatcher, so a pasted six-character code enables Activate.
            codeEditText.setText(pasteData);
        }
    }

    /**
     * Upper-cases the first letter and lower-cases the rest, so "NO ADS" becomes "No ads". Texts
     * of two characters or fewer are left unchanged.
     */
    private void capitalizeText(TextView textView){
        if(textView != null){
            String value = textView.getText().toString();

            if(value != null){
                if(value.length() > 2){
                    value = value.substring(0,1).toUpperCase() + value.substring(1).toLowerCase();
                    textView.setText(value);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_code_activation);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().gravity = Gravity.BOTTOM;

        activateBtn = findViewById(R.id.activateBtn);
        buyBtn = findViewById(R.id.buyBtn);
        if(buyBtn != null){
            if(PemGenerationException.isPaymentRestricted(getContext())){
                buyBtn.setVisibility(View.GONE);
            }
        }

        pasteBtn = findViewById(R.id.past);
        errorTv = findViewById(R.id.textError);
        privateServersTv = findViewById(R.id.privateServersTv);
        noCountDownTv = findViewById(R.id.noCountDownTv);
        noAdTv = findViewById(R.id.noAdTv);
        worldwideTv = findViewById(R.id.worldwideTv);


        codeEditText = findViewById(R.id.editTextCode);
        if(codeEditText != null){
            // Both callbacks apply the same rule, so Activate is enabled only at exactly six
            // characters; five or seven disable it.
            codeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s.toString().length() == 6){
                        activateBtn.setEnabled(true);
                    }else{
                        activateBtn.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().length() == 6){
                        activateBtn.setEnabled(true);
                    }else{
                        activateBtn.setEnabled(false);
                    }
                }
            });

        }


        activateBtn.setOnClickListener(v -> onActivateClicked(v));

        if(PemGenerationException.isPaymentRestricted(getContext())){
            buyBtn.setText(R.string.code_activation_visit_site);
        }

        buyBtn.setOnClickListener(v -> onBuyClicked(v));

        // Paste is wired only off television.
        if(!App.isTelevision()){
            pasteBtn.setOnClickListener(v -> onPasteClicked(v));
        }

        SettingPreferences settingPreferences = new SettingPreferences(getContext(), new Gson());
        // The count is formatted into the string, and the result is lowercased so that any casing
        // of "pro" matches the replacements below; it is capitalized first, so they stay upper case.
        privateServersTv.setText(String.format(getContext().getString(R.string.private_servers), settingPreferences.getPrivateServersCount()).toLowerCase());
        capitalizeText(privateServersTv);
        privateServersTv.setText(privateServersTv.getText().toString().replace("pro" , "PRO"));
        // The second replacement covers the Cyrillic spelling, so a localized string gets the same
        // PRO label.
        privateServersTv.setText(privateServersTv.getText().toString().replace("про" , "PRO"));

        capitalizeText(noCountDownTv);
        capitalizeText(noAdTv);
        capitalizeText(worldwideTv);


        if(!App.isTelevision()){
            // When shown, the sheet opens fully and skips the collapsed state, then the code field
            // takes focus and the soft keyboard is requested.
            setOnShowListener(dialog -> {
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;

                View bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setSkipCollapsed(true);

                    bottomSheet.requestLayout();
                }
                if(codeEditText != null){
                    codeEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(codeEditText, InputMethodManager.SHOW_IMPLICIT);
                }

            });
        }

        // On television the payment page is offered as a QR code; a failure is only printed, and
        // the image stays as the layout set it.
        if(App.isTelevision()){
            try {
                ImageView qrCode = findViewById(R.id.qrImage);

                if (qrCode != null) {
                    Bitmap bitmap = QrUtils.generateQrCode("https://vpn-service.example/payment");

                    if (bitmap != null) {
                        qrCode.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener runs before dismiss, so it still sees a showing dialog.
     */
    private void finishActivation(CodeActivationResponse response){
        if(this.codeActivatedListener != null){
            this.codeActivatedListener.codeActivated(response);
        }

        dismiss();
    }

    /**
     * Needs onCreate to have run, because codeEditText is assigned there.
     */
    public void hideSoftKeyboard() {
        codeEditText.clearFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
    }


    /**
     * When no error response is parsed or the message is empty, nothing is shown and errorTv keeps
     * its previous state.
     */
    public void processActivationError(Throwable th){
        changeEditStatus(EditCodeStatus.ERROR);
        try{
            Context context = getContext();
            ErrorResponse errorResponse = ErrorHelper.parseErrorResponse(th);
            String errorMessage = null;
            if(errorResponse != null){
                errorMessage = ErrorHelper.getErrorMessage(errorResponse.getError(), context);
            }

            if(errorMessage != null && !errorMessage.isEmpty()){
                errorTv.setVisibility(View.VISIBLE);
                errorTv.setText(errorMessage);
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void processActivationResponse(CodeActivationResponse value){
        changeEditStatus(EditCodeStatus.SUCCESS);

        // The no-argument Handler uses the calling thread's Looper, so this must run on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> finishActivation(value) , 800);

    }

    /**
     * Sets only the lowercased formatted text; the capitalization and PRO replacements done in
     * onCreate are not applied here.
     */
    public void processPrivateServersCount(int value){
        privateServersTv.setText(String.format(getContext().getString(R.string.private_servers), value).toLowerCase());
    }

    /**
     * Null or empty codes are ignored, and the code is not cut to six characters, so a longer code
     * leaves Activate disabled.
     */
    public void setCode(String code){
        if(code != null){
            if(!code.isEmpty()){
                codeEditText.setText(code);
            }
        }
    }

    /**
     * Read at click time, so it can be set before or after the dialog is shown.
     */
    public void setCodeActivationListener(CodeActivationListener codeActivationListener) {
        this.codeActivationListener = codeActivationListener;
    }


    /**
     * Read only when finishActivation runs, after the 800 ms delay.
     */
    public void setCodeActivatedListener(CodeActivatedListener codeActivatedListener) {
        this.codeActivatedListener = codeActivatedListener;
    }

    public enum EditCodeStatus {
        EDITING,
        SUCCESS,
        ERROR,
    }

    /**
     * Receives the field text exactly as typed or pasted.
     */
    public interface CodeActivationListener{
        void activateCode(String code);
    }

    public interface CodeActivatedListener{
        void codeActivated(CodeActivationResponse codeActivationResponse);
    }
}
