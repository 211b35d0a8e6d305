/*
 * Holds the metadata of one track: title, album, artist, duration and two Uris. Each setter
 * returns the same instance, so a track can be built in one chained expression. PlaylistData adds
 * up getDuration over its tracks to get a total duration, and compares track lists through equals.
 * Equality and hashing cover six private fields but not trackNumber.
 */
package cg.dev4ci.app.music.playlist;

import android.net.Uri;

/**
 * Represent one music
 * <p>
 * A Track (song) contains a title (i.e. J Majik Remix, Paradise (Original Mix), Ma Tejiya ...)
 * and an album title (i.e. Vibes, Paradise, Beynon Beto Rau On Drum ...)
 */
public class TrackData {
    private String title, album, artist;
    /**
     * No unit is fixed here, but PlaylistData.getTotalDuration adds these values as they are, so
     * every track in a playlist must use the same unit.
     */
    private long duration;
    private Uri albumArtUri, fileUri;
    /**
     * Public and set directly, with no setter. It is left out of equals, hashCode and toString, so
     * two tracks that differ only in trackNumber compare equal.
     */
    public int trackNumber;

    /**
     * Returns this so calls chain, e.g. new TrackData().setTitle(t).setDuration(d).setFileUri(u).
     */
    public TrackData setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public TrackData setAlbumArtUri(Uri albumArtUri) {
        this.albumArtUri = albumArtUri;
        return this;
    }

    public TrackData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public TrackData setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
        return this;
    }

    public TrackData setAlbum(String album) {
        this.album = album;
        return this;
    }

    public String getAlbum() {
        return album;
    }

    public TrackData setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackData trackData = (TrackData) o;

        // The primitive duration is compared first. Each reference field after it counts as equal
        // when both sides are null.
        if (duration != trackData.duration) return false;
        if (title != null ? !title.equals(trackData.title) : trackData.title != null) return false;
        if (album != null ? !album.equals(trackData.album) : trackData.album != null) return false;
        if (artist != null ? !artist.equals(trackData.artist) : trackData.artist != null)
            return false;
        if (albumArtUri != null ? !albumArtUri.equals(trackData.albumArtUri) : trackData.albumArtUri != null)
            return false;
        return fileUri != null ? fileUri.equals(trackData.fileUri) : trackData.fileUri == null;

    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal tracks always give equal hash codes.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (album != null ? album.hashCode() : 0);
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        // Folds the 64-bit duration into an int by XOR of its high and low halves, e.g. duration
        // 1L << 32 gives 0x100000001, which casts to 1.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (albumArtUri != null ? albumArtUri.hashCode() : 0);
        result = 31 * result + (fileUri != null ? fileUri.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TrackData{" +
                "title='" + title + '\'' +
                ", album='" + album + '\'' +
                ", artist='" + artist + '\'' +
                ", duration=" + duration +
                ", albumArtUri=" + albumArtUri +
                ", fileUri=" + fileUri +
                '}';
    }
}
