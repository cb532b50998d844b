/*
 * Implements v5_2 by posting a task object to the held host through host.b on every call. Methods
 * that return data first create a fresh receiver, hand it to the task, and then read the reply
 * from it, passing k or l a per-method number (50, 500, 5000 or 10000). When that reply is null,
 * b, m, n and t substitute a local fallback. Methods o, p, q, r and s return right after posting
 * and wait for nothing.
 */
package t9;

import android.os.BaseBundle;
import android.os.Bundle;

import c8.v5_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import w7.b1_2;
import w7.c1_2;
import w7.d1_2;
import w7.g1_2;
import w7.h1_2;
import w7.i1_2;
import w7.j1_2;
import w7.m0_2;
import w7.m1_2;
import w7.n1;
import w7.v1_2;

public final class a_2 implements v5_2 {

    /**
     * Every call is routed through this host, which is fixed at construction.
     */
    public final v1_2 a;

    public a_2(v1_2 host) {
        a = host;
    }

    @Override
    public final long b() {
        v1_2 host = a;
        m0_2 receiver = new m0_2();
        // The task is given the receiver that is read on the next line.
        host.b(new g1_2(host, receiver, 1));
        Long result = (Long) m0_2.d1(receiver.k(500L), Long.class);
        long id;
        if (result == null) {
            // No value arrived in time: derive one locally.
            long nanoTime = System.nanoTime();
            long seed = nanoTime ^ System.currentTimeMillis();
            // The seed mixes two clocks, and host.f is incremented before it is added: with host.f
            // at 3, the id is the random long plus 4 and host.f becomes 4; the sum wraps silently
            // on overflow.
            id = new Random(seed).nextLong() + ++host.f;
        } else {
            id = result;
        }
        return id;
    }

    @Override
    public final String f() {
        v1_2 host = a;
        m0_2 receiver = new m0_2();
        host.b(new b1_2(host, receiver, 1));
        // Uses 50 here, against the 500 used by g, i and l.
        return receiver.l(50L);
    }

    @Override
    public final String g() {
        v1_2 host = a;
        m0_2 receiver = new m0_2();
        // g and i post the same task type and differ only in the last argument, 1 versus 0.
        host.b(new i1_2(host, receiver, 1));
        return receiver.l(500L);
    }

    @Override
    public final String i() {
        v1_2 host = a;
        m0_2 receiver = new m0_2();
        host.b(new i1_2(host, receiver, 0));
        return receiver.l(500L);
    }

    @Override
    public final String l() {
        v1_2 host = a;
        m0_2 receiver = new m0_2();
        host.b(new h1_2(host, receiver, 1));
        return receiver.l(500L);
    }

    @Override
    public final List m(String path, String dataType) {
        v1_2 host = a;
        m0_2 receiver = new m0_2();
        host.b(new d1_2(host, path, dataType, receiver));
        List entries = (List) m0_2.d1(receiver.k(5000L), List.class);
        // A null reply becomes an immutable empty list, so callers never get null.
        return entries == null ? Collections.emptyList() : entries;
    }

    @Override
    public final Map n(String subpath, String id, boolean directory) {
        v1_2 host = a;
        m0_2 receiver = new m0_2();
        host.b(new j1_2(host, subpath, id, directory, receiver));
        BaseBundle bundle = receiver.k(5000L);
        // A null bundle and an empty bundle both give an immutable empty map.
        if (bundle == null || bundle.size() == 0) {
            return Collections.emptyMap();
        }

        // The map is sized to the bundle; a bundle holding a Long, a String and an Integer gives a
        // two-entry map, as the Integer is dropped.
        HashMap map = new HashMap<>(bundle.size());
        for (String key : bundle.keySet()) {
            // Only double, long and string values are copied.
            Object val = bundle.get(key);
            if (val instanceof Double || val instanceof Long || val instanceof String) {
                map.put(key, val);
            }
        }
        return map;
    }

    @Override
    public final void o(Bundle bundle) {
        v1_2 host = a;
        // Posts the bundle without a receiver, so no result or failure reaches the caller.
        host.b(new b1_2(host, bundle, 0));
    }

    @Override
    public final void p(String path, String key, Bundle bundle) {
        v1_2 host = a;
        host.b(new n1(host, path, key, bundle));
    }

    @Override
    public final void q(String key) {
        v1_2 host = a;
        host.b(new g1_2(host, key, 0));
    }

    @Override
    public final void r(String path, String key, Bundle entry) {
        v1_2 host = a;
        host.b(new c1_2(host, path, key, entry));
    }

    @Override
    public final void s(String key) {
        v1_2 host = a;
        host.b(new h1_2(host, key, 0));
    }

    @Override
    public final int t(String key) {
        v1_2 host = a;
        m0_2 receiver = new m0_2();
        host.b(new m1_2(host, key, receiver));
        Integer value = (Integer) m0_2.d1(receiver.k(10000L), Integer.class);
        // 25 is returned whenever no Integer reply is read.
        return value == null ? 25 : value.intValue();
    }
}
