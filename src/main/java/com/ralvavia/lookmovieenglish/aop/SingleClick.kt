package com.ralvavia.lookmovieenglish.aop

/**
 * Marks a click handler that ignores repeated clicks within the given milliseconds.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SingleClick(val value: Long = 1000)
