package com.alibaba.aux.aux.Aux.Aux;

import java.util.TreeMap;

/** An object's metadata: header names (in any case) to values. */
public class lpt1 extends TreeMap<String, String> {
    public lpt1() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
