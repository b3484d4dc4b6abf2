package com.litesuits.orm.db.enums;

/**
 * 关联表 定义关系表
 */
public enum Relation {

    /**
     * 多对多
     */
    ManyToMany,
    /**
     * 一对多
     */
    OneToMany,
    /**
     * 多对一
     */
    ManyToOne,
    /**
     * 一对一
     */
    OneToOne
}
