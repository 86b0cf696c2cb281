/*
 * Groups a nullable LCObject with two mutable LCObject lists, Hf and Dz.
 */
package com.ralvavia.lookmovieenglish.bean

import cn.leancloud.LCObject

class RecordBean(var lcObject: LCObject?,var lcObjectsHf: ArrayList<LCObject>, var lcObjectsDz: ArrayList<LCObject>) {
}
