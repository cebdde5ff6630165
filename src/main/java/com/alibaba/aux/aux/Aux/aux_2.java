package com.alibaba.aux.aux.Aux;

/** The object-storage client's settings. */
public final class aux_2 {
    private static final aux_2 c = new aux_2();
    /** Requests go over https. */
    public boolean a;
    /** Hosts are used as given, not resolved. */
    public static boolean b;

    public static aux_2 i() {
        return c;
    }

    public static boolean g() {
        return b;
    }

    public boolean a() {
        return this.a;
    }
}
