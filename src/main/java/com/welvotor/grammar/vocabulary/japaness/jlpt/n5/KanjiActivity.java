/*
 * Shows the lessons of one category as swipeable tabs, one KanjiFragment page per lesson, opened
 * at the index passed by the list screen. The category id, start index and page come from the
 * intent: page 1 keeps the first 300 lessons and page 2 the rest, the same cut the list screen
 * makes. Each page change stores the current index under a preference key built from page and
 * category id. The list screen reads that key to scroll back to the same lesson, and the next
 * button steps from the same stored index.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.CatDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.LessonDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.fragments.KanjiFragment;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.List;
import java.util.Random;

public class KanjiActivity extends BaseActivity {
    Cat cat;
    CatDao catDao;
    LessonDao lessonDao;
    long cat_id;

    private List<Lesson> lessons;

    public TrungstormsixHelper helper;
    DaoSession daoSession;
    SmartTabLayout viewPagerTab;
    private ViewPager mViewPager;
    FragmentPagerItemAdapter adapter;
    FragmentPagerItems.Creator creator;

    /**
     * Indexes into the list after the page cut, so index 0 on page 2 is the category's 301st
     * lesson.
     */
    public Lesson getLesson(int position) {
        return lessons.get(position);
    }

    FloatingActionButton fab;

    /**
     * Runs on every page selection. The stored index is relative to the current page, which is how
     * the list screen uses it for its own rows.
     */
    public void setPosition() {
        helper.setIntPref("scrollKanjiPos_" + page + "_" + cat_id, mViewPager.getCurrentItem());
        position = mViewPager.getCurrentItem();
    }

    /**
     * Reads the pager directly and returns 0 while the pager is still unset, before onCreate
     * reaches it or when onCreate stops early.
     */
    public int getPosition(){
        if (mViewPager != null){
            return mViewPager.getCurrentItem();
        }else{
            return 0;
        }
    }
    /**
     * Index the next button steps from. It starts at the intent value and then follows page
     * selections through setPosition.
     */
    int position = 0;
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanji);
        // get helper instance
        helper = new TrungstormsixHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Kanji");

        Intent intent = getIntent();
        cat_id = intent.getLongExtra("cat_id", 12);
        position = intent.getIntExtra("position", 0);
        page = intent.getIntExtra("page", 0);

        // A title from the intent shows first and is replaced by the category title once the
        // category loads.
        String title = intent.getStringExtra("title");
        if (title != null && title.length() > 0){
            setTitle(title);
        }

        // setup database
        App app = (App) getApplication();
        daoSession = app.getDaoSession();
        catDao = daoSession.getCatDao();
        lessonDao = daoSession.getLessonDao();

        if (cat_id != 0) {
            cat = catDao.loadByRowId(cat_id);
            // An unknown category ends setup here, so the pager gets no adapter and the button
            // gets no listener.
            if (cat == null)
                return;
            setTitle(cat.getTitle());
            lessons = cat.getLessons();
        }

        // Labels are numbered from 1 within the full category, so page 2 starts at 301. For
        // example, the first tab of page 2 reads "301. <title>". A category too small for the
        // requested half is shown whole, as on the list screen.
        int startCount = 1;
        if (page == 1 && lessons.size() >= 300) {
            lessons = lessons.subList(0, 300);
        } else if (page == 2 && lessons.size() > 300) {
            lessons = lessons.subList(300, lessons.size());
            startCount = 301;
        }

        creator = FragmentPagerItems.with(this);
        for (Lesson item : lessons) {
            creator.add(
                    startCount + ". " + item.getTitle(),
                    KanjiFragment.class);
            startCount++;
        }
        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());

        viewPagerTab = findViewById(R.id.viewpagertab);
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setVisibility(View.VISIBLE);

        // The pager holds only this page's lessons, so the passed index must be relative to the
        // same page cut.
        mViewPager.setCurrentItem(position);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to the next lesson, wrapping around after the last one
                if (position < lessons.size() - 1) {
                    // With 150 lessons, index 148 moves to 149 and index 149 wraps to 0. The new
                    // selection then fires onPageSelected, which updates position.
                    mViewPager.setCurrentItem(position + 1);
                }else{
                    mViewPager.setCurrentItem(0);
                }
            }
        });
        fab.setImageResource(R.drawable.ic_next);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setPosition();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        if (helper.isShowPopup()) {
            // load popup admob
            Random rand = new Random();
            // nextInt(100) returns 0 to 99, so values 0 to 34 load the popup on about 35 of every
            // 100 openings while popups are enabled.
            int randomNum = rand.nextInt(100);
            if (randomNum < 35) {
                App.loadAdmobPopup(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
