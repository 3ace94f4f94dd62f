package com.iflytek.business.operation.impl;

import java.util.ArrayList;

/** The param elements of one request, in the order added. */
final class ClientInfo {
    private ArrayList<RequestField> params = new ArrayList<RequestField>();

    void addParam(String name, String value) {
        params.add(new RequestField(name, value));
    }

    void addParam(String name, int value) {
        params.add(new RequestField(name, "" + value));
    }

    ArrayList<RequestField> getParams() {
        return params;
    }
}
