package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;


import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;

/**
 * Copies a video to another path.
 */
public class CopyVideo {

    /**
     * Copies the video's file to dest, the full target path (picked folder + "/" + title). An
     * existing file at dest is an error unless overwrite is set. With addToMediaStore the copy gets
     * its own media store row, so the lists show it.
     */
    public static void startCopy(boolean overwrite, Model_Video video, String dest, Context context, boolean addToMediaStore) throws IOException {
        File target = new File(dest);
        if (target.exists() && !overwrite) {
            throw new FileExistsException(target);
        }
        FileUtils.copyFile(new File(video.getStr_path()), target);
        if (addToMediaStore) {
            addToMediaStore(context, video, target);
        }
    }

    /**
     * Adds the media store row for file (no delete first: deleting a row deletes its file too).
     */
    static void addToMediaStore(Context context, Model_Video video, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, FilenameUtils.getBaseName(file.getName()));
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(file.getName()).toLowerCase()));
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, video.getStr_duration());
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
