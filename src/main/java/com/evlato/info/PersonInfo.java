/*
 * Carries one person (persona) with its display fields, a link and counters. DatabaseManager
 * writes each field to the column of the same meaning in the persons table and reads it back in
 * getPerson(), with coverUrl stored as cover_url.
 */
package com.evlato.info;

/**
 * Plain holder. Every setter stores its value as given, with no range or null checks, so callers
 * must keep values such as progress and duration consistent themselves.
 */
public class PersonInfo {
    
    private String link;
    
    private String title;
    private String subtitle;
    private String artist;
    
    private String source;
    
    /**
     * Stored in the cover_url column.
     */
    private String coverUrl;
    /**
     * count, duration and progress are ints, while timestamp is a long.
     */
    private int count;
    private String summary;
    
    /**
     * Also the row id of the person in the persons table and the person id of its chat's messages,
     * so changing it changes which row updatePerson() writes to.
     */
    private long timestamp;
    /**
     * Stored as an INTEGER column and read back with getInt.
     */
    private int duration;
    
    /**
     * Stored as an INTEGER column and read back with getInt, like duration and count.
     */
    private int progress;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
    
}
