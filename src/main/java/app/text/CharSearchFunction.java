package app.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.text.n_2;

import kd.h_2;

import wd.p_2;

import xd.m_2;

public final class CharSearchFunction extends m_2 implements p_2<CharSequence, Integer, h_2<Integer, Integer>> {
    public final char[] chars;

    public final boolean ignoreCase;

    public CharSearchFunction(char[] chars, boolean ignoreCase) {
        super(2);
        this.chars = chars;
        this.ignoreCase = ignoreCase;
    }

    @Nullable
    public final h_2<Integer, Integer> invoke(@NotNull CharSequence sequence, @NotNull Integer charIndex) {
        xd.l_2.f(sequence, "$this$$receiver");
        int index;
        if ((index = n_2.h1(charIndex.intValue(), sequence, this.ignoreCase, this.chars)) < 0){
            return null;
        } else {
            return new h_2<>(Integer.valueOf(index), Integer.valueOf(1));
        }
    }
}
