// Stand-in for the GDT ad SDK (not served): only the members this app calls.
package com.qq.e.comm.constants;

public final class AdPatternType {
    public static final int NATIVE_2IMAGE_2TEXT = 1;
    public static final int NATIVE_VIDEO = 2;

    private AdPatternType() {
    }
}
