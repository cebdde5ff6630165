package com.alibaba.aux.aux.Aux.Aux;

/** An object-storage request that failed: an answer other than 2xx, or an I/O error (the cause). */
public class com7 extends Exception {
    public com7(String message, Throwable cause) {
        super(message, cause);
    }
}
