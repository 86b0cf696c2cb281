/*
 * Holds nullable per and days integers together with a date string.
 */
package com.ralvavia.lookmovieenglish.bean

class PlanBean(var per: Int?, var days: Int?,var date: String?) {
}
