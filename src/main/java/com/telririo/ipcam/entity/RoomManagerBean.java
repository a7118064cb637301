package com.telririo.ipcam.entity;

/**
 * 网关的房间。Field names stay in snake_case to match the JSON keys of the gateway's room list.
 */
public class RoomManagerBean {

    private String room_class_type;
    private String room_name;

    public String getRoom_class_type() {
        return room_class_type;
    }

    public void setRoom_class_type(String room_class_type) {
        this.room_class_type = room_class_type;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }
}
