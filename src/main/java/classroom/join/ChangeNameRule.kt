package classroom.join

import com.belriria.student.model.user.User

/** A user without a name gives one before joining a class, so the teacher can tell who they are. */
fun User.isNeedToShowChangeNameScreen(): Boolean = fullName.isBlank()
