// Stands in for Android's media store (MediaProvider, authority "media") under Robolectric: its rows
// are the files on external storage (Environment.getExternalStorageDirectory()), found anew
// on every call, skipping hidden folders (".MyGallery") and Android/ (app-private files) as the
// real scanner does. Used only by the tests and the start command (see Host), never by the app.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no table: query, delete and update each rescan external storage and build rows from the
 * files. Ids are handed out per absolute path in first-seen order, starting at 1, and live only in
 * memory.
 */
public class MediaStoreProvider extends ContentProvider {

    static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "3gp", "mov", "mkv", "webm");
    static final List<String> COLUMNS = Arrays.asList("_id", "_data", "_display_name", "duration", "_size",
            "date_modified", "date_added", "bucket_display_name");
    static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*==?\\s*\\?\\s*");

    // Ids stay the same for a path as long as this provider lives.
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<Long, String> paths = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, where the real media store reports a MIME type for its items
        // and collections.
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<Object[]> rows = new ArrayList<>();
        for (String path : select(uri, selection, args)) {
            rows.add(row(new File(path)));
        }
        if (order != null) {
            // Only one column with an optional ASC or DESC is understood, where the real provider
            // takes a full SQL ORDER BY. A name outside COLUMNS gives index -1 and an exception.
            String[] parts = order.trim().split("\\s+");
            final int col = COLUMNS.indexOf(parts[0]);
            final int sign = parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? -1 : 1;
            rows.sort((a, b) -> sign * ((Comparable<Object>) a[col]).compareTo(b[col]));
        }
        String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[COLUMNS.indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * RELATIVE_PATH + DISPLAY_NAME (the downloaders) creates that file under external storage;
     * DATA registers the given path. Returns the collection uri with the row id appended.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        File file;
        if (data != null) {
            file = new File(data);
        } else {
            file = new File(new File(root(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            try {
                // A file of that name that already exists is reused as it is, where the real media
                // store picks a new unique name.
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return ContentUris.withAppendedId(uri, id(file.getAbsolutePath()));
    }

    /** Opens the row's file; ContentResolver.openOutputStream comes here. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(String.valueOf(paths.get(ContentUris.parseId(uri)))),
                ParcelFileDescriptor.parseMode(mode));
    }

    /** Removes the matching rows and, as the real media store does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> matched = select(uri, selection, args);
        for (String path : matched) {
            new File(path).delete();
        }
        return matched.size();
    }

    /** The columns are computed from the files, so an update (after a rename) only counts rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return select(uri, selection, args).size();
    }

    /** Paths of the uri's collection (video, or every file) that fit "column=? AND ..." */
    private List<String> select(Uri uri, String selection, String[] args) {
        List<String> found = new ArrayList<>();
        scan(root(), uri.getPathSegments().get(1).equals("video"), found);
        List<String> out = new ArrayList<>();
        for (String path : found) {
            boolean ok = true;
            if (selection != null) {
                Object[] row = row(new File(path));
                // Only "column = ?" terms joined by AND are understood, each compared as text with
                // the arg at the same position, where the real provider accepts any SQL WHERE
                // clause.
                String[] terms = selection.split("(?i)\\s+and\\s+");
                for (int i = 0; i < terms.length && ok; i++) {
                    Matcher m = TERM.matcher(terms[i]);
                    if (!m.matches()) {
                        throw new IllegalArgumentException("Selection not supported by the stand-in: " + selection);
                    }
                    ok = String.valueOf(row[COLUMNS.indexOf(m.group(1))]).equals(args[i]);
                }
            }
            if (ok) {
                out.add(path);
            }
        }
        return out;
    }

    private void scan(File dir, boolean videoOnly, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".") || f.getParentFile().equals(root()) && f.getName().equals("Android")) {
                continue;
            }
            if (f.isDirectory()) {
                scan(f, videoOnly, out);
            } else if (!videoOnly || VIDEO.contains(ext(f.getName()))) {
                out.add(f.getAbsolutePath());
            }
        }
    }

    private Object[] row(File f) {
        // date_added is the file's modified time, not the time the file was first indexed as the
        // real media store records it.
        long seconds = f.lastModified() / 1000;
        return new Object[]{id(f.getAbsolutePath()), f.getAbsolutePath(), f.getName(),
                VIDEO.contains(ext(f.getName())) ? duration(f) : null, f.length(), seconds, seconds, f.getParentFile().getName()};
    }

    /** Duration in ms from an mp4/3gp/mov file's moov/mvhd box (version 0 or 1), or null. */
    static Long duration(File f) {
        // Only ISO box files are read: an mkv or webm, though counted as video, gets a null
        // duration here, where the real scanner fills it in.
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            long pos = 0;
            long end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                String box = "" + (char) in.read() + (char) in.read() + (char) in.read() + (char) in.read();
                long head = 8;
                if (size == 1) {
                    size = in.readLong();
                    head = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (box.equals("moov")) {
                    end = pos + size;
                    pos += head;
                } else if (box.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long scale = in.readInt() & 0xffffffffL;
                    long length = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? null : length * 1000 / scale;
                } else if (size < head) {
                    return null;
                } else {
                    pos += size;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private long id(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = ids.size() + 1L;
            ids.put(path, id);
            paths.put(id, path);
        }
        return id;
    }

    private static String ext(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }
}
