/*
 * Stand-in backend routes of the lesson player's results: the evaluation of a finished lesson from what the
 * player sends (the share of right answers, the chat goals reached), kept per session so that a session is
 * evaluated once. Stars: 3 from 90 %, 2 from 60 %, 1 above 0 (chat lessons: the chat's own share of its 3
 * stars, or without one a star a goal, at most 3); a placement test recommends a level instead, a PA exam
 * gets no stars. The share is kept as the user's progress in the session's lesson; the evaluation carries the user
 * (with how far through their level they are, and whether this result completed it), and a free user's the sales offer.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LessonRoutes {

    private final Map<String, JsonObject> results = new ConcurrentHashMap<>();
    private final StubBackend backend;

    private LessonRoutes(StubBackend backend) {
        this.backend = backend;
    }

    public static void register(StubBackend backend) {
        LessonRoutes routes = new LessonRoutes(backend);
        backend.route("POST", "/lessons/results", routes::evaluate);
    }

    private Object evaluate(StubBackend.Request request) {
        String type = request.param("lessonType");
        if (type == null) throw new StubBackend.ApiException(400, "lessonType is required");
        String sessionId = request.param("sessionId");
        if (sessionId != null && results.containsKey(sessionId)) return results.get(sessionId);

        JsonObject summary = new JsonObject();
        if (type.equals("CHAT_BOT") || type.equals("AI_CHAT_BOT")) {
            JsonElement goals = request.body.get("previousReachedGoals");
            int reached = goals != null && goals.isJsonArray() ? ((JsonArray) goals).size() : 0;
            String progression = request.param("progression");
            int stars = progression == null ? Math.min(3, reached)
                    : (int) Math.round(Math.max(0, Math.min(100, Integer.parseInt(progression))) * 3 / 100.0);
            summary.addProperty("correctAnswers", reached);
            summary.addProperty("totalAnswers", 3);
            summary.addProperty("solutionPercentage", stars * 100 / 3);
            summary.addProperty("actualReachedStars", stars);
            summary.addProperty("showLessonFeedback", stars >= 2);
        } else {
            String progression = request.param("progression");
            int percent = progression == null ? 0 : Math.max(0, Math.min(100, Integer.parseInt(progression)));
            summary.addProperty("correctAnswers", percent);
            summary.addProperty("totalAnswers", 100);
            summary.addProperty("solutionPercentage", percent);
            if (type.equals("PLACEMENT_TEST")) {
                // The level that the test's right answers reach (LearnRoutes put the test together), told by its name too.
                JsonObject level = LearnRoutes.of(backend).recommendedLevel(sessionId, percent);
                summary.addProperty("recommendedLevel", level.get("level").getAsInt());
                summary.add("recommendedLevelTitle", level.get("name"));
            } else if (!type.startsWith("PA_EXAM")) {
                int stars = percent >= 90 ? 3 : percent >= 60 ? 2 : percent > 0 ? 1 : 0;
                summary.addProperty("actualReachedStars", stars);
                summary.addProperty("showLessonFeedback", stars >= 2);
            }
        }
        // The session's lesson keeps its result as the user's progress; a free user is offered Pro after it.
        JsonObject account = UserRoutes.of(backend).account(request);
        float before = LearnRoutes.of(backend).levelUpRatio(request.token, account.get("currentLevel").getAsInt());
        LearnRoutes.of(backend).saveSessionProgress(request, sessionId, summary.get("solutionPercentage").getAsInt());
        JsonObject user = UserRoutes.of(backend).answer(request.token, account).getAsJsonObject("user");
        user.addProperty("isLevelUp", before < 1 && user.get("levelUpRatio").getAsFloat() >= 1);
        summary.add("user", user);
        if (!account.has("isPro") || !account.get("isPro").getAsBoolean()) summary.add("salesInfo", BillingRoutes.of(backend).sales(request));
        if (sessionId != null) results.put(sessionId, summary);
        return summary;
    }
}
