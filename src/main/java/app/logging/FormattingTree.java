/*
 * Adds to FilteringTree a formatter that subclasses such as FileLogTree use to build each line;
 * the field is public and can be replaced after construction.
 */
package app.logging;

import kotlin.jvm.internal.Intrinsics;

public abstract class FormattingTree extends FilteringTree {
    public MessageFormatter formatter;

    public FormattingTree(int minLevel, LineFormatter lineFormatter) {
        super(minLevel);
        Intrinsics.checkNotNullParameter(lineFormatter, "formatter");
        this.formatter = lineFormatter;
    }
}
