/*
 * A name and value pair; ClientInfo turns int values into decimal text.
 */
package com.iflytek.business.operation.impl;

final class RequestField {
    String name;
    String value;

    RequestField(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
