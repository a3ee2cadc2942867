/*
 * Shows one text picked from the InfoType argument: a missing feature gets that feature's notice,
 * and every other info type gets the general text.
 */
package com.belriria.student.feature.billing.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belriria.student.R
import features.MissingFeatureType

/** An information page (argument "infoType"); the profile opens it for the features not there yet. */
class InfoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_info, container, false)
        @Suppress("DEPRECATION")
        val type = requireArguments().getSerializable("infoType") as InfoType
        root.requireViewById<TextView>(R.id.info_text).setText(
            when ((type as? InfoType.MissingFeature)?.type) {
                MissingFeatureType.LEADERBOARD -> R.string.info_missing_leaderboard
                MissingFeatureType.CERTIFICATES -> R.string.info_missing_certificates
                null -> R.string.info_more
            },
        )
        return root
    }
}
