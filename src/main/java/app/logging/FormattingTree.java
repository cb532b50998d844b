package app.logging;

import xd.l_2;

/**
 * Filtering tree that also carries the formatter used to build each output line.
 */
public class FormattingTree extends FilteringTree {
    public MessageFormatter formatter;

    public FormattingTree(int i, LineFormatter lineFormatter) {
        super(i);
        l_2.f(lineFormatter, "formatter");
        this.formatter = lineFormatter;
    }
}
