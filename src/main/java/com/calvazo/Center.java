/*
 * Plain data holder that the screens fill through setters; CalvaZoApplication.app.center carries
 * it from one screen to the next. SetCenterLocation reads its id, title, description and location
 * when editing. district, image, ad_date and price have only setters, so nothing here reads them
 * back.
 */
package com.calvazo;

/**
 * One center as the server lists it. centerType holds the server's offer_type, the category code
 * of the MainActivity tiles.
 */
public class Center {
    /**
     * Server id; SetCenterLocation appends it to the edit URL.
     */
    private int id;
    private String title;
    private String centerType;
    private String district;
    private String description;
    private String image;
    /**
     * Kept as the server's "lat,lng" text; CalvaZoApplication.getLatAndLongFromString turns it
     * into numbers and gives 0,0 when it has no comma.
     */
    private String location;
    private String ad_date;
    private int price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCenterType() {
        return centerType;
    }

    public void setCenterType(String centerType) {
        this.centerType = centerType;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setAd_date(String ad_date) {
        this.ad_date = ad_date;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
