package practice

import base.BaseViewModel
import crash.CrashReporter
import user.repository.UserRepository

/** The Practice tab's host: its pages have their own view models; the host shows errors. */
class PracticeViewModel(crashlytics: CrashReporter, userRepository: UserRepository) : BaseViewModel(crashlytics, userRepository)
