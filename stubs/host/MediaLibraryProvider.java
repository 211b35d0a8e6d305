/*
 * Stand-in for the device's media library, for the Robolectric host (the manifest does not declare
 * it: the host registers it for the authority "media"). It answers
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI queries from an SQLite table, honouring projection,
 * selection, selection arguments and sort order, and serves each album's image at the album-art
 * Uri content://media/external/audio/albumart/<album_id>.
 *
 * It is filled from a tracks file, one track a line (blank lines and lines starting with # are
 * skipped):  title|artist|album|duration in ms|file path[|album image file]
 * A relative image path is taken from the tracks file's folder.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class MediaLibraryProvider extends ContentProvider {
    private SQLiteDatabase db;
    private final Map<String, Long> albumIds = new HashMap<>();
    private final Map<Long, File> albumImages = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, duration INTEGER, _data TEXT, is_music INTEGER)");
        return true;
    }

    /**
     * Adds the tracks of a tracks file to the library.
     */
    public void load(File tracks) throws IOException {
        for (String line : Files.readAllLines(tracks.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|");
            if (fields.length < 5) throw new IOException("Not a track line: " + line);
            Long albumId = albumIds.get(fields[2]);
            if (albumId == null) {
                albumId = albumIds.size() + 1L;
                albumIds.put(fields[2], albumId);
            }
            if (fields.length > 5) albumImages.put(albumId, new File(tracks.getAbsoluteFile().getParentFile(), fields[5]));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, fields[0]);
            values.put(MediaStore.Audio.Media.ARTIST, fields[1]);
            values.put(MediaStore.Audio.Media.ALBUM, fields[2]);
            values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
            values.put(MediaStore.Audio.Media.DURATION, Long.parseLong(fields[3].trim()));
            values.put(MediaStore.Audio.Media.DATA, fields[4]);
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            db.insert("audio", null, values);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) return null;
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File image = uri.getPath().startsWith("/external/audio/albumart/")
                ? albumImages.get(ContentUris.parseId(uri)) : null;
        if (image == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
