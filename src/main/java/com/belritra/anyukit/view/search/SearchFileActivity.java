/*
 * Searches the library by name as the user types. Each text change lowercases the input, scans
 * every library row, and fills mFound and the list adapter in step. A tap looks up the item at the
 * same position in mFound. It then plays the item as music through the player service, or opens it
 * as a video through IntentHelper.
 */
package com.belritra.anyukit.view.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.R;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.music.MusicContent;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.belritra.anyukit.router.IntentHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds downloaded files by name; a tap plays the audio or opens the video.
 */
public class SearchFileActivity extends FragmentActivity {
    /**
     * Kept parallel to the adapter's names, so one list position indexes both.
     */
    private final List<LibraryFileItem> mFound = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_file);
        EditText input = findViewById(R.id.search_input);
        ListView list = findViewById(R.id.search_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the query and the row names are lowercased with the default locale, so
                // typing "song" matches a row named "My Song".
                search(s.toString().trim().toLowerCase(Locale.getDefault()));
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LibraryFileItem item = mFound.get(position);
                // Music plays only when the player service exists; rows of any other location do
                // nothing on a tap.
                if (item.getMedialocation() == 1 && PlayerServicePlus.Instance() != null) {
                    PlayerServicePlus.Instance().playMusic(new MusicContent.MusicItem(item));
                } else if (item.getMedialocation() == 2) {
                    IntentHelper.playVideoPath(SearchFileActivity.this, item.getFileAbsolutePath(), item.getFileName(), "", item.getId());
                }
            }
        });
    }

    private void search(String text) {
        mFound.clear();
        mAdapter.clear();
        // Empty input, including input of only spaces after trimming, leaves an empty list rather
        // than showing every row.
        if (text.isEmpty()) {
            return;
        }
        for (DataBaseManager.LibraryItem row : DataBaseManager.Instance(this).getAllLibraryItems(DataBaseManager.LOCATION_ALL, false)) {
            // Rows of location 0 and rows without a name never match.
            if (row.mLocation != 0 && row.mName != null && row.mName.toLowerCase(Locale.getDefault()).contains(text)) {
                mFound.add(new LibraryFileItem(row));
                mAdapter.add(row.mName);
            }
        }
    }
}
