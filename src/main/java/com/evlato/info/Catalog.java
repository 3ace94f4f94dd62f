package com.evlato.info;

import java.util.List;

public class Catalog {

    public List<Chapter> chapters;
    /**
     * The service's result code; -1 until a reply is read.
     */
    public int code = -1;

    public static class Chapter {
        public String title;
    }

}
