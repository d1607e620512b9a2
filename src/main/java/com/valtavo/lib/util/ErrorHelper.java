package com.valtavo.lib.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valtavo.lib.data.pojo.ErrorResponse;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;

import vpn.kazakhstan_tap2free.R;

/** The backend's error answers: the body of a refused call and the message shown for its code. */
public final class ErrorHelper {
    private ErrorHelper() {
    }

    /** The error body of a refused HTTP call, or null for any other failure or an unreadable body. */
    public static ErrorResponse parseErrorResponse(Throwable throwable) {
        if (!(throwable instanceof HttpException)) return null;
        ResponseBody body = ((HttpException) throwable).response().errorBody();
        if (body == null) return null;
        try {
            return new Gson().fromJson(body.string(), ErrorResponse.class);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    /** The message for the backend's error code; null when there is no code. */
    public static String getErrorMessage(String code, Context context) {
        if (code == null || code.isEmpty()) return null;
        if (code.equals("invalid_code")) return context.getString(R.string.error_invalid_code);
        return context.getString(R.string.code_activation_failed, code);
    }
}
