/*
 * Holds one app-version record: two app ids, an image link, a version code and name, a
 * description, button text and two flags. Each value has a getter and setter pair that stores or
 * returns it with no checks.
 */
package com.welbevex.videosaver.hdvideodownloader;

public class AppVersion {
    private String app_id;
    private String app_id_new;
    private String image_link;
    /**
     * Left at 0 until setVersion_code is called.
     */
    private int version_code;
    private String version_name;

    private String desc;
    private String button;

    public String getImage_link() {
        return image_link;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    /**
     * Both flags start false, so a record whose setters are never called reads as neither forced
     * nor package.
     */
    private boolean is_force = false;
    private boolean is_package = false;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }


    public String getApp_id_new() {
        return app_id_new;
    }

    public void setApp_id_new(String app_id_new) {
        this.app_id_new = app_id_new;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }


    public String getDesc() {
        return desc;
    }

    /**
     * Unlike the other pairs, these accessor names don't match their field, button, so callers
     * must use getBut and setBut.
     */
    public String getBut() {
        return button;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setBut(String button) {
        this.button = button;
    }

    public boolean isIs_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }

    public boolean isIs_package() {
        return is_package;
    }

    public void setIs_package(boolean is_package) {
        this.is_package = is_package;
    }
}
