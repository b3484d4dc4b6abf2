package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For {@link java.util.List} and {@link java.util.Map} type
 * field column collections, such as arrays, can not be stored in the database,
 * so you need to declare the type of collection, to assist persistent storage.
 * <p>
 * 对于 {@link java.util.List} 与 {@link java.util.Map}类型 field，例如 集合数组 等不可存储数组，
 * 需要申明集合的类型，以协助持久化存储，如果不申明，则此字段不可以持久化存储。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MapCollection {

    /**
     * The element type of the declared {@link java.util.List} or {@link java.util.Map}.
     * 集合数组元素类型 type
     */
    Class<?> value();
}
