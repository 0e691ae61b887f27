package com.tordatix.clubapp.my_model;

/**
 * Advert shown in the event and com lists, read by Gson from the advert list: its image and the
 * link a tap opens (null when the advert has none).
 */
public final class Ad {
    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
