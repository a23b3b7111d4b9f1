/*
 * Generic response envelope: the payload is in data, with msg and code alongside.
 */
package com.renbevia.tnpd.http;

public class BaseCallModel<T> {

    public T data;
    public String msg;
    public int code;
}
