/*
 * Adds string helpers on top of the number parsers: prefix and suffix tests with optional case
 * folding, a blank test, replace-all, removal of the first case-insensitive occurrence, and
 * null-tolerant case-insensitive equality. The prefix helpers meet in regionMatchesAt, which picks
 * the case-sensitive or case-insensitive String.regionMatches overload; plain startsWith is
 * startsWithIgnoreCase with folding off.
 */
package app.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Iterator;

import app.text.n_2;

import ld.x_2;

public class StringOpsKt extends StringNumbersKt {

    public static boolean startsWith(String text, String prefix){
        return startsWithIgnoreCase(text, prefix, false);
    }
    public static boolean endsWith(String text, String suffix) {
        xd.l_2.f(text, "<this>");
        xd.l_2.f(suffix, "suffix");
        return text.endsWith(suffix);
    }
    public static final boolean isBlank(@NotNull CharSequence sequence) {
        xd.l_2.f(sequence, "<this>");
        // An empty sequence skips the scan and counts as blank; otherwise indices are checked in
        // order and the first character failing k7.a_2.O makes the result false.
        if (sequence.length() != 0) {
            Iterable indices = new ce.f(0, sequence.length() - 1);

            boolean all;
            check: {
                if (!(indices instanceof Collection) || !((Collection)indices).isEmpty()) {
                    Iterator<Integer> iteratorIter = ((Iterable)indices).iterator();
                    while (true) {
                        if (!iteratorIter.hasNext()) {
                            all = true;
                            break check;
                        }
                        Iterator iteratorCurrent = (Iterator)iteratorIter;
                        int it = ((x_2)iteratorCurrent).nextInt();
                        char ch = sequence.charAt(it);
                        if (!k7.a_2.O(ch)){
                            all = false;
                            break;
                        }
                    }
                } else {
                    all = true;
                    return all;
                }
            }

            if (!all){
                return false;
            }
        }
        return true;
    }
    /**
     * String.regionMatches returns false when either region runs past the end of its string, so an
     * offset plus length beyond the end gives false rather than an exception.
     */
    public static final boolean regionMatchesAt(int thisOffset, int otherOffset, int length, String text, String other, boolean ignoreCase) {
        if (!ignoreCase){
            return text.regionMatches(thisOffset, other, otherOffset, length);
        } else {
            return text.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
        }
    }
    @NotNull
    public static String replaceAll(@NotNull String text, @NotNull String oldValue, @NotNull String newValue) {
        xd.l_2.f(text, "<this>");
        xd.l_2.f(oldValue, "oldValue");
        xd.l_2.f(newValue, "newValue");
        int occurrenceIndex;

        // A negative search result returns text untouched without building a copy.
        if ((occurrenceIndex = n_2.d1(0, text, oldValue, false)) >= 0) {
            int occurrenceLength = oldValue.length();
            // An empty oldValue still advances the search by one character
            int increment = occurrenceLength >= 1 ? occurrenceLength : 1;
            // Capacity is the length after one replacement; for example, 10 chars with an old
            // length of 2 and a new length of 5 gives 13. A negative sum means int overflow and is
            // reported as OutOfMemoryError.
            int end = text.length() - occurrenceLength;
            end = newValue.length() + end;

            if (end < 0) {
                throw new OutOfMemoryError();
            } else {
                StringBuilder stringBuilder = new StringBuilder(end);

                int index = 0;
                do {
                    // Each pass copies the gap before the occurrence, then newValue, and moves
                    // index past the occurrence. With "a.b.c", "." to "-" and matches reported at
                    // 1 and 3, it copies "a-", then "b-", and the tail "c" after the loop gives
                    // "a-b-c".
                    stringBuilder.append(text, index, occurrenceIndex);
                    stringBuilder.append(newValue);
                    index = occurrenceIndex + occurrenceLength;
                    // With an empty oldValue a match can sit at text.length(); stopping there
                    // keeps the next search from starting past the end.
                    if (occurrenceIndex >= text.length()) {
                        break;
                    }
                    occurrenceIndex = n_2.d1(occurrenceIndex + increment, text, oldValue, false);
                } while (occurrenceIndex > 0);

                stringBuilder.append(text, index, text.length());
                text = stringBuilder.toString();
                xd.l_2.e(text, "stringBuilder.append(this, i, length).toString()");
            }
        }

        return text;
    }

    // Removes the first occurrence of oldValue, ignoring case
    @NotNull
    public static final String removeFirstOccurrence(@NotNull String text, @NotNull String oldValue){
        int end;
        int occurrenceIndex;
        int oldValueLength;

        xd.l_2.f(text, "<this>");

        if((occurrenceIndex = n_2.g1(text, oldValue, 0, true, 2)) >=0){
            end = occurrenceIndex;
            oldValueLength = oldValue.length();

            // Catches int overflow of start plus length, which would wrap below the start index.
            if ((end += oldValueLength) < occurrenceIndex) {
                throw new IndexOutOfBoundsException("End index (" + end + ") is less than start index (" + occurrenceIndex + ").");
            }
            StringBuilder builder = new StringBuilder();
            builder.append(text, 0, occurrenceIndex);
            // The occurrence is replaced with ""
            builder.append((CharSequence) "");
            // end is the index right after the occurrence
            builder.append(text, end, text.length());
            text = builder.toString();
        }
        return text;
    }
    /**
     * Case-insensitive matching compares the whole prefix against text starting at startIndex.
     */
    public static final boolean startsWithOffset(int startIndex, String text, String prefix, boolean ignoreCase) {
        return !ignoreCase ? text.startsWith(prefix, startIndex) : regionMatchesAt(startIndex, 0, prefix.length(), text, prefix, ignoreCase);
    }
    public static final boolean startsWithIgnoreCase(String text, String prefix, boolean ignoreCase) {
        if (!ignoreCase){
            return text.startsWith(prefix);
        } else {
            return regionMatchesAt(0, 0, prefix.length(), text, prefix, ignoreCase);
        }
    }
    public static final boolean equalsIgnoreCaseNullable(@Nullable String text, @Nullable String anotherString) {
        // Two nulls are equal, null against non-null is false, and a non-null text against null is
        // false because String.equalsIgnoreCase returns false for null.
        return text == null ? anotherString == null : text.equalsIgnoreCase(anotherString);
    }

}
