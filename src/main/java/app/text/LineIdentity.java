package app.text;

import org.jetbrains.annotations.NotNull;

import wd.l_2;

import xd.m_2;

public final class LineIdentity extends m_2 implements l_2<String, String> {
    public static final LineIdentity INSTANCE;

    public LineIdentity() {
        super(1);
    }

    @NotNull
    public final String invoke(@NotNull String line) {
        xd.l_2.f(line, "line");
        return line;
    }

    static {
        LineIdentity instance = new LineIdentity();
        INSTANCE = instance;
    }
}
