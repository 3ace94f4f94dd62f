/*
 * One skin entry of a skin list reply: an int id plus file name, name, author, description, image
 * URL, skin URL and version strings. It does not extend BasicInfo, so it has no success flag of
 * its own. It only carries data through plain getters and setters, and string fields that were
 * never set read as null.
 */
package com.iflytek.business.operation.entity;

public class NetworkSkinInfoItem {
    /**
     * Reads 0 until setId is called.
     */
    private int id;
    private String fileName;
    private String name;
    private String author;
    private String desc;
    private String imageUrl;
    private String skinUrl;
    /**
     * Held as text; nothing here compares or parses versions.
     */
    private String version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSkinUrl() {
        return skinUrl;
    }

    public void setSkinUrl(String skinUrl) {
        this.skinUrl = skinUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
