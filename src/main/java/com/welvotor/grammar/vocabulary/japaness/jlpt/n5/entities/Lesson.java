/*
 * Plain data holder for one LESSON row. LessonDao fills it through the nine-argument constructor
 * in column order and writes it back through the getters.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities;

import java.util.Date;

/** Entity mapped to table "LESSON". */
public class Lesson {

    private Long id;
    /**
     * A nullable Long, so a lesson can have no category. Cat.getLessons finds a category's lessons
     * by this value.
     */
    private Long cat_id;
    private String thumbnail;
    private String intro;
    private String title;
    private String content;
    /**
     * A primitive stored NOT NULL, so it is never null.
     */
    private int published;
    /**
     * Stored as epoch milliseconds; null stays null in both directions.
     */
    private Date updated_at;
    /**
     * Stored as 0 or 1 in a NOT NULL column.
     */
    private boolean liked;

    public Lesson() {
    }

    /**
     * The argument order matches the column order that LessonDao.readEntity reads.
     */
    public Lesson(Long id, Long cat_id, String thumbnail, String intro, String title, String content,
            int published, Date updated_at, boolean liked) {
        this.id = id;
        this.cat_id = cat_id;
        this.thumbnail = thumbnail;
        this.intro = intro;
        this.title = title;
        this.content = content;
        this.published = published;
        this.updated_at = updated_at;
        this.liked = liked;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCat_id() {
        return cat_id;
    }

    public void setCat_id(Long cat_id) {
        this.cat_id = cat_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

}
