/*
 * Wraps one private preferences file named by the caller and reads and writes values by their
 * Kotlin type. The type written by put for a key has to match the type of the default later given
 * to getSharedPreference for that key.
 */
package com.ralvavia.lookmovieenglish.other

import android.content.Context
import android.content.SharedPreferences

/**
 * One SharedPreferences file; the type of the default (or of the value written) picks the getter
 * (or the putter).
 */
class SharedPreferencesHelper(context: Context, fileName: String) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    /**
     * Int, Long, Float and Boolean keep their type; anything else is stored as its toString, so a
     * Double 1.5 comes back only as the String "1.5".
     */
    fun put(key: String, value: Any) {
        val editor = sharedPreferences.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background, while the new value is readable from this file
        // at once.
        editor.apply()
    }

    /**
     * The result is typed Any? and must be cast; a stored value of another type than the default
     * makes the platform getter throw ClassCastException.
     */
    fun getSharedPreference(key: String, defaultValue: Any): Any? {
        return when (defaultValue) {
            is Int -> sharedPreferences.getInt(key, defaultValue)
            is Long -> sharedPreferences.getLong(key, defaultValue)
            is Float -> sharedPreferences.getFloat(key, defaultValue)
            is Boolean -> sharedPreferences.getBoolean(key, defaultValue)
            else -> sharedPreferences.getString(key, defaultValue.toString())
        }
    }
}
