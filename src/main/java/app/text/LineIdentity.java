/*
 * Supplies one shared one-argument function that hands each line back unchanged, for callers that
 * must pass a line transform but want none.
 */
package app.text;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class LineIdentity extends Lambda<String> implements Function1<String, String> {
    public static final LineIdentity INSTANCE;

    public LineIdentity() {
        super(1);
    }

    @NotNull
    public final String invoke(@NotNull String line) {
        Intrinsics.checkNotNullParameter(line, "line");
        return line;
    }

    static {
        LineIdentity instance = new LineIdentity();
        INSTANCE = instance;
    }
}
