package com.evlato.info;

import java.util.List;

public class Catalog {

    public List<Chapter> chapters;
    /**
     * Starts at -1, which is not a valid index into chapters.
     */
    public int selectedIndex = -1;

    public static class Chapter {
        public String title;
    }

}
