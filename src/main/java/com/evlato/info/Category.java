package com.evlato.info;

import java.util.List;

public class Category {

    public String name;
    public List<Item> items;
    /**
     * Starts at -1, which is not a valid index into items.
     */
    public int selectedIndex = -1;

    public static class Item {
        public String title;
    }

}
