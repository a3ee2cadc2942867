package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import animation.AnimationRunner
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.architecture.base.showErrors
import datetime.DateTimeProvider

/**
 * Base of the app's activities: injected from the component before the activity is created, and showing
 * its view model's errors. The clock and the animation runner are what the action collectors use.
 */
abstract class BaseActivity<VM : BaseView> : AppCompatActivity() {

    abstract val viewModel: VM

    lateinit var dateTimeProvider: DateTimeProvider

    lateinit var animationRunner: AnimationRunner

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as BelririaApplication).component.inject(this)
        super.onCreate(savedInstanceState)
        showErrors({ this }, viewModel)
    }
}
