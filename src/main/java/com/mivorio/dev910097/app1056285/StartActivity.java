/*
 * Start screen listing the two galleries by title; a tap starts the gallery class at the same
 * position.
 */
package com.mivorio.dev910097.app1056285;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The start screen: lists the galleries by their titles and opens the one chosen. */
public class StartActivity extends ListActivity {
    /**
     * The order must match the title array below: position 1 opens Gallery223500_Content.
     */
    private static final Class<?>[] GALLERIES = {Gallery223497_Content.class, Gallery223500_Content.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.Gallery223497_activity_title), getString(R.string.Gallery223500_activity_title)}));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // position indexes GALLERIES directly, so the list and the array must keep the same
        // length.
        startActivity(new Intent(this, GALLERIES[position]));
    }
}
