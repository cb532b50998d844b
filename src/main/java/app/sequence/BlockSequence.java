/*
 * Sequence whose iterator is built fresh on each call. A new e_2 is created, its c field is set
 * from s9.b_2.y with the builder and the stored block, and the builder itself is returned as the
 * iterator.
 */
package app.sequence;

import java.util.Iterator;

import app.sequence.d_2;
import app.sequence.e_2;

import ge.k1_2;

import wd.p_2;

import xd.l_2;

public final class BlockSequence implements d_2<Object> {
    public final p_2 block;

    public BlockSequence(k1_2 block) {
        this.block = block;
    }

    @Override
    public final Iterator<Object> iterator() {
        p_2 block = this.block;
        l_2.f(block, "block");
        e_2 sequenceBuilder = new e_2<>();
        sequenceBuilder.c = s9.b_2.y(sequenceBuilder, sequenceBuilder, block);
        return sequenceBuilder;
    }
}
