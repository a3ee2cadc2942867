/*
 * Stand-in for the backend's exercise service, which can't be had: a lesson's exercises (from
 * sample-course.json, "exercises"), each shown in a new session, and the evaluation of the answer sent
 * for a session against the exercise's solution. A solution maps each element of the exercise (a
 * question, a gap, a pair; -1 for the only one) to the right answer id, text, or the area of a picture
 * ({left, top, right, bottom}, from 0 to 1) that a touch must hit; "solutionText" gives texts to show. Each expression
 * has a question too (its meaning, among two others), for the practice of an expression list; a lesson put together
 * on request holds the exercises its id names in StubBackend.assembledLessons; a right answer to an expression's question
 * makes the expression learnt for the user (LearnRoutes).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ExerciseRoutes {

    private final JsonArray exercises;
    private final JsonArray expressionExercises;
    private final Map<Long, List<Long>> assembledLessons;
    private final StubBackend backend;
    /** sessionId -> the id of the exercise shown in it. */
    private final Map<String, Long> sessions = new HashMap<>();

    private ExerciseRoutes(StubBackend backend) {
        exercises = backend.sample.has("exercises") ? backend.sample.getAsJsonArray("exercises") : new JsonArray();
        assembledLessons = backend.assembledLessons;
        this.backend = backend;
        expressionExercises = questionsOn(backend.sample.getAsJsonArray("expressions"));
    }

    /** A question on each expression: its meaning, to pick among the next expressions' meanings. */
    private static JsonArray questionsOn(JsonArray expressions) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < expressions.size(); i++) {
            // The right meaning at the place i % 3, the next expressions' meanings at the other two.
            JsonObject expression = expressions.get(i).getAsJsonObject();
            JsonArray answers = new JsonArray();
            for (int place = 0; place < 3; place++) {
                JsonObject answer = new JsonObject();
                int meaning = (i + (place - i % 3 + 3) % 3) % expressions.size();
                answer.addProperty("text", expressions.get(meaning).getAsJsonObject().get("translation").getAsString());
                answer.addProperty("id", place + 1);
                answers.add(answer);
            }
            JsonObject content = new JsonObject();
            content.addProperty("question", "What does \"" + expression.get("expression").getAsString() + "\" mean?");
            content.add("potentialAnswers", answers);
            JsonObject exercise = new JsonObject();
            exercise.addProperty("id", expressionExerciseId(expression.get("id").getAsLong()));
            exercise.addProperty("type", "PICK_ONE_ANSWER");
            exercise.add("content", content);
            exercise.add("solution", single(new JsonPrimitive(i % 3 + 1)));
            exercise.add("solutionText", single(expression.get("translation")));
            out.add(exercise);
        }
        return out;
    }

    /** The id of the question on an expression. */
    static long expressionExerciseId(long expressionId) {
        return 100_000 + expressionId;
    }

    private static JsonObject single(JsonElement value) {
        JsonObject out = new JsonObject();
        out.add("-1", value);
        return out;
    }

    public static void register(StubBackend backend) {
        ExerciseRoutes routes = new ExerciseRoutes(backend);
        backend.route("GET", "/lessons/{lessonId}/exercises", routes::list);
        backend.route("GET", "/lessons/{lessonId}/exercises/{exerciseId}", routes::show);
        backend.route("POST", "/lessons/{lessonId}/exercises/{exerciseId}/evaluation", routes::evaluate);
    }

    private Object list(StubBackend.Request r) {
        long lessonId = number(r.param("lessonId"));
        JsonArray answer = new JsonArray();
        for (JsonElement element : exercises) {
            JsonObject exercise = element.getAsJsonObject();
            if (exercise.get("lessonId").getAsLong() != lessonId) continue;
            JsonObject item = new JsonObject();
            item.add("id", exercise.get("id"));
            item.add("type", exercise.get("type"));
            answer.add(item);
        }
        return answer;
    }

    private synchronized Object show(StubBackend.Request r) {
        JsonObject exercise = find(r);
        JsonObject answer = exercise.getAsJsonObject("content").deepCopy();
        answer.add("id", exercise.get("id"));
        answer.add("type", exercise.get("type"));
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, exercise.get("id").getAsLong());
        answer.addProperty("sessionId", sessionId);
        return answer;
    }

    private synchronized Object evaluate(StubBackend.Request r) {
        JsonObject exercise = find(r);
        long exerciseId = exercise.get("id").getAsLong();
        Long shownIn = sessions.get(r.param("sessionId"));
        if (shownIn == null || shownIn != exerciseId) {
            throw new StubBackend.ApiException(409, "Unknown session for exercise " + exerciseId);
        }
        Map<String, JsonElement> answers = answersByElement(r.body.get("answers"));
        JsonObject solution = exercise.getAsJsonObject("solution");
        JsonObject texts = exercise.has("solutionText") ? exercise.getAsJsonObject("solutionText") : new JsonObject();
        JsonArray items = new JsonArray();
        boolean allCorrect = true;
        for (Map.Entry<String, JsonElement> entry : solution.entrySet()) {
            JsonElement expected = entry.getValue();
            boolean correct = matches(expected, answers.get(entry.getKey()));
            allCorrect &= correct;
            JsonObject item = new JsonObject();
            item.addProperty("id", number(entry.getKey()));
            item.addProperty("correct", correct);
            if (expected.isJsonPrimitive() && expected.getAsJsonPrimitive().isNumber()) item.add("answerId", expected);
            if (texts.has(entry.getKey())) item.add("text", texts.get(entry.getKey()));
            else if (expected.isJsonPrimitive() && expected.getAsJsonPrimitive().isString()) item.add("text", expected);
            items.add(item);
        }
        // An expression's question (no lesson of the course holds it), answered right: the expression is learnt.
        if (allCorrect && !exercise.has("lessonId")) LearnRoutes.of(backend).learnt(r, exerciseId - expressionExerciseId(0));
        JsonObject answer = new JsonObject();
        answer.addProperty("exerciseId", exerciseId);
        answer.addProperty("isCorrect", allCorrect);
        answer.add("items", items);
        return answer;
    }

    /** The answers by element id: a list of {elementId, answerId}, or a map from element id to the answer. */
    private static Map<String, JsonElement> answersByElement(JsonElement answers) {
        Map<String, JsonElement> byElement = new LinkedHashMap<>();
        if (answers == null || answers.isJsonNull()) return byElement;
        if (answers.isJsonArray()) {
            for (JsonElement element : answers.getAsJsonArray()) {
                JsonObject answer = element.getAsJsonObject();
                byElement.put(String.valueOf(answer.get("elementId").getAsLong()), answer.get("answerId"));
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : answers.getAsJsonObject().entrySet()) {
                byElement.put(String.valueOf(number(entry.getKey())), entry.getValue());
            }
        }
        return byElement;
    }

    /** Whether [given] is the [expected] answer id, text (case and outer spaces aside) or a touch in its area. */
    private static boolean matches(JsonElement expected, JsonElement given) {
        if (given == null || given.isJsonNull()) return false;
        if (expected.isJsonObject()) {
            if (!given.isJsonObject() || !given.getAsJsonObject().has("x")) return false;
            JsonObject area = expected.getAsJsonObject();
            double x = given.getAsJsonObject().get("x").getAsDouble();
            double y = given.getAsJsonObject().get("y").getAsDouble();
            return x >= area.get("left").getAsDouble() && x <= area.get("right").getAsDouble()
                    && y >= area.get("top").getAsDouble() && y <= area.get("bottom").getAsDouble();
        }
        if (expected.getAsJsonPrimitive().isNumber()) {
            JsonElement id = given.isJsonObject() ? given.getAsJsonObject().get("id") : given;
            return id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()
                    && id.getAsLong() == expected.getAsLong();
        }
        JsonElement text = given.isJsonObject() ? given.getAsJsonObject().get("text") : given;
        return text != null && text.isJsonPrimitive()
                && text.getAsString().trim().equalsIgnoreCase(expected.getAsString().trim());
    }

    private JsonObject find(StubBackend.Request r) {
        long lessonId = number(r.param("lessonId"));
        long exerciseId = number(r.param("exerciseId"));
        List<Long> assembled = assembledLessons.get(lessonId);
        for (JsonArray list : List.of(exercises, expressionExercises)) {
            for (JsonElement element : list) {
                JsonObject exercise = element.getAsJsonObject();
                if (exercise.get("id").getAsLong() == exerciseId && (assembled != null ? assembled.contains(exerciseId)
                        : exercise.has("lessonId") && exercise.get("lessonId").getAsLong() == lessonId)) {
                    return exercise;
                }
            }
        }
        throw new StubBackend.ApiException(404, "No exercise " + exerciseId + " in lesson " + lessonId);
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException | NullPointerException e) {
            throw new StubBackend.ApiException(400, "Not a number: " + value);
        }
    }
}
