/*
 * Carries one library video as string fields filled by setters. Identity rests on the file path
 * alone, so lists and sets treat two entries for the same file as one even when title, size or
 * date differ.
 */
package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

import java.io.Serializable;
import java.util.Objects;

/**
 * One video of the library. Two entries are equal when they have the same file path.
 */
public class Model_Video implements Serializable {
    private String str_path;
    private String str_title;
    private String str_thumb;
    /**
     * Kept as text: DataHideActivity writes the byte count from File.length(), e.g. "1048576", and
     * its adapter parses it back with Long.parseLong.
     */
    private String str_size;
    /**
     * DataHideActivity stores File.lastModified() here, in milliseconds, as text.
     */
    private String str_date;
    private String str_duration;
    private String str_FPath;

    public String getStr_path() {
        return str_path;
    }

    public void setStr_path(String str_path) {
        this.str_path = str_path;
    }

    public String getStr_title() {
        return str_title;
    }

    public void setStr_title(String str_title) {
        this.str_title = str_title;
    }

    public void setStr_thumb(String str_thumb) {
        this.str_thumb = str_thumb;
    }

    public String getStr_size() {
        return str_size;
    }

    public void setStr_size(String str_size) {
        this.str_size = str_size;
    }

    public String getStr_date() {
        return str_date;
    }

    public void setStr_date(String str_date) {
        this.str_date = str_date;
    }

    public String getStr_duration() {
        return str_duration;
    }

    public void setStr_duration(String str_duration) {
        this.str_duration = str_duration;
    }

    /**
     * The folder that holds the file.
     */
    public String getStr_fpath() {
        return str_FPath;
    }

    public void setStr_FPath(String str_FPath) {
        this.str_FPath = str_FPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Model_Video)) {
            return false;
        }
        // Objects.equals makes two entries with a null path equal instead of throwing.
        return Objects.equals(str_path, ((Model_Video) o).str_path);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null path hashes to 0, so entries that are equal always
        // share a hash.
        return Objects.hashCode(str_path);
    }
}
