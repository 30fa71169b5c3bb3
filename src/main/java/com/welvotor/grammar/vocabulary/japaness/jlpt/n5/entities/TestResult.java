/*
 * Plain data holder for one TEST_RESULT row: TestResultDao builds it from cursor columns and reads
 * it through the getters when it binds inserts and updates.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities;

import java.util.Date;

/** Entity mapped to table "TEST_RESULT". */
public class TestResult {

    /**
     * Null until the row is stored; a null id lets SQLite pick one, and the DAO then writes the
     * new row id back here.
     */
    private Long id;
    private long testId;
    private int result;
    /**
     * Kept as epoch milliseconds in UPDATED_AT; null leaves that column NULL.
     */
    private Date updated_at;
    private String data;

    public TestResult() {
    }

    public TestResult(Long id, long testId, int result, Date updated_at, String data) {
        this.id = id;
        this.testId = testId;
        this.result = result;
        this.updated_at = updated_at;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTestId() {
        return testId;
    }

    public void setTestId(long testId) {
        this.testId = testId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
