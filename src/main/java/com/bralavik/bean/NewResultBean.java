/*
 * Gson target for one page of items: a list of ItemBean, each carrying an item's id, title, image
 * url, type, prices and sales as the backend sends them. There are no setters; Gson fills the
 * fields by reflection from JSON members with the same names.
 */
package com.bralavik.bean;

import java.util.List;

/**
 * A page of api/items; item is null for a page without items.
 */
public class NewResultBean {
    private List<ItemBean> item;

    public List<ItemBean> getItem() {
        return item;
    }

    public static class ItemBean {
        private String item_id;
        private String title;
        private String master_image;
        /**
         * Stays 0 when the reply omits item_type, because Gson leaves absent fields at their
         * defaults.
         */
        private int item_type;
        /**
         * Prices and sales are kept as the strings sent, so any arithmetic must parse them first.
         */
        private String old_price;
        private String sales;
        private String coupon_price;

        public String getItem_id() {
            return item_id;
        }

        public String getTitle() {
            return title;
        }

        public String getMaster_image() {
            return master_image;
        }

        public int getItem_type() {
            return item_type;
        }

        public String getOld_price() {
            return old_price;
        }

        public String getSales() {
            return sales;
        }

        public String getCoupon_price() {
            return coupon_price;
        }
    }
}
