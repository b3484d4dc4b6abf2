package com.litesuits.orm.kvdb;

/** 
 * kv数据文件缓存
 */
public interface FileDataCahe {
}
