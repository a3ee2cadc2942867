package injection

import classroom.ClassroomApi
import classroom.ClassroomRepository
import classroom.ClassroomRepositoryImpl
import streak.StreakApi
import streak.StreakPrefs

/** The profile area's services: classrooms, the streak and the streak kept for the widget. */
class ProfileGraph(private val component: ApplicationComponent) {

    val classroomRepository: ClassroomRepository by lazy { ClassroomRepositoryImpl(ClassroomApi(component.user.apiClient)) }

    val streakApi: StreakApi by lazy { StreakApi(component.user.apiClient) }

    val streakPrefs: StreakPrefs get() = component.user.streakPrefs
}
