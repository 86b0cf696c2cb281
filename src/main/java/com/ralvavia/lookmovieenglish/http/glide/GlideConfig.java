package com.ralvavia.lookmovieenglish.http.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor reads it and generates GlideApp (and
 * GlideRequests, GlideRequest, GlideOptions) in this package; see the pom. The manifest's
 * GlideModule entries are not read.
 */
@GlideModule
public final class GlideConfig extends AppGlideModule {
    /**
     * Skipping the manifest scan saves startup work; any module has to be declared through this
     * class instead.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
