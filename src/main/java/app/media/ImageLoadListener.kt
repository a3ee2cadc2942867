/*
 * Logs a warning when Glide fails to load an image, naming the app's package and the requested
 * model, and leaves both failure and success handling to Glide.
 */
package app.media

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Logs an image that could not be loaded; the image view shows its error drawable. */
class ImageLoadListener(private val context: Context) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        Log.w("ImageLoadListener", "${context.packageName}: no image from $model", e)
        // Returning false lets Glide finish the failed request itself, for example by showing an
        // error drawable on the target.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean = false
}
