package com.valtavo.lib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Prices as Play formats them ("$23.94", "23,94 €", "2 990 ₸"). */
public final class PriceParserHelper {
    /** The amount: digits with group or decimal separators (also spaces) between them. */
    private static final Pattern AMOUNT = Pattern.compile("\\d(?:[\\d.,\\s\\u00A0\\u202F]*\\d)?");

    private PriceParserHelper() {
    }

    /**
     * The price of one month of a plan of the given months, written like the price and followed by the
     * month label: perMonthPrice(6, "$23.94", "/month") is "$3.99/month". Empty if the price has no amount.
     */
    public static String perMonthPrice(int months, String price, String monthLabel) {
        Matcher matcher = AMOUNT.matcher(price);
        if (!matcher.find()) return "";
        String amount = matcher.group();
        // A last '.' or ',' followed by one or two digits is the decimal point; any other separator groups.
        int point = Math.max(amount.lastIndexOf('.'), amount.lastIndexOf(','));
        int decimals = point >= 0 && amount.length() - point - 1 <= 2 ? amount.length() - point - 1 : 0;
        String digits = amount.replaceAll("\\D", "");
        BigDecimal total = new BigDecimal(digits).movePointLeft(decimals);
        String perMonth = total.divide(BigDecimal.valueOf(months), decimals, RoundingMode.HALF_UP).toPlainString();
        if (decimals > 0) perMonth = perMonth.replace('.', amount.charAt(point));
        return price.substring(0, matcher.start()) + perMonth + price.substring(matcher.end()) + monthLabel;
    }
}
