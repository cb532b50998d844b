/*
 * One-argument callback that ignores its argument, sets the cache object's i to true and returns
 * n_2.a.
 */
package http.cache;

import kd.n_2;

import wd.l_2;

import xd.m_2;

import http.cache.e_2;

public final class ErrorFlagSetter extends m_2 implements l_2 {
    public final e_2 cache;

    public ErrorFlagSetter(e_2 cache) {
        super(1);
        this.cache = cache;
    }

    @Override // wd.l_2
    public final Object invoke(Object obj) {
        e_2 diskCache = this.cache;
        byte[] bytes = xe.c_2.a;
        diskCache.i = true;
        return n_2.a;
    }
}
