package com.belriria.student.architecture

import android.app.Application
import injection.ApplicationComponent
import modules.AppModule
import modules.DataModule
import modules.NetworkModule
import modules.StorageModule

/** The Application: builds the object graph once and keeps it for the process. */
class BelririaApplication : Application() {

    val component: ApplicationComponent by lazy {
        ApplicationComponent(AppModule(), DataModule(), NetworkModule(), StorageModule(), this)
    }
}
