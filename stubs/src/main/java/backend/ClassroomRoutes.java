/*
 * Stand-in for the backend's classroom service, which can't be had: classes found by their join code,
 * membership (join, list, leave), and each class's assignments, paged and filtered by type, with the
 * member's lesson results and the status computed from them and the due date. Classes and assignments
 * come from sample-course.json ("classrooms"); membership and results are kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ClassroomRoutes {

    private static final int DEFAULT_PAGE_SIZE = 5;

    private final JsonArray classes;
    /** userId -> ids of the classes joined, in joining order. */
    private final Map<String, Set<String>> memberships = new HashMap<>();
    /** userId -> assignmentId -> lessonId -> the member's result. */
    private final Map<String, Map<String, Map<Long, Result>>> results = new HashMap<>();

    private record Result(float score, long time) {
    }

    private ClassroomRoutes(StubBackend backend) {
        classes = backend.sample.has("classrooms") ? backend.sample.getAsJsonArray("classrooms") : new JsonArray();
    }

    public static void register(StubBackend backend) {
        ClassroomRoutes routes = new ClassroomRoutes(backend);
        backend.route("GET", "/classroom/classes/{code}", r -> routes.classJson(routes.byCode(r.param("code")), null));
        backend.route("POST", "/classroom/classes/{code}/join", routes::join);
        backend.route("GET", "/classroom/users/{userId}/classes", routes::classesOf);
        backend.route("DELETE", "/classroom/users/{userId}/classes/{classId}", routes::leave);
        backend.route("GET", "/classroom/users/{userId}/classes/{classId}/assignments", routes::assignments);
        backend.route("POST", "/classroom/users/{userId}/assignments/{assignmentId}/results", routes::saveResult);
    }

    private synchronized Object join(StubBackend.Request r) {
        JsonObject classroom = byCode(r.param("code"));
        String userId = required(r, "userId");
        memberships.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(classroom.get("id").getAsString());
        return classJson(classroom, userId);
    }

    private synchronized Object classesOf(StubBackend.Request r) {
        String userId = r.param("userId");
        JsonArray answer = new JsonArray();
        for (String classId : memberships.getOrDefault(userId, Set.of())) answer.add(classJson(byId(classId), userId));
        return answer;
    }

    private synchronized Object leave(StubBackend.Request r) {
        Set<String> joined = memberships.get(r.param("userId"));
        if (joined == null || !joined.remove(r.param("classId"))) {
            throw new StubBackend.ApiException(404, "Not a member of class " + r.param("classId"));
        }
        return null;
    }

    private synchronized Object assignments(StubBackend.Request r) {
        String userId = r.param("userId");
        JsonObject classroom = member(userId, r.param("classId"));
        String type = r.param("type");
        int page = r.param("page") == null ? 0 : Integer.parseInt(r.param("page"));
        int pageSize = r.param("pageSize") == null ? DEFAULT_PAGE_SIZE : Integer.parseInt(r.param("pageSize"));
        if (page < 0 || pageSize <= 0) throw new StubBackend.ApiException(400, "Bad page " + page + "/" + pageSize);
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : classroom.getAsJsonArray("assignments")) {
            JsonObject assignment = e.getAsJsonObject();
            if (type == null || type.equals(assignment.get("type").getAsString())) matching.add(assignment);
        }
        JsonArray items = new JsonArray();
        for (int i = page * pageSize; i < Math.min(matching.size(), (page + 1) * pageSize); i++) {
            items.add(assignmentJson(userId, matching.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        answer.addProperty("pageSize", pageSize);
        answer.addProperty("totalCount", matching.size());
        answer.add("items", items);
        return answer;
    }

    private synchronized Object saveResult(StubBackend.Request r) {
        String userId = r.param("userId");
        String assignmentId = r.param("assignmentId");
        long lessonId = Long.parseLong(required(r, "lessonId"));
        float score = Float.parseFloat(required(r, "score"));
        if (score < 0 || score > 1) throw new StubBackend.ApiException(400, "Score must be between 0 and 1");
        JsonObject assignment = null;
        for (String classId : memberships.getOrDefault(userId, Set.of())) {
            for (JsonElement e : byId(classId).getAsJsonArray("assignments")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(assignmentId)) assignment = e.getAsJsonObject();
            }
        }
        if (assignment == null) throw new StubBackend.ApiException(404, "No assignment " + assignmentId + " in the user's classes");
        boolean inAssignment = false;
        for (JsonElement lesson : assignment.getAsJsonArray("lessons")) inAssignment |= lesson.getAsLong() == lessonId;
        if (!inAssignment) throw new StubBackend.ApiException(400, "Lesson " + lessonId + " is not part of " + assignmentId);
        results.computeIfAbsent(userId, k -> new HashMap<>()).computeIfAbsent(assignmentId, k -> new LinkedHashMap<>())
                .put(lessonId, new Result(score, System.currentTimeMillis()));
        return assignmentJson(userId, assignment);
    }

    /** The assignment as the member sees it: status PENDING (due date), SOLVED, LATE_SUBMITTED (when) or MISSED. */
    private JsonObject assignmentJson(String userId, JsonObject assignment) {
        String id = assignment.get("id").getAsString();
        Map<Long, Result> done = results.getOrDefault(userId, Map.of()).getOrDefault(id, Map.of());
        JsonArray lessons = assignment.getAsJsonArray("lessons");
        JsonArray lessonResults = new JsonArray();
        long lastSubmission = 0;
        for (JsonElement lesson : lessons) {
            Result result = done.get(lesson.getAsLong());
            if (result == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("lessonId", lesson.getAsLong());
            item.addProperty("score", result.score());
            lessonResults.add(item);
            lastSubmission = Math.max(lastSubmission, result.time());
        }
        long due = LocalDate.parse(assignment.get("due").getAsString()).plusDays(1)
                .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        String status;
        Long date = null;
        if (lessonResults.size() == lessons.size()) {
            status = lastSubmission < due ? "SOLVED" : "LATE_SUBMITTED";
            if (lastSubmission >= due) date = lastSubmission;
        } else if (System.currentTimeMillis() < due) {
            status = "PENDING";
            date = due - 1;
        } else {
            status = "MISSED";
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("title", assignment.get("title").getAsString());
        answer.add("description", assignment.get("description"));
        answer.addProperty("mandatory", assignment.get("mandatory").getAsBoolean());
        answer.addProperty("type", assignment.get("type").getAsString());
        answer.addProperty("status", status);
        if (date != null) answer.addProperty("date", date);
        answer.add("lessons", lessons);
        answer.add("results", lessonResults);
        return answer;
    }

    private JsonObject classJson(JsonObject classroom, String userId) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "name", "code", "teacher", "languageCode"}) answer.add(key, classroom.get(key));
        if (userId != null) {
            int pending = 0;
            for (JsonElement e : classroom.getAsJsonArray("assignments")) {
                if ("PENDING".equals(assignmentJson(userId, e.getAsJsonObject()).get("status").getAsString())) pending++;
            }
            answer.addProperty("pendingAssignments", pending);
        }
        return answer;
    }

    private JsonObject member(String userId, String classId) {
        if (!memberships.getOrDefault(userId, Set.of()).contains(classId)) {
            throw new StubBackend.ApiException(403, "Not a member of class " + classId);
        }
        return byId(classId);
    }

    private JsonObject byCode(String code) {
        for (JsonElement e : classes) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        throw new StubBackend.ApiException(404, "No class with code " + code);
    }

    private JsonObject byId(String id) {
        for (JsonElement e : classes) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new StubBackend.ApiException(404, "No class " + id);
    }

    private static String required(StubBackend.Request r, String name) {
        String value = r.param(name);
        if (value == null || value.isBlank()) throw new StubBackend.ApiException(400, name + " is required");
        return value;
    }
}
