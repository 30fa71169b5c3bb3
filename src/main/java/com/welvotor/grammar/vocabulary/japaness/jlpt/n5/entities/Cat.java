/*
 * Plain entity for one CAT row, plus a lazily loaded list of its lessons. The list is resolved
 * through the DaoSession that CatDao.attachEntity installs.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/** Entity mapped to table "CAT". */
public class Cat {

    private Long id;
    private String title;
    private long parent_id;
    private int published;

    /**
     * Set only by CatDao.attachEntity. It stays null for a Cat built with new, so getLessons
     * throws on such an object.
     */
    private transient DaoSession daoSession;

    /**
     * Cached after the first load, so lessons added to LESSON later are not seen through this
     * object.
     */
    private List<Lesson> lessons;

    public Cat() {
    }

    public Cat(Long id, String title, long parent_id, int published) {
        this.id = id;
        this.title = title;
        this.parent_id = parent_id;
        this.published = published;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getParent_id() {
        return parent_id;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public List<Lesson> getLessons() {
        if (lessons == null) {
            DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LessonDao targetDao = daoSession.getLessonDao();
            List<Lesson> lessonsNew = targetDao._queryCat_Lessons(id);
            // The query runs outside the lock, so two threads may both run it. The lock keeps only
            // the first result.
            synchronized (this) {
                if (lessons == null) {
                    lessons = lessonsNew;
                }
            }
        }
        return lessons;
    }

}
