/*
 * Carries the resources response: maps of customizations, messages, animations, license, readid
 * and version entries, the intro screen items and a font list, each bound by Gson to the JSON key
 * in its annotation. The constructor stores each argument as given, and every getter returns that
 * same reference, so a change made through one caller's map is seen by all other holders.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data class for the resources response.
 */
public class IDnowResources {

    @SerializedName("customizations")
    public Map<String, String> customizations;
    @SerializedName("messages")
    public Map<String, String> messages;
    /**
     * Declared as ArrayList, so Gson builds an ArrayList here and the getter returns that concrete
     * type.
     */
    @SerializedName("intro_screen")
    public ArrayList<IDnowIntroItemData> introItemDatas;
    @SerializedName("animations")
    public Map<String, String> animations;
    @SerializedName("fonts")
    public List<String> fonts;
    @SerializedName("ft_license")
    public Map<String, String> jalvoliaLicense;
    @SerializedName("readid")
    public Map<String, String> readidNfc;
    @SerializedName("versions")
    public Map<String, String> versions;

    /**
     * Arguments are assigned without copying or null checks, so a null argument makes the matching
     * getter return null.
     */
    public IDnowResources(
            Map<String, String> customizations,
            Map<String, String> messages,
            ArrayList<IDnowIntroItemData> introItemDatas,
            Map<String, String> animations,
            List<String> fonts,
            Map<String, String> jalvoliaLicense,
            Map<String, String> readidNfc,
            Map<String, String> versions) {

        this.customizations = customizations;
        this.messages = messages;
        this.introItemDatas = introItemDatas;
        this.animations = animations;
        this.fonts = fonts;
        this.jalvoliaLicense = jalvoliaLicense;
        this.readidNfc = readidNfc;
        this.versions = versions;
    }

    public Map<String, String> getAnimations() {
        return animations;
    }

    public Map<String, String> getCustomizations() {
        return customizations;
    }

    public Map<String, String> getJalvoliaLicense() {
        return jalvoliaLicense;
    }

    public List<String> getFonts() {
        return fonts;
    }

    public ArrayList<IDnowIntroItemData> getIntroItemDatas() {
        return introItemDatas;
    }

    public Map<String, String> getMessages() {
        return messages;
    }

    public Map<String, String> getReadidNfc() {
        return readidNfc;
    }

    public Map<String, String> getVersions() {
        return versions;
    }
}
