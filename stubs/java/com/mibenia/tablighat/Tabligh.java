// Stand-in for the Tablighat ad-banner library's model (com.mibenia.tablighat.Tabligh), which is
// not served: one banner, its image and the link a click opens, read by Gson.
package com.mibenia.tablighat;

public class Tabligh {

    private String imageUrl;
    private String link;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
