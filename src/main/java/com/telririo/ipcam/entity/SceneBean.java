/*
 * Holds a scene's duration, creation time, image string and control name. It implements
 * Serializable so it can be passed between screens, and toString lists all four fields for
 * logging.
 */
package com.telririo.ipcam.entity;

import java.io.Serializable;

public class SceneBean implements Serializable{

    /**
     * Defaults to 0 when never set; the unit is not fixed by this class.
     */
    private int duration;
    private String create_time;
    private String scene_image;
    private String control_name;

    @Override
    public String toString() {
        return "SceneBean{" +
                "duration=" + duration +
                ", create_time='" + create_time + '\'' +
                ", scene_image='" + scene_image + '\'' +
                ", control_name='" + control_name + '\'' +
                '}';
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getScene_image() {
        return scene_image;
    }

    public void setScene_image(String scene_image) {
        this.scene_image = scene_image;
    }

    public String getControl_name() {
        return control_name;
    }

    public void setControl_name(String control_name) {
        this.control_name = control_name;
    }
}
