package sa.calnovan;

import java.util.Locale;

/**
 * Market numbers for display: two decimals, large ones shortened with K, M, B or T.
 */
public class NumberUtils {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};

    public static String setNumberWithSuffix(double number) {
        int i = 0;
        double value = number;
        while (Math.abs(value) >= 1000000 && i < SUFFIXES.length - 2) {
            value /= 1000;
            i++;
        }
        if (i > 0) {
            value /= 1000;
            i++;
        }
        return String.format(Locale.US, "%.2f", value) + SUFFIXES[i];
    }
}
