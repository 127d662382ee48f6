package com.zenvito.servicecentre.widget;

import java.io.Serializable;

/**
 * One banner: the picture's address and the page it links to.
 */
public class ADInfo implements Serializable {
    /**
     * A fixed id, so banner lists saved by Tools.SceneList2String still read back after compatible
     * changes to this class.
     */
    private static final long serialVersionUID = 1L;
    private String url;
    private String ggURL;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGgURL() {
        return ggURL;
    }

    public void setGgURL(String ggURL) {
        this.ggURL = ggURL;
    }
}
