// Stand-in for the Pangle (ByteDance/CSJ) ad SDK (not served): only the members this app calls.
package com.bytedance.sdk.openadsdk;

/** A reason a user may give for not liking an ad. */
public class FilterWord {
    private final String id;
    private final String name;

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
