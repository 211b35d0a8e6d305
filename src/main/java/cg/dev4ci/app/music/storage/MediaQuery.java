/*
 * Reads music tracks from the device's external MediaStore audio table and maps each row to a
 * TrackData, building an album-art URI from the row's album id. querySongs takes a caller-written
 * selection and returns every match. findSongByPath matches one file path and yields a single
 * track, and findSongByUri goes through that path lookup. Both queries keep only rows flagged as
 * music and sort by artist, album and title, ignoring case.
 */
package cg.dev4ci.app.music.storage;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cg.dev4ci.app.music.playlist.TrackData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaQuery {
    /**
     * Album ids are appended to this base, so album id 7 becomes .../albumart/7.
     */
    private static final Uri albumArtUri=Uri.parse("content://media/external/audio/albumart");
    /**
     * Only the URI's path component is compared with the stored file path, so a URI whose path
     * differs from it yields an empty TrackData.
     */
    public static TrackData findSongByUri(Context context, Uri uri){
        return findSongByPath(context,uri.getPath());
    }
    public static List<TrackData> querySongs(Context context, String query){
        String[] proj = new String[] {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
        };
        String musicSelection=MediaStore.Audio.Media.IS_MUSIC+"=1";
        String condition="";
        // query is SQL expression text inserted as-is, and the parentheses keep an OR inside it
        // from escaping the music filter. Example: "artist='A' OR album='B'" gives "is_music=1 AND
        // (artist='A' OR album='B')". A null or blank query means every music track.
        if(query!=null && !query.trim().equals("")){
            condition="("+query+")";
        }
        String selection=(condition.equals(""))?musicSelection:musicSelection+" AND "+condition;
        Cursor cursor=context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,proj, selection, null, "LOWER(" + MediaStore.Audio.Media.ARTIST + ") ASC, " +
                "LOWER(" + MediaStore.Audio.Media.ALBUM + ") ASC, " +
                "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
        // A null cursor gives an immutable empty list, so callers must not add to the result in
        // that case.
        if(cursor==null){
            return Collections.emptyList();
        }
        List<TrackData>result=new ArrayList<TrackData>();
        try{
            if(cursor.moveToFirst()){
                // Column positions are the same for every row, so they are looked up once before
                // the loop.
                int titleCol=cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int albumCol=cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistCol=cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int durationCol=cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumIdCol=cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int dataCol=cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                do {
                    TrackData info=new TrackData()
                            .setTitle(cursor.getString(titleCol))
                            .setAlbum(cursor.getString(albumCol))
                            .setArtist(cursor.getString(artistCol))
                            .setDuration(cursor.getLong(durationCol))
                            .setAlbumArtUri(ContentUris.withAppendedId(albumArtUri,cursor.getLong(albumIdCol)))
                            .setFileUri(Uri.parse(cursor.getString(dataCol)));
                    result.add(info);
                }while (cursor.moveToNext());
            }
        }finally {
         // Runs even if reading a row throws, so the cursor is released either way.
         cursor.close();
        }
        return result;
    }

    public static TrackData findSongByPath(Context context,String path){
        String[] proj = new String[] {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
        };
        String musicSelection=MediaStore.Audio.Media.IS_MUSIC+"=1";
        String specificSelection=MediaStore.Audio.Media.DATA+"=?";
        String selection= musicSelection+" AND "+specificSelection;
        // String.valueOf turns a null path into the text "null". Only the first row is read, so if
        // several rows share the path the sort order decides which one wins.
        Cursor cursor=context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,proj, selection, new String[]{String.valueOf(path)}, "LOWER(" + MediaStore.Audio.Media.ARTIST + ") ASC, " +
                "LOWER(" + MediaStore.Audio.Media.ALBUM + ") ASC, " +
                "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
        // Returned unchanged when the cursor is null or no row matches, so callers get an empty
        // TrackData instead of null.
        TrackData info=new TrackData();
        if(cursor==null){
            return info;
        }
        try{
            if(cursor.moveToFirst()){
                int titleCol=cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int albumCol=cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistCol=cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int durationCol=cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumIdCol=cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int dataCol=cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                info=new TrackData()
                            .setTitle(cursor.getString(titleCol))
                            .setAlbum(cursor.getString(albumCol))
                            .setArtist(cursor.getString(artistCol))
                            .setDuration(cursor.getLong(durationCol))
                            .setAlbumArtUri(ContentUris.withAppendedId(albumArtUri,cursor.getLong(albumIdCol)))
                            .setFileUri(Uri.parse(cursor.getString(dataCol)));

            }
        }finally {
            cursor.close();
        }
        return info;
    }
}
