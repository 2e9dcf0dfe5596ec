package bramenix.kyle.library_third;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's compiler generates GlideApp, GlideRequests and GlideRequest
 * beside it.
 */
@GlideModule
public final class YYAppGlideModule extends AppGlideModule {
}
