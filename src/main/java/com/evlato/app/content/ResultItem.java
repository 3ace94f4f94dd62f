/*
 * Holds one list entry from a reply; the code decides which fields are filled.
 */
package com.evlato.app.content;

/**
 * 专门用来存放 特殊code 处理出来的数据 列表这一部
 */
public class ResultItem {
    public String article;
    public String icon;
    public String detailUrl;
    public String name;
    public String info;
    public String source;
}
