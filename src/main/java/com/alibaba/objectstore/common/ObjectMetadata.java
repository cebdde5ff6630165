package com.alibaba.objectstore.common;

import java.util.TreeMap;

/** An object's metadata: header names (in any case) to values. */
public class ObjectMetadata extends TreeMap<String, String> {
    public ObjectMetadata() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
