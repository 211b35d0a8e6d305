package cg.dev4ci.app.music.playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a music list
 * <p>
 * A ListData (Playlist) contains informations about a group of tracks (songs). Like name
 * of the play list (i.e. Beynon - Vibes (J Majik Remix), Beto - Paradise (Original Mix) ...),
 * the number of songs contain
 */
public class PlaylistData {
    /**
     * The title of the playlist (also known as name).
     */
    private String title, subtitle, summary;

    /**
     * Contains all the tracks
     */
    private List<TrackData> tracks = new ArrayList<>();

    public PlaylistData setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Returns the name of the PlayList
     *
     * @return the name of the PlayList
     */
    public String getTitle() {
        return title;
    }

    /**
     * Return the number of tracks contains in this play ListData
     *
     * @return the number of tracks contains in this play ListData
     */
    public int getTrackCount() {
        // A null list counts as zero tracks.
        return tracks == null ? 0 : tracks.size();
    }

    /**
     * Sums each track's duration as a long. An empty or null list gives 0. For example, three
     * tracks of 200000 give 600000.
     */
    public long getTotalDuration() {
        long duration = 0;

        if (tracks == null || tracks.size() == 0) {
            return duration;
        }

        for (int i = 0; i < tracks.size(); i++) {
            duration += tracks.get(i).getDuration();
        }

        return duration;
    }

    /**
     * Returns the live list, not a copy. Adding or removing through it changes this playlist's
     * count, duration, equality and hash.
     */
    public List<TrackData> getTracks() {
        return tracks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaylistData that = (PlaylistData) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null)
            return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        // List equality depends on order, so the same tracks in another order make the playlists
        // unequal.
        return tracks != null ? tracks.equals(that.tracks) : that.tracks == null;

    }

    @Override
    public int hashCode() {
        // The hash covers the same four fields as equals. A field added to one must be added to
        // the other.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (tracks != null ? tracks.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ListData{" +
                "title='" + title + '\'' +
                ", trackCount='" + getTrackCount() + '\'' +
                ", totalDuration='" + getTotalDuration() + '\'' +
                ", tracks=" + tracks.toString() +
                '}';
    }
}
