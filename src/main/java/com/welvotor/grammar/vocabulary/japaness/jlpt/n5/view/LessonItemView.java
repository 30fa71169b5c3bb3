/*
 * List row that inflates item_list_lessons into itself and fills it from a Lesson. Both
 * constructors inflate the same layout, so the view works whether created in code or from XML, and
 * setLesson must be called afterwards to fill it. Titles are parsed as HTML, and the two-argument
 * overload prefixes a number.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.R;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Lesson;

public class LessonItemView extends RelativeLayout {
    Context mContext;

    public LessonItemView(Context c) {
        super(c);
        mContext = c;

        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_lessons, this, true);
    }

    public LessonItemView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mContext = c;
        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_lessons, this, true);

    }

    public void setLesson(Lesson lesson) {
        TextView tv = findViewById(R.id.lessonTitle);
        // Html.fromHtml turns tags in the title into styled text and decodes entities.
        tv.setText(Html.fromHtml(lesson.getTitle()));

        ProgressBar progressBar = findViewById(R.id.firstBar);
        progressBar.setVisibility(View.VISIBLE);
        // Max 1 with progress 1 always draws the bar full.
        progressBar.setMax(1);
        progressBar.setProgress(1);
    }
    public void setLesson(Lesson lesson,int i) {
        TextView tv = findViewById(R.id.lessonTitle);
        // Concatenation converts the Spanned to a plain String, so styling is lost while entities
        // stay decoded: i = 3 with title "<b>Ka</b>" shows "3. Ka" without bold.
        tv.setText(i+". "+Html.fromHtml(lesson.getTitle()));

        ProgressBar progressBar = findViewById(R.id.firstBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(1);
        progressBar.setProgress(1);
    }

}
