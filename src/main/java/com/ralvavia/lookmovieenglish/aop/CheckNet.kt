package com.ralvavia.lookmovieenglish.aop

/**
 * Marks a method that needs the network.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class CheckNet
