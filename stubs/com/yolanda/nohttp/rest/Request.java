/*
 * Stand-in for NoHttp's Request: a GET of one url whose body is parsed into T.
 */
package com.yolanda.nohttp.rest;

public abstract class Request<T> {
    final String url;

    protected Request(String url) {
        this.url = url;
    }

    protected abstract T parse(String body) throws Exception;
}
