/*
 * Holds one parsed reply: its code, text, url and list items.
 */
package com.evlato.app.content;

import java.util.List;

/**
 * 存放解析后的jsonObject的一个类
 */
public class ParseResult {
    public int code;
    public String text;
    public String url;
    //code不等于200000
    public List<ResultItem> items;
}
