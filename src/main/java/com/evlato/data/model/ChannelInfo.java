package com.evlato.data.model;

/**
 * A channel: a web page shown as a cell of the home grid, stored per channel type.
 */
public class ChannelInfo {

    /** Row id in the channel store, 0 until saved. */
    public long id;
    public String cid;
    public String url;
    public String title;
    public String description;
    public String author;
    public String thumb;
    public int channelType;
    /** Position in the grid of its channel type. */
    public int order;

    public long getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
