/*
 * Holds one user profile whose nullable fields match the user table columns in MyDatabaseHelper,
 * with level, records, hzs and points as Long.
 */
package com.ralvavia.lookmovieenglish.bean

class UserBean(
    var unoinid: String?,
    var name: String?,
    var iconurl: String?,
    var gender: String?,
    var platform: String?,
    var jxh: String?,
    var home_town: String?,
    var home_town_point: String?,
    var active_time: String?,
    var level: Long?,
    var records: Long?,
    var hzs: Long?,
    var points: Long?,
    var object_id:String?
) {
}
