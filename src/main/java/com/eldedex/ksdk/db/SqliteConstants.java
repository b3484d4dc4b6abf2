/*
 * Holds the database name, the schema version and the fixed SQL text for the single user table.
 * Statements ending in an open parenthesis or "= " are prefixes that callers complete with
 * placeholders.
 */
package com.eldedex.ksdk.db;

/**
 * Because uid is unique, "insert or replace" with an existing uid deletes the old row and inserts
 * a new one with a fresh _id. That moves the user to the top of the "_id desc" list.
 */
public interface SqliteConstants {
    // 数据库名称
    String DATABASENAME = "KvGames.db";

    // 数据库版本
    int DATABASEVERSION = 1;

    /**
     * 建表语句(_id:自增主键,uid:用户id,username:用户名,password:密码,login_type:登录类型,session_id:sessionid,guest:是否是gust登录)
     */
    String CREATETABLE_SQL = "create table user(_id integer primary key autoincrement," +
            " uid integer(11) unique," +
            " username varchar(30)," +
            " password text," +
            " login_type integer(4)," +
            " session_id text," +
            " guest integer(1));";

    /**
     * 查询所有用户
     */
    String QUERYALLUSER_SQL = "select uid,username,password,login_type,session_id,guest from user order by _id desc;";

    /**
     * 查询全部用户个数
     */
    String QUERYUSERCOUNT_SQL = "select count(_id) from user;";

    /**
     * 新增一个用户
     */
    String INSERTUSER_SQL = "insert or replace into user (uid, username, password, login_type, session_id, guest) values(";

    /**
     * 删除一个用户
     */
    String DELETEUSER_SQL = "delete from user where uid = ";

}
