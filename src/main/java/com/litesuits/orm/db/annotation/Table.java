package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * database table name
 * 数据库表名称，数据库操作默认依据类名创建表，也可以自定义表名
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * @return the table name of the database
     * 数据库表名字
     */
    String value();
}
