/*
 * Builds one DAO per table from the master's shared DaoConfig map and registers each DAO under its
 * entity class. The generic AbstractDaoSession methods (insert, load, delete by entity) look up
 * the DAO by the entity's class. Each DAO gets its own clone of its config, with an identity scope
 * of the session's type, so cached entities are not shared between sessions.
 */
package com.ralvavia.lookmovieenglish.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.ralvavia.lookmovieenglish.bean.Author;
import com.ralvavia.lookmovieenglish.bean.Favorite;
import com.ralvavia.lookmovieenglish.bean.SearchHis;
import com.ralvavia.lookmovieenglish.bean.Word;
import com.ralvavia.lookmovieenglish.bean.YxgVideo;

import java.util.Map;

/** One greenDAO session: a DAO per table. */
public class DaoSession extends AbstractDaoSession {
    private final AuthorDao authorDao;
    private final FavoriteDao favoriteDao;
    private final SearchHisDao searchHisDao;
    private final WordDao wordDao;
    private final YxgVideoDao yxgVideoDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each FieldDao constructor resolves its entity fields here, so a Property that names a
        // missing field fails the whole session with a DaoException.
        authorDao = new AuthorDao(config(daoConfigMap, AuthorDao.class, type), this);
        favoriteDao = new FavoriteDao(config(daoConfigMap, FavoriteDao.class, type), this);
        searchHisDao = new SearchHisDao(config(daoConfigMap, SearchHisDao.class, type), this);
        wordDao = new WordDao(config(daoConfigMap, WordDao.class, type), this);
        yxgVideoDao = new YxgVideoDao(config(daoConfigMap, YxgVideoDao.class, type), this);
        // Keys are entity classes: the session's generic methods find the DAO through the class of
        // the entity they are given.
        registerDao(Author.class, authorDao);
        registerDao(Favorite.class, favoriteDao);
        registerDao(SearchHis.class, searchHisDao);
        registerDao(Word.class, wordDao);
        registerDao(YxgVideo.class, yxgVideoDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // map.get returns null for a DAO class the master did not register, and clone then throws.
        // Cloning leaves the master's config untouched, so each session starts with an empty
        // identity scope.
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public AuthorDao getAuthorDao() {
        return authorDao;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public SearchHisDao getSearchHisDao() {
        return searchHisDao;
    }

    public WordDao getWordDao() {
        return wordDao;
    }

    public YxgVideoDao getYxgVideoDao() {
        return yxgVideoDao;
    }
}
