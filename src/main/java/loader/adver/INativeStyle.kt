/*
 * Bundles three view binders: one for the Facebook renderer, one for media views and one for plain
 * MoPub native layouts.
 */
package loader.adver

import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.ViewBinder

interface INativeStyle {
    val facebookViewBinder: FacebookAdRenderer.FacebookViewBinder
    val mediaViewBinder: MediaViewBinder
    val mopubViewBinder: ViewBinder
}
