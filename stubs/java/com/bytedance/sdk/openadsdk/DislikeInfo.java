// Stand-in for the Pangle (ByteDance/CSJ) ad SDK (not served): only the members this app calls.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface DislikeInfo {
    List<FilterWord> getFilterWords();
}
