/*
 * Keeps the play queue, named playlists and settings in one private SQLite database, which every
 * method opens by name. now_playing holds the queue in id order, with the current track's row
 * flagged '1' in _current. lists holds one row per playlist name and track path, and sysOptions
 * holds name-value settings such as the play mode. Stored paths are turned back into tracks
 * through MediaQuery.findSongByPath. createTables must run before any other method touches the
 * tables.
 */
package cg.dev4ci.app.music.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cg.dev4ci.app.music.util.ControlIds;
import cg.dev4ci.app.music.playlist.PlaylistData;
import cg.dev4ci.app.music.playlist.TrackData;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDb {
    /**
     * Creates the file on first use; the other methods call this instead of sharing a handle.
     */
    public static SQLiteDatabase openDatabase(Context context){
        return context.openOrCreateDatabase("musicplayer.db", Context.MODE_PRIVATE, null);
    }
    public static void createTables(Context context){
        SQLiteDatabase db=openDatabase(context);
        // IF NOT EXISTS makes repeated calls harmless. Any failure is swallowed, so a missing
        // table only shows up later as a query error.
        try{
            db.execSQL("CREATE TABLE IF NOT EXISTS now_playing (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_uri TEXT," +
                    "_current TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS lists (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_name TEXT,_uri TEXT,_current TEXT)");
            // This table has no key; saveOption keeps one row per name by deleting before
            // inserting.
            db.execSQL("CREATE TABLE IF NOT EXISTS sysOptions (id TEXT,op_name TEXT,op_value TEXT)");
        }catch (Exception e){
            String em=e.getMessage();
        }
    }

    public static List<String> getListNames(Context context){
        List<String> result=new ArrayList<>();
        SQLiteDatabase db=openDatabase(context);
        String query="SELECT DISTINCT _name FROM lists ORDER BY id,_name";
        Cursor cursor=db.rawQuery(query,null);
        if(cursor != null) {
            if  (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(cursor.getColumnIndex("_name")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    public static void saveOption(Context context,String name,String value){
        SQLiteDatabase db=openDatabase(context);
        // The delete and the insert are separate statements, so a failure between them leaves the
        // option unset.
        db.execSQL("DELETE FROM sysOptions WHERE op_name=?", new Object[]{name});
        db.execSQL("INSERT INTO sysOptions (op_name,op_value) VALUES (?,?)", new Object[]{name,value});
    }

    /**
     * Takes an open handle so getNextSong can read the play mode on the database it already
     * opened.
     */
    public static String getOption(String name, SQLiteDatabase db){
        String query="SELECT op_value FROM sysOptions WHERE op_name=?";
        // An absent option and an empty or null value all come back as "", so callers cannot tell
        // them apart.
        String optionValue="";
        Cursor cursor=db.rawQuery(query,new String[]{String.valueOf(name)});
        if(cursor != null) {
            if  (cursor.moveToFirst()) {
                String value=cursor.getString(0);
                optionValue=(value==null || value.equals(""))?"":value;
            }
            cursor.close();
        }
        return optionValue;
    }

    public static String getOptionValue(Context context, String name){
        SQLiteDatabase db=openDatabase(context);
        return getOption(name,db);
    }

    public static void addToNowPlaying(Context context,String uri){
        try{
            SQLiteDatabase db=openDatabase(context);
            // The uri is bound twice, once as the value and once in NOT EXISTS, so a path already
            // in the queue is not added again. Errors are swallowed.
            String query="INSERT INTO now_playing(_uri) SELECT ? WHERE NOT EXISTS" +
                    "(SELECT 1 FROM now_playing WHERE _uri=?) ;";
            db.execSQL(query, new Object[]{uri,uri});
        }catch (Exception e){
            String error=e.getMessage();
        }
    }

    public static void loadListToNowPlaying(Context context,String listName){
        SQLiteDatabase db=openDatabase(context);
        try{
            // Replaces the whole queue. The copied rows get new ids and a NULL _current, which
            // fails _current<>'1' until getSongAt or getNextSong resets every row to ''.
            db.execSQL("DELETE FROM now_playing");
            String query="INSERT INTO now_playing(_uri) SELECT _uri FROM lists WHERE _name=?";
            db.execSQL(query, new Object[]{listName});
        }catch (Exception e){
            String error=e.getMessage();
        }
    }

    public static void clearNowPlaying(Context context){
        openDatabase(context).execSQL("DELETE FROM now_playing");
    }

    public static void removeFromNowPlaying(Context context,String uri){
        openDatabase(context).execSQL("DELETE FROM now_playing WHERE _uri=?", new Object[]{uri});
    }

    public static void addToList(Context context,String listName, String uri){
        try{
            SQLiteDatabase db=openDatabase(context);
            String query="INSERT INTO lists(_name,_uri) SELECT ?,? WHERE NOT EXISTS" +
                    "(SELECT 1 FROM lists WHERE _name=? AND _uri=?) ;";
            db.execSQL(query, new Object[]{listName,uri,listName,uri});
        }catch (Exception e){
            String error=e.getMessage();
        }
    }

    public static List<TrackData> searchNowPlaying(Context context, String term){
        List<TrackData>results=new ArrayList<TrackData>();
        SQLiteDatabase db=openDatabase(context);
        String query="SELECT _uri FROM now_playing";
        Cursor cursor=db.rawQuery(query,null);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                // term must not be null; an empty term keeps every track. Example: "Bea" becomes
                // "bea" and matches the artist "The Beatles".
                String src=term.toLowerCase();
                int position = -1;
                do {
                    // position counts every queue row, kept or not, so a kept track's trackNumber
                    // is its 0-based place in the full queue, as getSongAt expects.
                    position++;
                    TrackData track=MediaQuery.findSongByPath(context,cursor.getString(cursor.getColumnIndex("_uri")));
                    if(src==null || src.equals("") || track.getTitle().toLowerCase().contains(src) || track.getArtist().toLowerCase().contains(src)
                            || track.getAlbum().toLowerCase().contains(src)){
                        // keep the position in the now playing queue
                        track.trackNumber=position;
                        results.add(track);
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return results;
    }

    public static TrackData getSongAt(Context context,int pos){
        TrackData track=new TrackData();
        SQLiteDatabase db=openDatabase(context);
        int number=pos+1;
        // Stays "0" when no row matches. Autoincrement ids start at 1, so the update below then
        // marks no row.
        String id="0";
        // cnt is the 1-based row position ordered by id
        String query="SELECT id,_uri,(SELECT COUNT(*) FROM now_playing b WHERE a.id >= b.id) AS cnt FROM now_playing a WHERE cnt="+String.valueOf(number)+" LIMIT 1";
        Cursor cursor=db.rawQuery(query,null);
        if(cursor != null) {
            if  (cursor.moveToFirst()) {
                id=cursor.getString(0);
                track=MediaQuery.findSongByPath(context,cursor.getString(1));
            }
            cursor.close();
            // Clearing every row before marking one keeps at most one current track.
            db.execSQL("UPDATE now_playing SET _current=''");
            db.execSQL("UPDATE now_playing SET _current='1' WHERE id='"+id+"'");
        }
        return track;
    }

    public static TrackData getNextSong(Context context,String play_direction){
        TrackData track=new TrackData();
        SQLiteDatabase db=openDatabase(context);
        // An empty or repeat mode steps through the queue in id order and wraps around; shuffle
        // picks a random row other than the current one.
        String play_mode=getOption("SYS_PLAY_MODE",db);
        String where="WHERE _current<>'1' ";
        if(play_mode.equals(ControlIds.repeatButtonId) || play_mode.equals("")){
            // AND binds tighter than OR, so NEXT takes the rows after the current one plus the
            // lowest-id row, and sorting on id=MIN puts that row last. With ids 1, 2 and 3,
            // current 1 gives 2, and current 3 leaves only row 1. PREV mirrors this with MAX and
            // descending ids. With no current row, only the wrap-around row matches. Any other
            // direction takes the first non-current row.
            if (play_direction.equals("PLAY_DIRECTION_NEXT")) {
                where="WHERE _current<>'1' AND id>(SELECT id FROM now_playing WHERE _current='1') OR id=(SELECT MIN(id) FROM now_playing)" +
                        " ORDER BY id=(SELECT MIN(id) FROM now_playing),id";
            } else if (play_direction.equals("PLAY_DIRECTION_PREV")) {
                where="WHERE _current<>'1' AND id<(SELECT id FROM now_playing WHERE _current='1') OR id=(SELECT MAX(id) FROM now_playing)" +
                        " ORDER BY id=(SELECT MAX(id) FROM now_playing),id DESC";
            }
        } else if(!play_mode.equals(ControlIds.shuffleButtonId)){
            // any other mode stays on the current track
            where="WHERE _current='1'";
        } else {
            where="WHERE _current<>'1' ORDER BY RANDOM()";
        }
        // LIMIT 1 follows any ORDER BY held in where. In shuffle mode, a queue holding only the
        // current track returns an empty TrackData and leaves no row current.
        String query="SELECT id,_uri FROM now_playing "+where+" LIMIT 1";
        String id="0";
        Cursor cursor=db.rawQuery(query,null);
        if(cursor != null) {
            if  (cursor.moveToFirst()) {
                id=cursor.getString(0);
                track=MediaQuery.findSongByPath(context,cursor.getString(1));
            }
            cursor.close();
            db.execSQL("UPDATE now_playing SET _current=''");
            db.execSQL("UPDATE now_playing SET _current='1' WHERE id='"+id+"'");
        }
        return track;
    }

    public static void removeFromList(Context context,String listName, String uri){
        openDatabase(context).execSQL("DELETE FROM lists WHERE _name=? AND _uri=?", new Object[]{listName,uri});
    }

    /**
     * The title comes from the first row. A name with no rows gives a PlaylistData with no tracks
     * and no title set here.
     */
    public  static PlaylistData getList(Context context, String name){
        PlaylistData result=new PlaylistData();
        SQLiteDatabase db=openDatabase(context);
        String query="SELECT * FROM lists WHERE _name=?";
        Cursor cursor=db.rawQuery(query,new String[]{String.valueOf(name)});
        if(cursor != null) {
            if  (cursor.moveToFirst()) {
                result.setTitle(cursor.getString(cursor.getColumnIndex("_name")));
                do{
                    TrackData track=MediaQuery.findSongByPath(context,cursor.getString(cursor.getColumnIndex("_uri")));
                    result.getTracks().add(track);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    public static void deleteList(Context context,String listName){
        openDatabase(context).execSQL("DELETE FROM lists WHERE _name=?", new Object[]{listName});
    }

    public static void renameList(Context context,String name, String newName){
        // Renames every row of the list; if newName is already in use, the two lists merge into
        // one.
        openDatabase(context).execSQL("UPDATE lists SET _name=? WHERE _name=?", new Object[]{newName,name});
    }

    /**
     * Example: rows (1, A), (2, B), (3, A) give list A with two tracks and list B with one, in
     * order of first appearance.
     */
    public static List<PlaylistData> getAllLists(Context context){
        List<PlaylistData> lists=new ArrayList<>();
        SQLiteDatabase db=openDatabase(context);
        String query="SELECT * FROM lists ORDER BY id,_name";
        Cursor cursor=db.rawQuery(query,null);
        if(cursor != null) {
            PlaylistData pl=new PlaylistData();
            if  (cursor.moveToFirst()) {
                // rows with the same name form one list, wherever they stand
                do{
                    String name=cursor.getString(cursor.getColumnIndex("_name"));
                    TrackData track=MediaQuery.findSongByPath(context,cursor.getString(cursor.getColumnIndex("_uri")));
                    // A name change, or the first row while the title is still null, starts a new
                    // list. If a list with that name was already built, later rows join it
                    // instead.
                    if(pl.getTitle()==null || !pl.getTitle().equals(name)){
                        pl=new PlaylistData();
                        pl.setTitle(name);
                        for(PlaylistData list:lists) if(list.getTitle().equals(name)) pl=list;
                    }
                    pl.getTracks().add(track);
                    // Skips lists already collected, so a reused list is not added twice.
                    if(!lists.contains(pl)){
                        lists.add(pl);
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return lists;
    }
}
