package com.evlato.info;

public class PlaybackState {
    
    private MediaItem mediaItem;

    private int status;
    
    private long length;
    
    private String name;
    
    private long total;
    
    private long offset;

    /**
     * Default category when the no-argument constructor is used.
     */
    private int category = 0;

    /**
     * Starts at 1 unless the constructor sets it. No setter changes it later.
     */
    private long sequence = 1;

    public PlaybackState() {
    }

    /**
     * The only way to set length and sequence. status and mediaItem are left at their defaults for
     * the setters to fill.
     */
    public PlaybackState(long length, String name,
            long total, int category, long sequence, long offset) {
        this.length = length;
        this.name = name;
        this.total = total;

        this.category = category;
        this.sequence = sequence;
        this.offset = offset;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getSequence() {
        return sequence;
    }

}
