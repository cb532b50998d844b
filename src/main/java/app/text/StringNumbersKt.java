/*
 * Parses a decimal string into an Integer or a Long, returning null instead of throwing for an
 * empty string, a lone sign, a bad leading character, any non-digit or a value out of range. Both
 * methods accept one optional leading '+' or '-', then build the value digit by digit as a
 * negative number so the negative minimum fits, and apply the sign at the end. Range is checked
 * before each multiply and before each subtract, so no step can wrap.
 */
package app.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.text.h_2;

public class StringNumbersKt extends h_2 {
    @Nullable
    public static final Integer toIntOrNull(@NotNull String text) {
        xd.l_2.f(text, "<this>");
        k7.a_2.u(10);
        // Start index 1 skips a sign character; the digit branch below resets it to 0.
        int start = 1;
        int length;
        if ((length = text.length()) == 0){
            return null;
        } else {
            int radix = 10;
            // Lowest value the negative accumulator may reach: minus Integer.MAX_VALUE for a
            // positive result, widened to Integer.MIN_VALUE once a '-' is seen.
            int limit = -2147483647;

            // Integer.MIN_VALUE / 36, the limit for the largest radix
            final int limitForMaxRadix = -59652323;
            int limitBeforeMul = limitForMaxRadix;
            boolean isNegative;
            final char c = text.charAt(0);
            final int x = xd.l_2.h(c, 48);
            if (x < 0) {
                // In this branch a one-character string is rejected, and only '-' or '+' may lead;
                // any other first character returns null.
                if (length == 1){
                    return null;
                } else if (c == '-') {
                    isNegative = true;
                    limit = Integer.MIN_VALUE;
                } else if (c == '+') {
                    isNegative = false;
                } else {
                    return null;
                }
            } else {
                isNegative = false;
                start = 0;
            }
            int result = 0;

            while (start < length) {
                int digit = Character.digit(((int)(text).charAt(start)), radix);
                if (digit < 0) {
                    return null;
                }
                // The cheap max-radix bound is tried first; only when the accumulator passes it is
                // the exact limit / radix worked out, and falling below that means the multiply
                // would overflow. For positive input, limit / 10 is -214748364.
                if (result < limitBeforeMul) {
                    if (limitBeforeMul == limitForMaxRadix) {
                        limitBeforeMul = (limit / radix);
                        if (result < limitBeforeMul) {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
                int i = result * radix;

                // Tests i - digit < limit without doing the subtraction. For "2147483648", result
                // reaches -214748364, i is -2147483640 and limit + 8 is -2147483639, so null; for
                // "-2147483648", limit + 8 is -2147483640, the test passes, and the result ends at
                // Integer.MIN_VALUE.
                if (i < limit + digit) {
                    return null;
                } else {
                    ++start;
                    result = i - digit;
                }
            }
            // Negating is safe for positive input because the accumulator never went below minus
            // Integer.MAX_VALUE.
            return isNegative ? Integer.valueOf(result) : Integer.valueOf(-result);
        }
    }

    @Nullable
    public static final Long toLongOrNull(@NotNull String text) {
        xd.l_2.f(text, "<this>");
        k7.a_2.u(10);
        int start = 0;
        int length;
        if ((length = text.length()) == 0){
            return null;
        } else {
            int radix = 10;
            // Same scheme as toIntOrNull with long bounds; here start begins at 0 and moves to 1
            // only when a sign is present.
            long limit = -9223372036854775807L;

            // Long.MIN_VALUE / 36, the limit for the largest radix
            final long limitForMaxRadix = -256204778801521550L;
            long limitBeforeMul = limitForMaxRadix;
            boolean isNegative;
            final char c = text.charAt(0);
            final int x = xd.l_2.h(c, 48);
            if (x < 0) {
                if (length == 1){
                    return null;
                } else if (c == '-') {
                    isNegative = true;
                    limit = Long.MIN_VALUE;
                    start = 1;
                } else if (c == '+') {
                    isNegative = false;
                    start = 1;
                } else {
                    return null;
                }
            } else {
                isNegative = false;
            }
            long result = 0;

            while (start < length) {
                int digit = Character.digit(((int)(text).charAt(start)), radix);
                if (digit < 0) {
                    return null;
                }
                if (result < limitBeforeMul) {
                    if (limitBeforeMul == limitForMaxRadix) {
                        limitBeforeMul = (limit / radix);
                        if (result < limitBeforeMul) {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
                long i = result * radix;

                if (i < limit + digit) {
                    return null;
                } else {
                    ++start;
                    result = i - digit;
                }
            }
            return isNegative ? Long.valueOf(result) : Long.valueOf(-result);
        }
    }
}
