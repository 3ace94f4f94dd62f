/*
 * A name and value pair held in mutable package-private fields.
 */
package com.iflytek.business.operation.impl;

final class UrlParam {
    String name;
    String value;

    UrlParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
