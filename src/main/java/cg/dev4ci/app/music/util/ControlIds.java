package cg.dev4ci.app.music.util;

import cg.dev4ci.app.music.R;

public class ControlIds {
    /**
     * These are resource ids turned into strings. Ids are assigned at build time, so these strings
     * should not be stored across builds.
     */
    public static final String repeatButtonId = String.valueOf(R.id.btnRepeat);
    public static final String repeatOneButtonId = String.valueOf(R.id.btnRepeatOne);
    public static final String shuffleButtonId = String.valueOf(R.id.btnShuffle);
    public static final String stopButtonId = String.valueOf(R.id.btnStop);

    public static final String allRadioId = String.valueOf(R.id.rbAll);
    public static final String albumRadioId = String.valueOf(R.id.rbAlbum);
    public static final String artistRadioId = String.valueOf(R.id.rbArtist);
}
