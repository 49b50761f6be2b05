package com.bralevo.data.bean;

/**
 * The reply of share/spread: the url of the user's share image.
 */
public class SpreadBean {
    private String share_img;

    public String getShare_img() {
        return share_img;
    }
}
