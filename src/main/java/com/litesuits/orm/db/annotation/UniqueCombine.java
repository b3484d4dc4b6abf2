package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * identifies only a few factors together as a mink field, database fields for the use of UNIQUE
 * <p>
 * 标志仅几个因子<b>联合</b>作为 混合 mink field, 数据库 字段 指定使用 UNIQUE
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UniqueCombine {
    /**
     * 键值
     */
    int value();
}
