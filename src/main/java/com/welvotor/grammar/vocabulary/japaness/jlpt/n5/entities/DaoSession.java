/*
 * Clones each registered DaoConfig so this session gets its own identity scope. It then builds one
 * DAO per entity on those configs and registers each DAO under its entity class. clear() empties
 * all three scopes, so later loads build fresh objects from the database.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** Session holding the DAO singletons of schema version 1. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig catDaoConfig;
    private final DaoConfig lessonDaoConfig;
    private final DaoConfig testResultDaoConfig;

    private final CatDao catDao;
    private final LessonDao lessonDao;
    private final TestResultDao testResultDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope off the master's config map, which
        // newSession reuses.
        catDaoConfig = daoConfigMap.get(CatDao.class).clone();
        catDaoConfig.initIdentityScope(type);

        lessonDaoConfig = daoConfigMap.get(LessonDao.class).clone();
        lessonDaoConfig.initIdentityScope(type);

        testResultDaoConfig = daoConfigMap.get(TestResultDao.class).clone();
        testResultDaoConfig.initIdentityScope(type);

        // Each DAO receives this session; CatDao passes it on to loaded Cat objects.
        catDao = new CatDao(catDaoConfig, this);
        lessonDao = new LessonDao(lessonDaoConfig, this);
        testResultDao = new TestResultDao(testResultDaoConfig, this);

        registerDao(Cat.class, catDao);
        registerDao(Lesson.class, lessonDao);
        registerDao(TestResult.class, testResultDao);
    }

    /**
     * Entities already handed out keep their state, but later loads no longer return them.
     */
    public void clear() {
        catDaoConfig.clearIdentityScope();
        lessonDaoConfig.clearIdentityScope();
        testResultDaoConfig.clearIdentityScope();
    }

    public CatDao getCatDao() {
        return catDao;
    }

    public LessonDao getLessonDao() {
        return lessonDao;
    }

    public TestResultDao getTestResultDao() {
        return testResultDao;
    }

}
