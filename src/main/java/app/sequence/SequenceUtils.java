package app.sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.sequence.d_2;

public final class SequenceUtils extends SequenceBase {
    /**
     * Drains the whole sequence eagerly, so an infinite sequence never returns.
     */
    public static final List
    toList(d_2 sequence) {
        ArrayList arrayList = new ArrayList();
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return s9.b_2.T(arrayList);
    }
}
