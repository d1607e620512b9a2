package ads_mobile_sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The app's small view and text helpers. */
public final class qv3 {
    private qv3() {
    }

    public static View g(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    public static StringBuilder s(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder t(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
