/*
 * Row in a results list showing one saved TestResult as its update time, to the minute, followed
 * by the percentage in brackets, for example "(80%)".
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.R;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.TestResult;

import java.text.SimpleDateFormat;

public class TestResultItemView extends RelativeLayout {
    Context mContext;

    public TestResultItemView(Context c) {
        super(c);
        mContext = c;

        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_test_result, this, true);
    }

    public void setTest(TestResult test) {
        TextView tv = findViewById(R.id.lessonTitle);
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Requires a non-null updated_at, as format throws on null.
        String s = sdf.format(test.getUpdated_at());
        tv.setText(Html.fromHtml(s+" ("+test.getResult()+"%)"));
    }
}
