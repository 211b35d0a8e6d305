/*
 * Lets the user pick a saved playlist and adds the file path of the track now playing in
 * PlayerService to it. When storage returns no list names, a toast is shown and the screen closes
 * before any layout is set.
 */
package cg.dev4ci.app.music.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.services.PlayerService;

import java.util.List;

public class SelectPlaylistActivity extends Activity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> lsts = PlaylistDb.getListNames(this);
        if (lsts == null || lsts.size() == 0) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.empty_playlist), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_select_playlist);
        ListView listView = (ListView) findViewById(R.id.lstLists);
        listView.setOnItemClickListener(this);
        // simple_list_item_1 rows are single TextViews, which onItemClick relies on when it reads
        // the list name from the clicked view.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lsts);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String lstName = ((TextView) view).getText().toString();
        if (lstName != null && !lstName.trim().equals("")) {
            // Needs PlayerService to hold a current track; the path of its file URI is stored, not
            // the full URI string, and the screen closes whether or not anything was added.
            PlaylistDb.addToList(this, lstName, PlayerService.getCurrentTrack().getFileUri().getPath());
        }
        finish();
    }
}
