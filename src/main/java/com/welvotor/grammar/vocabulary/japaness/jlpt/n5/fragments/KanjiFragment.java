/*
 * Shows one lesson page inside a tab pager. It reads the page's pager position from the fragment
 * arguments and asks the hosting KanjiActivity for the lesson at that index. It then fills a
 * title, an HTML-rendered body and an optional remote image. The image loads only when the
 * thumbnail looks usable and the device is online; otherwise its view is hidden. About one page
 * creation in three also loads a banner into the layout.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.App;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.KanjiActivity;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.R;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Lesson;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.Random;

public class KanjiFragment extends Fragment {
    KanjiActivity kanjiActivity;
    int position;
    int currentPos = 0;
    TextView kanjiTextView;
    TextView lessonTextView;
    ImageView drawImage;
    Lesson lesson;

    public KanjiFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kanjiActivity = (KanjiActivity) getActivity();
        // The position comes from the arguments the pager item set, so it matches this page's tab
        // and is the index passed to getLesson.
        position = FragmentPagerItem.getPosition(this.getArguments());

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_kanji, container, false);
        kanjiTextView = rootView.findViewById(R.id.kanji);
        lessonTextView = rootView.findViewById(R.id.lesson);

        // The cast at the start of this method means the host must be a KanjiActivity; the lesson
        // is kept in a field so setImage can read its thumbnail.
        lesson = kanjiActivity.getLesson(position);

        kanjiTextView.setText(lesson.getTitle());
        lessonTextView.setText(Html.fromHtml(lesson.getContent()));

        drawImage = rootView.findViewById(R.id.drawImage);

        setImage();

        // nextInt(3) returns 0, 1 or 2, and only 1 loads the banner, so roughly one view in three
        // shows it.
        int random = new Random().nextInt(3);

        if (1 == random) {
            App._loadBannerFragment(rootView, getActivity());
        }
        return rootView;
    }

    public void setImage() {
        String thumb = lesson.getThumbnail();

        // A length above 1 rejects both empty and single-character values, and the literal "null"
        // rejects a text-serialised missing value. When offline the image view is removed from
        // layout rather than showing the error drawable.
        if (thumb != null && thumb.length() > 1 && !thumb.equals("null") && kanjiActivity.helper.isInternetConnected())
            Ion.with(drawImage)
                    // a smaller image to load first
                    .placeholder(R.drawable.loading)
                    // error image if the load fails
                    .error(R.drawable.no_image)
                    // animate the image in
                    .animateLoad(R.anim.spin)
                    .animateIn(R.anim.push_right_in)
                    // load the image for real now
                    .load(thumb);
        else
            drawImage.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Records the activity's current position at attach time, which runs before onCreateView.
        currentPos = ((KanjiActivity) getActivity()).getPosition();
    }

}
