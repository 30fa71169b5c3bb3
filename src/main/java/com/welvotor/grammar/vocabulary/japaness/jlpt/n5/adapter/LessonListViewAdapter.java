/*
 * Binds each Lesson to a LessonItemView, reusing convertView only when it already is one and
 * otherwise creating a new row.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.view.LessonItemView;

import java.util.List;

/**
 * Rows of a lesson list.
 */
public class LessonListViewAdapter extends ArrayAdapter<Lesson> {
    public LessonListViewAdapter(Context context, List<Lesson> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonItemView view = convertView instanceof LessonItemView ? (LessonItemView) convertView : new LessonItemView(getContext());
        view.setLesson(getItem(position));
        return view;
    }
}
