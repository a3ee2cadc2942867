package com.belriria.student.architecture

import android.app.Application
import app.lambdas.DispatchFunction
import injection.ApplicationComponent

/** The Application: builds the object graph once and keeps it for the process. */
class BelririaApplication : Application() {

    val component: ApplicationComponent by lazy { DispatchFunction(this, 4).invoke() as ApplicationComponent }
}
