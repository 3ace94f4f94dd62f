package com.iflytek.business.operation.impl;

final class UrlParam {
    private URLParams owner;
    String name;
    String value;

    UrlParam(URLParams params, String name, String value) {
        this.owner = params;
        this.name = name;
        this.value = value;
    }
}
