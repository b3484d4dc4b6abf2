package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * identifies the non-persistent type of data storage mode with this flag not made to hold the data mapping,
 * the database is also not created table of the class instances.
 * <p>
 * 标志对 非持久型 持久存储方式 数据 进行处理，
 * 增加标志类 不做 class的含义 Field 的 映射 持有，即在数据库 中 也不为其创建 对应 class 的实例 Table 表。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Temporary {
}
