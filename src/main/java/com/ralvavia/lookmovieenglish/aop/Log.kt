package com.ralvavia.lookmovieenglish.aop

/**
 * Marks a method whose calls are logged under the given tag.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class Log(val value: String = "AppLog")
