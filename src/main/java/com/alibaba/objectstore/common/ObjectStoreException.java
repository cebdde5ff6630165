package com.alibaba.objectstore.common;

/** An object-storage request that failed: an answer other than 2xx, or an I/O error (the cause). */
public class ObjectStoreException extends Exception {
    public ObjectStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
