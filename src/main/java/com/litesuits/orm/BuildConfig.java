package com.litesuits.orm;

/**
 * Defines whether to use Debug mode or not.
 * 定义是否使用调试模式
 */
public final class BuildConfig {

    public static final boolean DEBUG = true;
}
