package cg.dev4ci.app.music.util;

public class ControlIds {
    /**
     * These are the controls' resource names, the form in which the options store them. Ids are
     * assigned at build time; names stay the same from one build to the next.
     */
    public static final String repeatButtonId = "btnRepeat";
    public static final String repeatOneButtonId = "btnRepeatOne";
    public static final String shuffleButtonId = "btnShuffle";
    public static final String stopButtonId = "btnStop";

    public static final String allRadioId = "rbAll";
    public static final String albumRadioId = "rbAlbum";
    public static final String artistRadioId = "rbArtist";
}
