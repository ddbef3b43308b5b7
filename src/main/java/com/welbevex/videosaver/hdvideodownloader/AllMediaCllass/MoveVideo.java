package com.welbevex.videosaver.hdvideodownloader.AllMediaCllass;

import android.content.Context;
import android.provider.MediaStore;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Moves a video to another path.
 */
public class MoveVideo {

    /**
     * Moves the video's file to dest, the full target path (picked folder + "/" + title), and takes
     * the video out of list at position. An existing file at dest is an error unless overwrite is
     * set. With updateMediaStore the old row is deleted and one for dest is added.
     */
    public static void startMove(boolean overwrite, ArrayList<Model_Video> list, Model_Video video, int position, String dest, Context context, boolean updateMediaStore) throws IOException {
        File source = new File(video.getStr_path());
        File target = new File(dest);
        if (overwrite && !target.equals(source)) {
            target.delete();
        }
        // Throws FileExistsException when dest is still there.
        FileUtils.moveFile(source, target);
        if (updateMediaStore) {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{video.getStr_path()});
            CopyVideo.addToMediaStore(context, video, target);
        }
        list.remove(position);
    }
}
