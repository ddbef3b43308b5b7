/*
 * Shows media folders in a RecyclerView with each row's name and video count, and tracks a
 * multi-selection keyed by adapter position. Every selection change sets or clears
 * multi_select_flag and then calls the Folders fragment's BottomMenuHandlar so the fragment can
 * update its bottom menu. Each row's popup menu opens the folder, shows a details dialog or asks
 * to delete it. Those actions read the shared mPos field, which the popup sets when it is shown. A
 * confirmed delete removes the folder's direct files and their MediaStore rows, drops the list
 * entry and asks the fragment to refresh.
 */
package com.welbevex.videosaver.hdvideodownloader.MainAdapterData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.MediaFolder;
import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.VideoFolder;
import com.welbevex.videosaver.hdvideodownloader.Fragment.Folders;
import com.welbevex.videosaver.hdvideodownloader.R;
import com.welbevex.videosaver.hdvideodownloader.SharedPref;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.MyViewHolder> {
    public Activity mContext;
    /**
     * Position of the row whose popup was opened most recently. It is shared by all holders, and
     * onMenuItemClick reads it to pick the folder.
     */
    public int mPos;
    /**
     * The most recently built dialog from renameDialog or showFolderDetails. Their cancel and ok
     * listeners dismiss through this field rather than a local, so it must point at the dialog
     * that is showing.
     */
    public AlertDialog aDialog = null;
    /**
     * True while a selection is in progress. It makes a row click toggle selection instead of
     * opening the folder.
     */
    public boolean multi_select_flag;
    public List<MediaFolder> folderList;
    public Folders folders;
    SharedPref sharedPref;
    int AdsNumbre;
    FrameLayout frameLayout;
    final int adFrameLayoutSize = 300;
    /**
     * Keys are adapter positions. selectView deletes a key instead of storing false, so size()
     * equals the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    private int deviceHeight = 0;
    private int  screenwidth=0;
    /**
     * The list is kept by reference, so deleteFolderFiles removes entries from the caller's list
     * as well.
     */
    public FoldersAdapter(Activity context, Folders folders, ArrayList<MediaFolder> folderList) {
        multi_select_flag = false;
        this.mContext = context;
        this.folders = folders;
        this.folderList = folderList;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_folders, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (folderList != null) {
            MediaFolder selectedFolder = folderList.get(position);
            holder.mFoldeName.setText(selectedFolder.getVideoFolderName());
            holder.mNoVideos.setText(selectedFolder.getNoOfVideosTxt(false));
            // get() returns false for a missing key. Both branches must set visibility because
            // recycled views keep the overlay state of their previous row.
            if (mSelectedItemsIds.get(position)) {
                holder.select_layout.setVisibility(View.VISIBLE);
            } else {
                holder.select_layout.setVisibility(View.GONE);
            }
        }

         // These listeners capture the position at bind time. A long-press always toggles
         // selection; a click toggles it while multi_select_flag is set, else opens the folder.
         holder.rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multi_select_flag) {
                    toggleSelection(position);
                } else {
                    // Opens the folder through the fragment, passing the MediaFolder under
                    // "fInVideos". The popup's open action passes the same extra but starts the
                    // activity from mContext.
                    Intent in = new Intent(mContext, VideoFolder.class);
                    in.putExtra("fInVideos", folderList.get(position));
                    folders.startActivity(in);
                }
            }
        });
         holder.rl_select.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                toggleSelection(position);
                return true;
            }
        });
         holder.mOtherMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.showFolderMorePopup(v, position);
            }
        });
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Replaces the array instead of clearing it. The flag is cleared before the fragment callback,
     * so BottomMenuHandlar sees the selection as ended.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
        multi_select_flag = false;
        this.folders.BottomMenuHandlar();
    }

    /**
     * A missing key reads as false, so the first toggle of a row selects it and the second
     * deselects it.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        // The flag is first forced to true and then reset when nothing is left selected. For
        // example, selecting position 3 puts key 3 (size 1, flag true), and toggling it again
        // deletes the key (size 0, flag false).
        notifyDataSetChanged();
        if (multi_select_flag == false)
            multi_select_flag = true;
        if (getSelectedCount() <= 0)
            multi_select_flag = false;
        // Called last, so the fragment sees both the final count and the final flag.
        folders.BottomMenuHandlar();

    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is not reached for it.
        return folderList != null ? folderList.size() : 0;
    }

    /**
     * Each holder acts as the click listener of its own popup menu and resolves the chosen item
     * through the adapter-wide mPos.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        public TextView mFoldeName;
        public TextView mNoVideos;
        FrameLayout select_layout;
        public ImageView mOtherMenu;
        RelativeLayout rl_select;
        private View mView;
        private View mPopupAnchor;

        MyViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            // Runs for every new holder and overwrites the adapter's AdsNumbre and sharedPref
            // fields. parseInt throws NumberFormatException if the string resource is not a plain
            // integer.
            AdsNumbre = Integer.parseInt(itemView.getContext().getString(R.string.NumbreShowAds));
            sharedPref = new SharedPref(itemView.getContext());
            Log.i("Adss", " numbre is " + sharedPref.LoadInt("Ads"));
            mFoldeName = itemView.findViewById(R.id.folder_name_folders);
            mOtherMenu = itemView.findViewById(R.id.menu_more_folders);
            rl_select = itemView.findViewById(R.id.mainlayout_folders);
            mNoVideos = itemView.findViewById(R.id.size_folders);
            mPopupAnchor = itemView.findViewById(R.id.view_folders);
            select_layout = itemView.findViewById(R.id.selection_bg_folders);
        }

        public void showFolderMorePopup(View v, int position) {
            // The popup is anchored to the row's mPopupAnchor view, not to the tapped button. The
            // tapped view only supplies the context for the themed wrapper.
            PopupMenu popup = new PopupMenu(new ContextThemeWrapper(v.getContext(), R.style.MyPopupMenu), mPopupAnchor);
            popup.inflate(R.menu.fpopmenu);
            popup.setOnMenuItemClickListener(this);
            popup.show();
            // Storing the position after show() still comes before any item click, because that
            // click arrives as a later UI event.
            mPos = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.fPopup_open:
                    Intent in = new Intent(mContext, VideoFolder.class);
                    in.putExtra("fInVideos", folderList.get(mPos));
                    mContext.startActivity(in);
                    break;
                case R.id.fPopup_details:
                    showFolderDetails(folderList.get(mPos));
                    break;
                case R.id.fPopup_delete:
                    showDeleteConfirmDialog(folderList.get(mPos), mPos);
                    break;
            }
            return false;
        }
    }

    /**
     * The Yes button deletes using mediaFolder.getParent(), which this adapter also treats as the
     * folder's own directory path in the details dialog. The position is captured when the dialog
     * is built.
     */
    public void showDeleteConfirmDialog(final MediaFolder mediaFolder, final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme).create();
        alertDialog.setTitle("Delete Video");
        alertDialog.setMessage("Are You Sure Want To Delete Video?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteFolderFiles(mediaFolder.getParent(), position);
                dialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes only the direct children of the folder and their MediaStore rows, not the folder
     * itself. The list entry is removed whenever the folder can be listed, whatever each delete
     * returned. A folder that is gone or cannot be listed (list() gives null) is left as it is.
     */
    public void deleteFolderFiles(String folderPath, final int position) {
        File file = new File(folderPath);
        // list() returns null for a path that does not exist, so the names check together with
        // exists() guards the loop.
        String[] names = file.list();
        if (file.exists() && names != null) {
            if (file.isDirectory()) {
                for (String name : names) {
                    File child = new File(file, name);
                    child.delete();
                    deleteFileFromMediaStore(mContext.getContentResolver(), child);
                }
            }
            // This removes by index from the shared list, which shifts every later row down by
            // one. The fragment is then asked to rebuild its data.
            folderList.remove(position);
            folders.refreshAllVideos();
            Toast.makeText(mContext, "Video Delete Successfully...", Toast.LENGTH_SHORT).show();
            new Random().nextInt(2);
            // Rescans the folder path so the media index catches up with the deleted files. The
            // callback only logs the scanned path and the resulting uri.
            MediaScannerConnection.scanFile(mContext,
                    new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } else {
            Toast.makeText(mContext, "Video Does Not Delete...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the MediaStore row whose DATA column matches the file. It first matches the
     * canonical path and falls back to the absolute path if canonicalization throws.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        // The external Files content URI spans all media types, so a single delete covers video
        // and non-video rows.
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // If nothing matched, it retries with the absolute path, but only when that differs from
        // the canonical one (for example, when a symlink is involved). This avoids repeating an
        // identical query.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Builds a rename dialog for the folder, prefilled with its current name and the cursor at the
     * end. The ok handler validates in order: empty input is an error, an unchanged name just
     * closes, an existing target is an error, and otherwise it attempts renameTo.
     */
    private void renameDialog(final MediaFolder mediaFolder, final int mPosition) {
        final String parentPath = mediaFolder.getParent();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.rename_dialog, null);
        final EditText editText = view.findViewById(R.id.rename_edit);
        TextView cancelText = view.findViewById(R.id.rename_cancel);
        TextView okText = view.findViewById(R.id.rename_ok);
        String filename = mediaFolder.getVideoFolderName();
        final String filenamewithout = mediaFolder.getVideoFolderName();
        editText.setText(filenamewithout);
        editText.setSelection(editText.getText().length());
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDialog.dismiss();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean finish = false;
                String editFileName = editText.getText().toString().trim();
                String file1 = mediaFolder.getParent();
                // Rebuilds the parent directory by dropping the last path segment. For example,
                // "/storage/emulated/0/Movies" splits into "", "storage", "emulated", "0",
                // "Movies" and rejoins as "/storage/emulated/0/" with a trailing slash.
                String[] arr = mediaFolder.getParent().split("/");
                String extract = "";
                for (int i = 0; i < arr.length; i++) {
                    if (i == (arr.length - 1)) {
                        break;
                    }
                    extract = extract + arr[i] + "/";
                }
                String fullpaths = extract;
                File fromFile = new File(fullpaths, mediaFolder.getVideoFolderName());
                fromFile.setWritable(true);
                // filenamewithout equals the folder name, so the whole name is replaced. For
                // example, "Movies".replace("Movies", "Clips") gives "Clips".
                String filenamewithoutExe = mediaFolder.getVideoFolderName().replace(filenamewithout, editFileName);
                File toFile = new File(fullpaths, filenamewithoutExe);
                String rename = toFile.toString();
                if (editFileName.isEmpty()) {
                    editText.setError("Invalid input");
                } else if (editFileName.equals(filenamewithout)) {
                    finish = true;
                } else if (toFile.exists()) {
                    editText.setError("File name already exists");
                } else {
                    boolean result = fromFile.renameTo(toFile);
                    if (result == true) {
                        finish = true;
                    } else {
                        editText.setError("Invalid format");
                    }
                }
                // On any error the dialog stays open, with the message shown on the EditText.
                if (finish) {
                    aDialog.dismiss();
                }
            }
        });

        builder.setView(view);
        builder.setCancelable(true);
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Fills a details dialog with the name, path, video count and total size. The size comes from
     * a recursive directory walk that runs synchronously on the calling thread.
     */
    public void showFolderDetails(MediaFolder mediaFolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fdetaildialog, null);
        TextView folderName = view.findViewById(R.id.folder_name);
        TextView folderFile = view.findViewById(R.id.loc_file);
        TextView containName = view.findViewById(R.id.contain_name);
        TextView totalSize = view.findViewById(R.id.totalsize_name);
        TextView cancelText = view.findViewById(R.id.txt_Cancel);

        builder.setView(view);
        folderName.setText(mediaFolder.getVideoFolderName());
        folderFile.setText(mediaFolder.getParent());
        containName.setText(mediaFolder.getNoOfVideosTxt(false));
        long length = 0;
        File file = new File(mediaFolder.getParent());
        length = getFolderSize(file);

        totalSize.setText(getFileSize(length));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDialog.dismiss();
            }
        });
        builder.setCancelable(true);
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Walks the tree recursively, summing plain file lengths and descending into subdirectories.
     * Returns 0 when the path does not exist; a folder that cannot be listed counts as 0.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.exists()) {
            File[] files = f.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += getFolderSize(files[i]);
                } else {
                    size += files[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Formats a byte count with binary units. digitGroups is floor(log1024(size)); for 1536,
     * log10(1536)/log10(1024) ≈ 1.06, which gives group 1 and the text "1.5 KB". Zero or negative
     * sizes return "0" with no unit.
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern "#,##0.#" keeps at most one decimal and adds grouping separators. For
        // example, 1234567 bytes gives 1.177 MB, shown as "1.2 MB".
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups))
                + " " + units[digitGroups];
    }

}
