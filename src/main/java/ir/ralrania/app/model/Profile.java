/*
 * Display record for a profile: a type, a user source, title, subtitle, description, image URL,
 * website and notes, plus a string map of extras. The fields are plain, so any field not set stays
 * null, except extras.
 */
package ir.ralrania.app.model;

import java.util.HashMap;

import ir.ralrania.app.utils.AppUtils.DestinationType;
import ir.ralrania.app.utils.AppUtils.UserSource;

public class Profile {
    private DestinationType type;
    private UserSource userSource;
    /**
     * title has no getter; it is only stored through setTitle.
     */
    private String title;
    private String subtitle;
    private String description;
    private String imageUrl;
    private String website;
    private String notes;

    /**
     * Starts as an empty map, so getExtras needs no null check unless setExtras was given null;
     * getExtras returns the map itself, so entries put through it are stored on the profile.
     */
    HashMap<String, String> extras = new HashMap<>();

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setUserSource(UserSource userSource) {
        this.userSource = userSource;
    }

    public void setType(DestinationType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public DestinationType getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {

        return description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWebsite() {
        return website;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public UserSource getUserSource() {
        return userSource;
    }
}
