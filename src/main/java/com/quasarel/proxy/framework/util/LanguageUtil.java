package com.quasarel.proxy.framework.util;

import java.util.Currency;
import java.util.Locale;

public class LanguageUtil {

    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The currency of the device's country; "" when the locale names no country.
     */
    public static String getLocalCurrency() {
        try {
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
