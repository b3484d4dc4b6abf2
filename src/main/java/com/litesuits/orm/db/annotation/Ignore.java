package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * database ignore to the field not mapped, so can afford to use non-persistent temporary or tag data
 * 设置数据库忽略 field 不做映射，故可自行使用 非持久型的 临时/标记（temporary/tag）数据
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Ignore {
}
