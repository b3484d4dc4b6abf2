package com.litesuits.orm.db.enums;

/**
 * SQLite's conflict algorithms ("ON CONFLICT ...").
 */
public enum Strategy {
    ROLLBACK,
    ABORT,
    FAIL,
    IGNORE,
    REPLACE
}
