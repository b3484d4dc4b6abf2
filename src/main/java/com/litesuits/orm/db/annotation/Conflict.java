package com.litesuits.orm.db.annotation;

import com.litesuits.orm.db.enums.Strategy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * defines the database a conflict processing strategy, you can also specify in insert / update time.
 * here is the default processing policy
 * 指定数据库冲突处理策略，也可以在insert/update时指定
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Conflict {
    /**
     * 解决数据库冲突的方法，具体见{@link Strategy}
     *
     */
    Strategy value();
}
