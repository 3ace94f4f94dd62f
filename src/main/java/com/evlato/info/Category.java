package com.evlato.info;

import java.util.List;

public class Category {

    public String name;
    public List<Item> items;
    /**
     * The service's result code; -1 until a reply is read.
     */
    public int code = -1;

    public static class Item {
        public String title;
    }

}
