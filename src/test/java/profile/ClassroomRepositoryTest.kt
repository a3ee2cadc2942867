/*
 * Runs the classroom repository against a stub backend through a real ApiClient, checking what it
 * returns and throws. Each test gets its own backend, client and repository as instance fields,
 * and stop shuts the backend down after it. The tests join classes by code, page assignments by
 * type and post lesson results straight through the client. They then read back how the repository
 * maps the backend's data to statuses, scores and lessons. Errors are caught as BelririaApiError
 * and checked by their code.
 */
package profile

import backend.StubBackend
import classroom.ClassroomApi
import classroom.ClassroomClassResult
import classroom.ClassroomRepositoryImpl
import com.belriria.student.model.classroom.AssignmentsType
import com.belriria.student.model.user.User
import com.belriria.student.network.ApiClient
import com.belriria.student.network.error.BelririaApiError
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import status.AssignmentStatus

class ClassroomRepositoryTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts its own backend and no
     * joined class carries over between tests.
     */
    private val backend = StubBackend.start(0)
    private val client = ApiClient(backend.url(), { null })
    private val repository = ClassroomRepositoryImpl(ClassroomApi(client))
    /**
     * Id 7 matches the "7" user id string passed to every repository call and the users/7 paths
     * posted to below.
     */
    private val user = User(id = 7, fullName = "Kim Student")

    @After
    fun stop() = backend.stop()

    /**
     * Returns the BelririaApiError the block throws. If the block completes, the AssertionError is
     * not a BelririaApiError, so it escapes and fails the test. Any other exception type also
     * passes through unchanged.
     */
    private fun failure(block: suspend () -> Unit): BelririaApiError = runBlocking {
        try {
            block()
            throw AssertionError("no error")
        } catch (error: BelririaApiError) {
            error
        }
    }

    @Test
    fun aClassIsFoundByItsCodeAndAWrongCodeIsRefused() = runBlocking {
        // The cast throws ClassCastException on any other result, so it also serves as the check
        // that the code was found.
        val found = repository.getClassroomClass("AB12CD") as ClassroomClassResult.FoundClassroomClass
        assertEquals("Anna Kovacs", found.classroom.teacher.name)
        // An unknown code comes back as a plain result holding that code, not as an exception,
        // while joining with the same code throws with 404.
        assertEquals(ClassroomClassResult.ClassroomClassNotFound("ZZ99ZZ"), repository.getClassroomClass("ZZ99ZZ"))
        assertEquals(404, failure { repository.join(user, "ZZ99ZZ", user.fullName, null).first() }.code)
        // Before any join, the user's class list is empty.
        assertEquals(emptyList<Any>(), repository.fetchClassroomClasses("7").first())
    }

    @Test
    fun aMemberPagesThroughTheAssignmentsOfOneTypeAndLeaves() = runBlocking {
        // Reading assignments of a class the user has not joined is refused with 403.
        assertEquals(403, failure { repository.getAssignments(0, "7", "class-1", "homework").first() }.code)
        val joined = repository.join(user, "AB12CD", user.fullName, null).first()
        assertEquals(listOf("class-1"), repository.fetchClassroomClasses("7").first().map { it.id })
        // After joining, the single class reports 7 pending assignments.
        assertEquals(7, repository.fetchClassroomClasses("7").first().single().pendingAssignments)

        // Pages are zero-based and hold five items. Of the seven homework items, page 0 gives as-1
        // to as-5 and page 1 the remaining as-6 and as-7.
        val first = repository.getAssignments(0, "7", joined.id, AssignmentsType.HOMEWORK.typeName).first()
        val second = repository.getAssignments(1, "7", joined.id, AssignmentsType.HOMEWORK.typeName).first()
        assertEquals(7, first.totalCount)
        assertEquals(listOf("as-1", "as-2", "as-3", "as-4", "as-5"), first.items.map { it.id })
        assertEquals(listOf("as-6", "as-7"), second.items.map { it.id })
        // The type name filters the list: the exam query returns only ex-1 and none of the
        // homework ids.
        val exams = repository.getAssignments(0, "7", joined.id, AssignmentsType.EXAM.typeName).first()
        assertEquals(listOf("ex-1"), exams.items.map { it.id })
        assertTrue(exams.items.all { it.type == AssignmentsType.EXAM })

        // as-1 is pending, lists lessons 1, 2 and 3, and has null results because nothing has been
        // posted for it.
        val pending = first.items.first()
        assertEquals(AssignmentStatus.PENDING, pending.state.status)
        assertEquals(listOf(1L, 2L, 3L), pending.lessons.map { it.lessonId })
        assertNull(pending.results)
        // The fourth homework item is reported as MISSED even though no result was posted in this
        // test.
        assertEquals(AssignmentStatus.MISSED, first.items[3].state.status)

        // first() waits until the leave completes. After that the class list is empty, and leaving
        // the same class again fails with 404.
        repository.leave("7", joined.id).first()
        assertEquals(emptyList<Any>(), repository.fetchClassroomClasses("7").first())
        assertEquals(404, failure { repository.leave("7", joined.id).first() }.code)
    }

    @Test
    fun lessonResultsCompleteAnAssignmentWithTheirScore() = runBlocking {
        repository.join(user, "AB12CD", user.fullName, null).first()
        // Results are posted through the client, not the repository, to one assignment's endpoint.
        // Each post carries a lesson id and a score between 0 and 1.
        client.post<Any>("classroom/users/7/assignments/as-2/results", mapOf("lessonId" to 4, "score" to 0.8))
        client.post<Any>("classroom/users/7/assignments/as-1/results", mapOf("lessonId" to 2, "score" to 1.0))

        val items = repository.getAssignments(0, "7", "class-1", "homework").first().items
        // as-2 turns SOLVED with one result whose 0.8 score is read back as a Float. as-1 stays
        // PENDING after a result for lesson 2 alone, one of its lessons 1, 2 and 3.
        assertEquals(AssignmentStatus.SOLVED, items[1].state.status)
        assertEquals(0.8f, items[1].results!!.single().score)
        assertEquals(AssignmentStatus.PENDING, items[0].state.status)
        assertEquals(2L, items[0].results!!.single().lesson.id)
    }
}
