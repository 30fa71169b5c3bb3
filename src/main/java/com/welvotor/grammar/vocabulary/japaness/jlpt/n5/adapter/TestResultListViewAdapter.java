/*
 * Binds each TestResult to a TestResultItemView, reusing convertView only when it already is one
 * and otherwise creating a new row.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.TestResult;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.view.TestResultItemView;

import java.util.List;

/**
 * Rows of a test's finished attempts.
 */
public class TestResultListViewAdapter extends ArrayAdapter<TestResult> {
    public TestResultListViewAdapter(Context context, List<TestResult> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TestResultItemView view = convertView instanceof TestResultItemView ? (TestResultItemView) convertView : new TestResultItemView(getContext());
        view.setTest(getItem(position));
        return view;
    }
}
