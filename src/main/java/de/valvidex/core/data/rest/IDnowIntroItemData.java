package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * One page of the intro screen from the resources response: its title and image.
 */
public class IDnowIntroItemData {

    @SerializedName("title")
    public String title;

    @SerializedName("image")
    public String image;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
