/*
 * A Kotlin one-argument function that appends each string it receives to a caller-owned list and
 * returns Unit; a null argument fails the checkNotNullParameter check with an exception.
 */
package app.text2;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class ListCollector extends Lambda implements Function1 {
    public final ArrayList<String> target;

    public ListCollector(ArrayList<String> list) {
        super(1);
        this.target = list;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "it");
        this.target.add(str);
        return Unit.INSTANCE;
    }
}
