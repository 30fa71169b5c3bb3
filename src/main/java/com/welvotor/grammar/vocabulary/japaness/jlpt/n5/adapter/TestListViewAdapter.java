/*
 * Each item is a test title string. getView reuses or creates a TestItemView and hands it the
 * title together with its list position.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.view.TestItemView;

import java.util.List;

/**
 * Rows of a test list; the rows ask ListTestsActivity for each test's attempts.
 */
public class TestListViewAdapter extends ArrayAdapter<String> {
    public TestListViewAdapter(Context context, List<String> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TestItemView view = convertView instanceof TestItemView ? (TestItemView) convertView : new TestItemView(getContext());
        // The position is passed along with the title.
        view.setTest(getItem(position), position);
        return view;
    }
}
