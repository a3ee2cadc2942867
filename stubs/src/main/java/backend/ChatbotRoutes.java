/*
 * Stand-in backend routes of the chatbot lesson: a conversation follows the lesson's script from
 * sample-course.json ("chatbots"). Each typed answer is checked against the current step's accepted
 * answers; a right answer reaches the step's goal and moves the script on, a wrong one repeats the
 * question. Hints, translations and the stars at the end are computed from the script and the
 * conversation's own record.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatbotRoutes {

    /** One conversation: its script, the step it is at, the goals reached, mistakes and hints. */
    private static final class Conversation {
        final long id;
        final JsonObject script;
        int step;
        int wrongAnswers;
        int hints;
        final Set<Integer> reachedGoals = new LinkedHashSet<>();

        Conversation(long id, JsonObject script) {
            this.id = id;
            this.script = script;
        }

        JsonArray steps() {
            return script.getAsJsonArray("steps");
        }

        boolean finished() {
            return step >= steps().size();
        }
    }

    private final StubBackend backend;
    private final Map<Long, Conversation> conversations = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);

    private ChatbotRoutes(StubBackend backend) {
        this.backend = backend;
    }

    public static void register(StubBackend backend) {
        ChatbotRoutes routes = new ChatbotRoutes(backend);
        backend.route("POST", "/chatbot/lessons/{lessonId}/conversations", routes::start);
        backend.route("GET", "/chatbot/lessons/{lessonId}", routes::chatbot);
        backend.route("POST", "/chatbot/conversations/{id}/answers", routes::answer);
        backend.route("POST", "/chatbot/conversations/{id}/hints", routes::hint);
        backend.route("POST", "/chatbot/translations", routes::translate);
    }

    private JsonArray scripts() {
        JsonArray scripts = backend.sample.getAsJsonArray("chatbots");
        return scripts == null ? new JsonArray() : scripts;
    }

    private Object start(StubBackend.Request request) {
        long lessonId = Long.parseLong(request.param("lessonId"));
        for (JsonElement element : scripts()) {
            JsonObject script = element.getAsJsonObject();
            if (script.get("lessonId").getAsLong() != lessonId) continue;
            Conversation conversation = new Conversation(ids.getAndIncrement(), script);
            conversations.put(conversation.id, conversation);
            JsonObject answer = state(conversation);
            JsonArray messages = new JsonArray();
            messages.add(line(step(conversation), "bot", "translation"));
            answer.add("messages", messages);
            return answer;
        }
        throw new StubBackend.ApiException(404, "No chatbot for lesson " + lessonId);
    }

    /** A lesson's chatbot with its goals, none reached, without starting a conversation. */
    private Object chatbot(StubBackend.Request request) {
        long lessonId = Long.parseLong(request.param("lessonId"));
        for (JsonElement element : scripts()) {
            JsonObject script = element.getAsJsonObject();
            if (script.get("lessonId").getAsLong() == lessonId) return state(new Conversation(0, script)).get("chatbot");
        }
        throw new StubBackend.ApiException(404, "No chatbot for lesson " + lessonId);
    }

    private Object answer(StubBackend.Request request) {
        Conversation conversation = conversation(request);
        String text = request.param("text");
        if (text == null || text.isBlank()) throw new StubBackend.ApiException(400, "Empty answer");
        if (conversation.finished()) throw new StubBackend.ApiException(409, "The conversation is over");
        JsonObject step = step(conversation);
        boolean correct = accepted(step, text);
        JsonArray messages = new JsonArray();
        JsonArray reached = new JsonArray();
        if (correct) {
            if (step.has("goal") && conversation.reachedGoals.add(step.get("goal").getAsInt())) {
                reached.add(step.get("goal").getAsInt());
            }
            if (step.has("reply")) messages.add(line(step, "reply", "replyTranslation"));
            conversation.step++;
            if (!conversation.finished()) messages.add(line(step(conversation), "bot", "translation"));
        } else {
            conversation.wrongAnswers++;
            messages.add(line(step, "retry", "retryTranslation"));
        }
        JsonObject answer = state(conversation);
        answer.addProperty("correct", correct);
        answer.add("reachedGoalIds", reached);
        answer.add("messages", messages);
        return answer;
    }

    private Object hint(StubBackend.Request request) {
        Conversation conversation = conversation(request);
        if (conversation.finished()) throw new StubBackend.ApiException(409, "The conversation is over");
        conversation.hints++;
        JsonObject answer = new JsonObject();
        answer.addProperty("text", step(conversation).get("hint").getAsString());
        return answer;
    }

    /** Translates a line of any script (bot lines, replies, goals) into the script's translation language. */
    private Object translate(StubBackend.Request request) {
        String text = request.param("text");
        String to = request.param("to");
        if (text == null) throw new StubBackend.ApiException(400, "Nothing to translate");
        for (JsonElement element : scripts()) {
            JsonObject script = element.getAsJsonObject();
            if (to != null && !to.equals(script.get("translationLanguage").getAsString())) continue;
            String found = findTranslation(script.getAsJsonArray("steps"), text);
            if (found == null) found = findTranslation(script.getAsJsonArray("goals"), text);
            if (found != null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("text", found);
                return answer;
            }
        }
        throw new StubBackend.ApiException(404, "No translation for \"" + text + "\"");
    }

    private static String findTranslation(JsonArray lines, String text) {
        String[][] pairs = {{"bot", "translation"}, {"reply", "replyTranslation"}, {"retry", "retryTranslation"},
                {"hint", "hintTranslation"}, {"text", "translation"}};
        for (JsonElement element : lines) {
            JsonObject line = element.getAsJsonObject();
            for (String[] pair : pairs) {
                if (line.has(pair[0]) && line.has(pair[1]) && line.get(pair[0]).getAsString().equals(text.trim())) {
                    return line.get(pair[1]).getAsString();
                }
            }
        }
        return null;
    }

    private Conversation conversation(StubBackend.Request request) {
        Conversation conversation = conversations.get(Long.parseLong(request.param("id")));
        if (conversation == null) throw new StubBackend.ApiException(404, "No such conversation");
        return conversation;
    }

    private static JsonObject step(Conversation conversation) {
        return conversation.steps().get(conversation.step).getAsJsonObject();
    }

    private static JsonObject line(JsonObject step, String text, String translation) {
        JsonObject line = new JsonObject();
        line.addProperty("text", step.get(text).getAsString());
        if (step.has(translation)) line.addProperty("translation", step.get(translation).getAsString());
        return line;
    }

    /** An answer is right when, without case and punctuation, it holds one of the step's accepted answers. */
    static boolean accepted(JsonObject step, String text) {
        String answer = " " + normalize(text) + " ";
        for (JsonElement accepted : step.getAsJsonArray("answers")) {
            if (answer.contains(" " + normalize(accepted.getAsString()) + " ")) return true;
        }
        return false;
    }

    static String normalize(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** The conversation's state: the chatbot, its goals, whether it is over and, once over, the stars. */
    private static JsonObject state(Conversation conversation) {
        JsonObject script = conversation.script;
        JsonObject chatbot = new JsonObject();
        for (String key : new String[]{"lessonId", "type", "title", "botName", "avatarUrl", "vocabularyLessonId",
                "language", "translationLanguage"}) {
            if (script.has(key)) chatbot.add(key, script.get(key));
        }
        JsonArray goals = new JsonArray();
        for (JsonElement element : script.getAsJsonArray("goals")) {
            JsonObject goal = element.getAsJsonObject().deepCopy();
            goal.addProperty("reached", conversation.reachedGoals.contains(goal.get("id").getAsInt()));
            goals.add(goal);
        }
        chatbot.add("goals", goals);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", conversation.id);
        answer.add("chatbot", chatbot);
        answer.addProperty("finished", conversation.finished());
        answer.addProperty("wrongAnswers", conversation.wrongAnswers);
        answer.addProperty("hints", conversation.hints);
        if (conversation.finished()) {
            answer.addProperty("stars", Math.max(1, 3 - conversation.wrongAnswers - conversation.hints));
        }
        return answer;
    }
}
