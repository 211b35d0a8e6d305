/*
 * Screen for choosing how tracks are filtered: all tracks, by album or by artist, with check boxes
 * for the chosen names. onCreate gathers distinct album and artist names from every song, restores
 * the saved radio choice from SYS_TRACK_FILTER and the checked names from FV, and builds the boxes
 * through applyFilter. ok_onClick writes both options back and closes; cancel closes without
 * saving.
 */
package cg.dev4ci.app.music.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.storage.MediaQuery;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.playlist.TrackData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackFilterActivity extends Activity {

    /**
     * Distinct names in the order the song query returns them; filled once in onCreate.
     */
    List<String> albumNames = new ArrayList<>();
    List<String> artistNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_filter);

        List<TrackData> allTracks = MediaQuery.querySongs(this, null);

        // List.contains keeps each name once, at the cost of a linear scan per song.
        for (TrackData t : allTracks) {
            if (!albumNames.contains(t.getAlbum())) {
                albumNames.add(t.getAlbum());
            }
            if (!artistNames.contains(t.getArtist())) {
                artistNames.add(t.getArtist());
            }
        }

        // The option holds the radio button's resource name, looked up as "id/name" so that a
        // number saved by an older build is not taken as an id. When no view has that name, or
        // the option is empty, rbAll is used.
        RadioButton rb = (RadioButton) findViewById(getResources().getIdentifier(
                "id/" + PlaylistDb.getOptionValue(this, "SYS_TRACK_FILTER"), null, getPackageName()));
        if (rb == null) {
            rb = (RadioButton) findViewById(R.id.rbAll);
        }

        // FV holds the checked names joined by '|', so "A|B" splits into A and B.
        String[] preSelectedValues = PlaylistDb.getOptionValue(this, "FV").split("\\|");
        rb.setChecked(true);
        applyFilter(rb, Arrays.asList(preSelectedValues));
    }

    private void populateCheckBoxes(List<String> sources, List<String> selected) {
        if (sources == null) return;
        if (selected == null) selected = new ArrayList<>();

        CheckBox cb;
        LinearLayout contenair = (LinearLayout) findViewById(R.id.lstItems);
        // Old boxes are removed first, so switching between album and artist does not stack two
        // sets.
        contenair.removeAllViews();
        String s;
        for (int i = 0; i < sources.size(); i++) {
            cb = new CheckBox(this);
            cb.setTextColor(getResources().getColor(R.color.text_color2));
            cb.setHighlightColor(getResources().getColor(R.color.colorAccent));
            s = sources.get(i);
            // A box starts checked only when its exact text is among the selected names.
            cb.setChecked(selected.contains(s));
            cb.setText(s);
            contenair.addView(cb);
        }
    }

    public void applyFilter(View view, List<String> preSelectedValues) {
        List<String> fillData;
        switch (view.getId()) {
            case R.id.rbAll:
                // dont populate checkboxes if choosen all.
                fillData = new ArrayList<>();
                break;
            case R.id.rbAlbum:
                fillData = albumNames;
                break;
            case R.id.rbArtist:
                fillData = artistNames;
                break;
            // Views other than the three radio buttons leave the boxes as they are.
            default:
                return;
        }
        // For rbAll the empty list simply clears the container.
        populateCheckBoxes(fillData, preSelectedValues);
    }

    public void rb_onClick(View view) {
        // Switching type with a radio button starts with no name checked.
        applyFilter(view, new ArrayList<>());
    }

    public void cancel_onClick(View view) {
        finish();
    }

    public void ok_onClick(View view) {
        RadioGroup rbGroup = (RadioGroup) findViewById(R.id.rbGroup);

        // onCreate always checks one radio button, so the group has a checked id; its entry name,
        // such as rbAlbum, is what gets saved.
        PlaylistDb.saveOption(this, "SYS_TRACK_FILTER", getResources().getResourceEntryName(rbGroup.getCheckedRadioButtonId()));

        LinearLayout contenair = (LinearLayout) findViewById(R.id.lstItems);
        String values = "";
        for (int i = 0; i < contenair.getChildCount(); i++) {
            CheckBox cb = (CheckBox) contenair.getChildAt(i);
            // Blank names are skipped, so they never enter the joined value.
            if (cb.isChecked() && !cb.getText().toString().trim().equals("")) {
                values += cb.getText() + "|";
            }
        }
        values = values.trim();

        // Checking "A" and "B" builds "A|B|"; dropping the last separator stores "A|B", the form
        // onCreate splits.
        if (values.endsWith("|"))
            values = values.substring(0, values.length() - 1);

        PlaylistDb.saveOption(this, "FV", values);

        finish();
    }
}
