/*
 * Generic key-value cache contract whose query takes a String key, not K.
 */
package com.litesuits.orm.kvdb;

import java.util.List;

/** 
 * kv DB数据缓存
 *  
 */
public interface DataCache<K, V>{

	List<V> query(String key);

	Object save(K key, V value);

	Object delete(K key);

	Object update(K key, V value);
}
