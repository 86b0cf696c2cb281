/*
 * Wraps the four captured values of a start call as an AspectJ around-closure, and run casts them
 * back in fixed order and calls start_aroundBody0, always returning null.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import android.content.Context
import cn.leancloud.LCObject
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

public class XyRecordActivityCompanionAjcClosure1(os: Array<Any?>) : AroundClosure(os) {
    override fun run(os: Array<Any?>?): Any? {
        val state = this.state
        XyRecordActivity.Companion.start_aroundBody0(
            state[0] as XyRecordActivity.Companion,
            state[1] as Context,
            state[2] as LCObject,
            state[3] as JoinPoint
        )
        return null
    }
}
