/*
 * Holds a favourite channel's name, number and image string. Equality and hash depend only on the
 * channel number, so two beans with the same number but a different name or image count as one
 * entry in a set or as one map key. toString lists all three fields.
 */
package com.telririo.ipcam.entity;

import java.util.Objects;

public class CollectionBean {

    private String channel_name;
    private String channel_num;
    private String channel_image;

    @Override
    public String toString() {
        return "CollectionBean{" +
                "channel_name='" + channel_name + '\'' +
                ", channel_num='" + channel_num + '\'' +
                ", channel_image='" + channel_image + '\'' +
                '}';
    }

    /**
     * A favourite is known by its channel number, as the gateway deletes it.
     */
    @Override
    public boolean equals(Object o) {
        // Objects.equals also treats two beans whose channel numbers are both null as equal, and a
        // subclass instance can equal a plain CollectionBean.
        return o instanceof CollectionBean && Objects.equals(channel_num, ((CollectionBean) o).channel_num);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null number, which keeps the hash consistent with equals
        // for beans without a number.
        return Objects.hashCode(channel_num);
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_num() {
        return channel_num;
    }

    public void setChannel_num(String channel_num) {
        this.channel_num = channel_num;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }
}
