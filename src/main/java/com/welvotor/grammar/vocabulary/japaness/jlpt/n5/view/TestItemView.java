/*
 * Row in the test list that inflates item_list_test and asks its host ListTestsActivity for the
 * state of test pos. setTest shows a sand-clock icon when _checkInProgress(pos) is true and the
 * test icon otherwise, shows the history button only when _checkTest(pos) is true, and routes a
 * history tap to _alertListView(pos). Because each of these calls casts getContext(), the view
 * works only when its context is a ListTestsActivity.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.ListTestsActivity;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.R;

public class TestItemView extends RelativeLayout {
    Context mContext;
    public TestItemView(Context c) {
        super(c);
        mContext = c;

        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_test, this, true);
    }

    public TestItemView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mContext = c;
        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_test, this, true);

    }

    public void setTest(String title,final int pos) {
        TextView tv = findViewById(R.id.lessonTitle);

        tv.setText(Html.fromHtml(title));

        ImageView imageView = findViewById(R.id.lessonImg);
        // The cast throws ClassCastException if the context is anything other than a
        // ListTestsActivity.
        if(((ListTestsActivity)getContext())._checkInProgress(pos)){
            imageView.setImageResource(R.drawable.ic_sand_clock);
        }else{
            imageView.setImageResource(R.drawable.ic_test);
        }

        ImageView history = findViewById(R.id.history);

        if(((ListTestsActivity)getContext())._checkTest(pos)){
            history.setVisibility(VISIBLE);
        }else{
            // GONE also removes the button's space from the layout, unlike INVISIBLE.
            history.setVisibility(GONE);
        }

        // The listener captures pos, and each setTest call replaces it, so a recycled row reports
        // its current position.
        history.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                ((ListTestsActivity)getContext())._alertListView(pos);
            }
        });
    }
}
