package app.text2;

import java.util.ArrayList;

import kd.n_2;

import wd.l_2;

import xd.m_2;

/**
 * Appends each string it receives to the given list, which is shared rather than copied.
 */
public final class ListCollector extends m_2 implements l_2 {
    public final ArrayList<String> target;

    public ListCollector(ArrayList<String> list) {
        super(1);
        this.target = list;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        xd.l_2.f(str, "it");
        this.target.add(str);
        return n_2.a;
    }
}
