/*
 * Plain holder of eleven text fields describing a post, its creator and its media, filled only
 * through setters. It has no JSON constructor, so every field starts null. It implements
 * Serializable, so instances can be written with Java serialization, and all its fields are
 * Strings.
 */
package model;

import java.io.Serializable;

public class PostData implements Serializable {
    String name;
    String avatar;
    String id;
    String url;
    String thumbnail;
    String category;
    /**
     * The date is kept as text; no format is checked or parsed.
     */
    String date;
    String creator;
    String caption;
    /**
     * status is free text; no fixed set of values is enforced here.
     */
    String status;
    String country;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
