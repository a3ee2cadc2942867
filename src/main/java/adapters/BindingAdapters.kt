package adapters

import android.view.View
import androidx.cardview.widget.CardView
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.model.YouTubeVideo
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.adapters.TextViewBindingAdapter
import com.belriria.student.feature.dashboard.learning.chatbot.Chatbot

/** View adapters of the dialog, chat and flash card bindings. */
object BindingAdapters {
    /** Shown when [visible], otherwise gone. */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shown while [value] is there, otherwise gone. */
    @JvmStatic
    fun setVisibleIfNotNull(view: View, value: Any?) = setVisible(view, value != null)

    @JvmStatic
    fun setVisibleOrGone(view: View, visible: Boolean) = setVisible(view, visible)

    @JvmStatic
    fun bindVisibility(view: View, visible: Boolean) = setVisible(view, visible)

    @JvmStatic
    fun bindText(view: TextView, text: String?) {
        TextViewBindingAdapter.setText(view, text)
    }

    @JvmStatic
    fun bindContentDescription(view: TextView, description: String?) {
        view.contentDescription = description
    }

    /** Shows the drawable [resId]; no id leaves the image empty. */
    @JvmStatic
    fun bindImageRes(view: ImageView, resId: Int?) {
        if (resId == null || resId == 0) view.setImageDrawable(null) else view.setImageResource(resId)
    }

    /** The chat's views show once its chatbot is known (the screen's first load), hidden before. */
    @JvmStatic
    fun bindChatbot(view: View, chatbot: Chatbot?) = setVisible(view, chatbot != null)

    /** Cues [video] (from its start time) in the YouTube player of the clip's card; the player starts once. */
    @JvmStatic
    fun bindYouTubeVideo(view: CardView, video: YouTubeVideo?) {
        val player = view.findViewById<YouTubePlayerView>(R.id.ytPlayerView) ?: return
        if (video == null) return
        if (view.getTag(R.id.ytPlayerView) == null) {
            player.initialize(object : AbstractYouTubePlayerListener() {})
            view.setTag(R.id.ytPlayerView, true)
        }
        player.getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
            override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                youTubePlayer.cueVideo(video.videoId, video.startTime ?: 0f)
            }
        })
    }
}
