/*
 * Its constructor accepts an sc and keeps nothing, so the class holds no state.
 */
package com.google.android.gms.measurement.a;

import c.b.a.a.f.g.sc;

public class a_2 {

    public a_2(sc c) {
    }
}
