/*
 * Shows a shimmer while Glide loads an image and stops it however the load ends. loadWithShimmer
 * is the same call with no listener. The wrapper listener stops the shimmer first and then passes
 * the outcome on to the caller's listener, if there is one.
 */
package app.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout

/** Loads [url] into [image] with [options], the shimmer running until the image (or [errorRes]) is there. */
fun loadWithShimmer(
    shimmer: ShimmerFrameLayout,
    requestManager: RequestManager,
    image: ImageView,
    url: String,
    errorRes: Int,
    options: RequestOptions,
) = loadWithShimmerAndListener(shimmer, requestManager, image, url, errorRes, options, null)

/** As [loadWithShimmer], and tells [listener] how the load went. */
fun loadWithShimmerAndListener(
    shimmer: ShimmerFrameLayout,
    requestManager: RequestManager,
    image: ImageView,
    url: String,
    errorRes: Int,
    options: RequestOptions,
    listener: RequestListener<Drawable>?,
) {
    shimmer.startShimmer()
    // The shimmer starts before the request, and error(errorRes) sets the drawable Glide shows
    // when the load fails.
    requestManager.load(url).apply(options).error(errorRes).listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            shimmer.stopShimmer()
            // With no caller listener this returns false, so Glide still puts the error drawable
            // into the image. A caller listener that returns true takes that over.
            return listener?.onLoadFailed(e, model, target, isFirstResource) ?: false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            shimmer.stopShimmer()
            // The same rule applies on success: false lets Glide set the loaded drawable into the
            // view.
            return listener?.onResourceReady(resource, model, target, dataSource, isFirstResource) ?: false
        }
    }).into(image)
}
