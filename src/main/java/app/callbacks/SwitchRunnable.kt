/*
 * Wraps a single object t and a kind into a Runnable so one of thirteen deferred actions can be
 * posted and run later. run casts t to the type the chosen branch expects and makes a single call
 * on it. Kinds 0 to 11 have their own branches, and any other value refreshes an assignments
 * fragment. No state is kept besides t and kind, so an instance performs the same action every
 * time it runs.
 */
package app.callbacks

import android.content.Context
import androidx.credentials.exceptions.ClearCredentialProviderConfigurationException
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import app.credentials.CredentialCallback
import app.playback.PlaybackTask
import app.streams.InputStreams
import app.timing.Scheduler
import com.appsflyer.internal.AFd1uSDK
import com.google.android.material.search.SearchView
import com.belriria.student.feature.classroom.assignments.AssignmentsFragment
import java.io.ByteArrayInputStream
import androidx.profileinstaller.ProfileInstaller
import kotlin.jvm.internal.Ref

// Runs one of several deferred actions on t; kind selects which one.
class SwitchRunnable(
    @JvmField val t: Any?,
    @JvmField val kind: Int,
) : Runnable {

    constructor(
        loadTask: AdsMediaSource?,
        r: AdsMediaSource.c_2?,
    ) : this(loadTask, 4)

    override fun run() {
        when (kind) {
            0 -> {
                WorkRunner.runScheduled(t as WorkRunner?)
                return
            }

            1 -> {
                Scheduler.Tick.fire(t as Scheduler.Tick?)
                return
            }

            2 -> {
                PlaybackTask.process(t as PlaybackTask?)
                return
            }

            3 -> {
                androidx.media3.exoplayer.source.o_2.v(t as androidx.media3.exoplayer.source.o_2?)
                return
            }

            4 -> {
                val loadTask = t as AdsMediaSource?
                loadTask!!.javaClass
                throw NullPointerException()
            }

            5 -> {
                // t must be a non-null Context here, or the cast throws before the profile is
                // written.
                ProfileInstaller.writeProfile(t as Context)
                return
            }

            6 -> {
                // A null t throws NullPointerException, but a null element is skipped without error.
                val scrubber = t as Ref.ObjectRef<*>?
                val frag: Function0<*>? =
                    scrubber!!.element as Function0<*>?
                frag?.invoke()
                return
            }

            // Reports through the callback that no credential provider dependency was found, using
            // a fixed configuration exception.
            7 -> {
                (t as CredentialCallback).onError(
                    ClearCredentialProviderConfigurationException(
                        "clearCredentialStateAsync no provider dependencies found - please ensure the desired provider dependencies are added"
                    )
                )
                return
            }

            8 -> {
                (t as com.google.firebase.installations.a_2).d()
                return
            }

            9 -> {
                // The stream is handed to the release helper as is, including when it is null.
                InputStreams.release(t as ByteArrayInputStream?)
                return
            }

            10 -> {
                AFd1uSDK.c(t as AFd1uSDK?)
                return
            }

            11 -> {
                (t as SearchView).k()
                return
            }

            else -> {
                // Kind 12 and any other unmatched value end up here.
                AssignmentsFragment.refresh(t as AssignmentsFragment?)
                return
            }
        }
    }
}
