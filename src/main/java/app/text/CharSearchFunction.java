/*
 * Searches a character sequence for the first of several given characters, as a two-argument
 * function that returns the found index paired with a match length of one, or null when none of
 * the characters occurs from the start index on.
 */
package app.text;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.text.StringsKt;

import kotlin.Pair;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

public final class CharSearchFunction extends Lambda<Pair<Integer, Integer>> implements Function2<CharSequence, Integer, Pair<Integer, Integer>> {
    public final char[] chars;

    public final boolean ignoreCase;

    public CharSearchFunction(char[] chars, boolean ignoreCase) {
        super(2);
        this.chars = chars;
        this.ignoreCase = ignoreCase;
    }

    @Nullable
    public final Pair<Integer, Integer> invoke(@NotNull CharSequence sequence, @NotNull Integer charIndex) {
        Intrinsics.checkNotNullParameter(sequence, "$this$$receiver");
        int index;
        // For example, chars {',', ';'} on "a;b" from index 0 yields (1, 1); from index 2 the
        // search gives -1, so the result is null.
        if ((index = StringsKt.indexOfAny(sequence, this.chars, charIndex.intValue(), this.ignoreCase)) < 0){
            return null;
        } else {
            return new Pair<>(Integer.valueOf(index), Integer.valueOf(1));
        }
    }
}
