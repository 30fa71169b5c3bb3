/*
 * onCreate branches on the intent action. A VIEW intent is forwarded with its data URI, and this
 * activity finishes before inflating any layout. Otherwise the search query is sent to the
 * provider, and the returned cursor drives a title-only list.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.LessonDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.provider.SearchTiengNhatContentProvider;

/**
 * The searchable activity: lists the lessons whose title matches the query, through the search
 * provider, and opens the one tapped. A suggestion picked in a SearchView arrives as a VIEW intent
 * on the lesson's URI and is handed on to LessonActivity.
 */
public class ResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            startActivity(new Intent(this, LessonActivity.class).setData(intent.getData()));
            finish();
            // return keeps the rest of onCreate from running on a finishing activity.
            return;
        }

        setContentView(R.layout.activity_list_lessons);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String query = intent.getStringExtra(SearchManager.QUERY);
        setTitle(query);

        // The query goes in as the only selection argument with a null selection, so the provider
        // decides how it matches.
        Cursor cursor = getContentResolver().query(SearchTiengNhatContentProvider.CONTENT_URI, null, null, new String[]{query}, null);
        TextView noData = findViewById(R.id.noData);
        // An empty cursor shows the no-result text. The list is still bound and simply has no
        // rows.
        if (cursor.getCount() == 0) {
            noData.setText(R.string.no_result);
            noData.setVisibility(View.VISIBLE);
        }

        ListView lv = findViewById(R.id.listLessons);
        // SimpleCursorAdapter needs an "_id" column, which LESSON's id column provides.
        lv.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{LessonDao.Properties.Title.columnName}, new int[]{android.R.id.text1}, 0));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent lessonIntent = new Intent(ResultActivity.this, LessonActivity.class);
                // id is the row's _id, i.e. the lesson id. It is sent as the "id" extra, whereas
                // the VIEW path sends a URI instead.
                lessonIntent.putExtra("id", id);
                startActivity(lessonIntent);
            }
        });
    }
}
