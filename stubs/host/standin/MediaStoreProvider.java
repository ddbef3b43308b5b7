// Stands in for Android's media store (MediaProvider, authority "media") under Robolectric: its rows
// are the media files on external storage (Environment.getExternalStorageDirectory()), found anew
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

public class MediaStoreProvider extends ContentProvider {

    static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "3gp", "mov", "mkv", "webm", "avi", "flv", "ts", "wmv", "mpg", "mpeg");
    static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic");
    static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");
    static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "duration", "_size", "date_modified",
            "date_added", "mime_type", "bucket_id", "bucket_display_name", "relative_path", "width", "height", "is_pending"};
    static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*(=|==|like)\\s*\\?\\s*", Pattern.CASE_INSENSITIVE);

    // Ids stay the same for a path as long as this provider lives.
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<Long, String> paths = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<Object[]> rows = new ArrayList<>();
        for (String path : select(uri, selection, args, false)) {
            rows.add(row(new File(path)));
        }
        if (order != null) {
            String[] parts = order.trim().split("\\s+");
            final int col = Arrays.asList(COLUMNS).indexOf(parts[0]);
            final int sign = parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? -1 : 1;
            if (col >= 0) {
                rows.sort((a, b) -> sign * compare(a[col], b[col]));
            }
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int col = Arrays.asList(COLUMNS).indexOf(columns[i]);
                values[i] = col >= 0 ? row[col] : null;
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
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return ContentUris.withAppendedId(uri, id(file.getAbsolutePath()));
    }

    /** Opens the row's file; ContentResolver.openOutputStream/openFileDescriptor come here. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = paths.get(ContentUris.parseId(uri));
        return ParcelFileDescriptor.open(new File(String.valueOf(path)), ParcelFileDescriptor.parseMode(mode));
    }

    /** Removes the matching rows and, as the real media store does, their files if still there. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> matched = select(uri, selection, args, true);
        for (String path : matched) {
            new File(path).delete();
            paths.remove(ids.remove(path));
        }
        return matched.size();
    }

    /** No caller updates rows; the columns are computed from the files, so only the count is told. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return select(uri, selection, args, false).size();
    }

    /** Paths of the uri's collection (or item) that fit the selection; gone ones too if asked. */
    private List<String> select(Uri uri, String selection, String[] args, boolean withGone) {
        List<String> found = new ArrayList<>();
        scan(root(), kind(uri), found);
        if (withGone) {
            for (String path : ids.keySet()) {
                if (!found.contains(path) && fits(kind(uri), path)) {
                    found.add(path);
                }
            }
        }
        String last = uri.getLastPathSegment();
        List<String> out = new ArrayList<>();
        for (String path : found) {
            boolean ok = last == null || !last.matches("\\d+") || ids.get(path) == Long.parseLong(last);
            if (ok && selection != null) {
                Object[] row = row(new File(path));
                String[] terms = selection.split("(?i)\\s+and\\s+");
                for (int i = 0; i < terms.length && ok; i++) {
                    Matcher m = TERM.matcher(terms[i]);
                    if (!m.matches()) {
                        throw new IllegalArgumentException("Selection not supported by the stand-in: " + selection);
                    }
                    int col = Arrays.asList(COLUMNS).indexOf(m.group(1));
                    String value = col >= 0 && row[col] != null ? row[col].toString() : null;
                    String arg = args[i];
                    ok = value != null && (m.group(2).equalsIgnoreCase("like")
                            ? value.toLowerCase(Locale.ROOT).matches(Pattern.quote(arg.toLowerCase(Locale.ROOT)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"))
                            : value.equals(arg));
                }
            }
            if (ok) {
                out.add(path);
            }
        }
        return out;
    }

    private void scan(File dir, String kind, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".") || f.getParentFile().equals(root()) && f.getName().equals("Android")) {
                continue;
            }
            if (f.isDirectory()) {
                scan(f, kind, out);
            } else if (fits(kind, f.getAbsolutePath())) {
                id(f.getAbsolutePath());
                out.add(f.getAbsolutePath());
            }
        }
    }

    private Object[] row(File f) {
        String name = f.getName();
        String ext = ext(name);
        String rel = f.getParent().startsWith(root().getAbsolutePath() + "/") ? f.getParent().substring(root().getAbsolutePath().length() + 1) + "/" : "";
        String sub = ext.equals("m4v") ? "mp4" : ext.equals("3gp") ? "3gpp" : ext.equals("mov") ? "quicktime" : ext.equals("mkv") ? "x-matroska"
                : ext.equals("jpg") ? "jpeg" : ext.equals("mp3") ? "mpeg" : ext;
        String type = (VIDEO.contains(ext) ? "video/" : IMAGE.contains(ext) ? "image/" : AUDIO.contains(ext) ? "audio/" : "application/") + sub;
        long seconds = f.lastModified() / 1000;
        return new Object[]{id(f.getAbsolutePath()), f.getAbsolutePath(), name, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name,
                VIDEO.contains(ext) || AUDIO.contains(ext) ? duration(f) : null, f.length(), seconds, seconds, type,
                (long) f.getParent().hashCode(), f.getParentFile().getName(), rel, 0L, 0L, 0L};
    }

    /** Duration in ms from an mp4/3gp/mov file's moov/mvhd box (version 0 or 1), or null. */
    static Long duration(File f) {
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
            id = nextId++;
            ids.put(path, id);
            paths.put(id, path);
        }
        return id;
    }

    private static boolean fits(String kind, String path) {
        String ext = ext(path);
        return kind.equals("video") ? VIDEO.contains(ext) : kind.equals("images") ? IMAGE.contains(ext)
                : kind.equals("audio") ? AUDIO.contains(ext) : true;
    }

    /** "video", "images", "audio" or "file", from content://media/<volume>/<kind>/... */
    private static String kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : "file";
    }

    private static String ext(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        return a == null || b == null ? (a == null ? 0 : 1) - (b == null ? 0 : 1) : ((Comparable<Object>) a).compareTo(b);
    }

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }
}
