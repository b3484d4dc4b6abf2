package com.litesuits.orm.db.enums;

/**
 * Primary key assignment strategy
 * 主键赋值的策略
 */
public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}
