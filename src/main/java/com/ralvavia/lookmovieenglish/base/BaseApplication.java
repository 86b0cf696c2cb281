package com.ralvavia.lookmovieenglish.base;

import com.ralvavia.lookmovieenglish.dao.DbManager;

/**
 * What the older Java screens read from their application: the greenDAO database manager.
 * AppApplication is the application; this only holds the manager.
 */
public class BaseApplication {
    /**
     * Made when the class is first used.
     */
    public static DbManager dbManager = new DbManager();
}
