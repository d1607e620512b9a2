package ads_mobile_sdk;

/** The app's text helper: a number followed by a text. */
public final class tt3 {
    private tt3() {
    }

    public static String e(int number, String text) {
        return number + text;
    }
}
