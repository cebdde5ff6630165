/*
 * An immutable name/value pair used for both form fields and request headers.
 */
package com.rd.http;

/**
 * 请求参数或请求头：名字和值，空值按空串发送
 */
public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        // Null becomes the empty string, so form and header builders never receive a null value.
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
