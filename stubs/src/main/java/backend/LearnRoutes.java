/*
 * Stand-in for the backend's course routes (the real backend can't be had): the sample course of
 * sample-course.json ("course": levels, sections, lessons), each user's lesson progress, daily learning
 * time and expressions (a finished lesson's are being learnt, ACTIVE; a right answer in a practice learns one, PASSIVE),
 * kept in memory per bearer token. Every answer is computed from the course and what was stored. It also
 * puts lessons together on request: the course's placement test, an expression list's practice, and the lesson of an
 * exercise type's exercises in the lessons open to the user ("exerciseTypeLessons": id -> type), kept in
 * StubBackend.assembledLessons.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class LearnRoutes {
    static final int PAGE_SIZE = 20;
    static final int EXPRESSION_PAGE_SIZE = 10;

    private final JsonObject course;
    /** token -> lesson id -> best progress (percent). */
    private final Map<String, Map<Long, Integer>> progress = new HashMap<>();
    /** token + day -> seconds of learning time spent. */
    private final Map<String, Long> spent = new HashMap<>();

    private final JsonObject sample;
    /** token -> ids of the user's favourite expressions. */
    private final Map<String, Set<Long>> favourites = new HashMap<>();
    /** token -> expression id -> ACTIVE (being learnt) or PASSIVE (learnt). */
    private final Map<String, Map<Long, String>> statuses = new HashMap<>();
    /** A played lesson's session -> the lesson's id. */
    private final Map<String, Long> sessions = new HashMap<>();
    private static final Map<StubBackend, LearnRoutes> ROUTES = new java.util.WeakHashMap<>();
    private final StubBackend backend;
    private final Map<Long, List<Long>> assembledLessons;
    private final AtomicLong nextAssembledId = new AtomicLong(10_000);
    /** Each placement test's levels, easiest first (a question each), by its session. */
    private final Map<String, List<JsonObject>> placementTests = new ConcurrentHashMap<>();

    private LearnRoutes(StubBackend backend) {
        this.backend = backend;
        this.sample = backend.sample;
        this.course = sample.getAsJsonObject("course");
        this.assembledLessons = backend.assembledLessons;
    }

    public static void register(StubBackend backend) {
        LearnRoutes routes = new LearnRoutes(backend);
        synchronized (ROUTES) {
            ROUTES.put(backend, routes);
        }
        backend.route("GET", "/content/levels", r -> routes.levels(r));
        backend.route("GET", "/content/levels/{level}", r -> routes.levelContent(r));
        backend.route("GET", "/content/levels/{level}/info", r -> routes.info(r, routes.level(r)));
        backend.route("GET", "/content/levels/{level}/practice", r -> routes.practice(r));
        backend.route("GET", "/content/practice/search", r -> routes.search(r));
        backend.route("GET", "/content/tests", r -> routes.tests());
        backend.route("GET", "/content/tests/{level}", r -> routes.testsOf(routes.level(r)));
        backend.route("GET", "/lessons", r -> routes.assemble(r));
        backend.route("GET", "/lessons/{id}", r -> routes.lesson(r));
        backend.route("GET", "/lessons/{id}/progress", r -> routes.progressOf(r, id(r)));
        backend.route("GET", "/progress", r -> routes.courseProgress(r));
        backend.route("POST", "/lessons/{id}/progress", r -> routes.saveProgress(r));
        backend.route("GET", "/learning-time", r -> routes.learningTime(r, 0));
        backend.route("POST", "/learning-time", r -> routes.learningTime(r, Long.parseLong(r.param("spentSeconds"))));
        backend.route("GET", "/expressions", r -> routes.expressions(r));
        backend.route("GET", "/expressions/statistics", r -> routes.statistics(r));
        backend.route("PUT", "/expressions/{id}/favourite", r -> routes.favourite(r));
        backend.route("GET", "/lessons/{id}/expressions", r -> routes.lessonExpressions(r));
    }

    /** The course routes of [backend]; the lesson results record the progress of a session's lesson. */
    public static LearnRoutes of(StubBackend backend) {
        synchronized (ROUTES) {
            return ROUTES.get(backend);
        }
    }

    /**
     * The evaluated session's lesson keeps [percent] as the user's progress in it (the best stays); its expressions are
     * being learnt, unless learnt already.
     */
    void saveSessionProgress(StubBackend.Request r, String sessionId, int percent) {
        Long id = sessionId == null ? null : sessions.get(sessionId);
        if (id == null) return;
        progressOf(r).merge(id, percent, Math::max);
        JsonObject lesson = findLesson(id);
        if (lesson.has("expressionIds")) lesson.getAsJsonArray("expressionIds").forEach(e -> statusesOf(r).putIfAbsent(e.getAsLong(), "ACTIVE"));
    }

    /** The share (0..1) of the lessons of the course's level [number] that the user of [token] has completed. */
    float levelUpRatio(String token, int number) {
        StubBackend.Request r = new StubBackend.Request();
        r.token = token;
        for (JsonObject level : levelObjects()) {
            if (level.get("level").getAsInt() != number) continue;
            JsonObject info = info(r, level);
            return info.get("completedLessons").getAsFloat() / info.get("totalLessons").getAsInt();
        }
        return 0;
    }

    /** A right answer on the expression in a practice: the user has learnt it. */
    void learnt(StubBackend.Request r, long expressionId) {
        statusesOf(r).put(expressionId, "PASSIVE");
    }

    // ---- course ----

    private List<JsonObject> levelObjects() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : course.getAsJsonArray("levels")) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject level(StubBackend.Request r) {
        int number = Integer.parseInt(r.param("level"));
        for (JsonObject level : levelObjects()) {
            if (level.get("level").getAsInt() == number) return level;
        }
        throw new StubBackend.ApiException(404, "No level " + number);
    }

    private static List<JsonObject> lessonsOf(JsonObject level) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement s : level.getAsJsonArray("sections")) {
            for (JsonElement l : s.getAsJsonObject().getAsJsonArray("lessons")) out.add(l.getAsJsonObject());
        }
        return out;
    }

    private static long id(StubBackend.Request r) {
        try {
            return Long.parseLong(r.param("id"));
        } catch (NumberFormatException e) {
            throw new StubBackend.ApiException(400, "Bad lesson id " + r.param("id"));
        }
    }

    private Map<Long, Integer> progressOf(StubBackend.Request r) {
        return progress.computeIfAbsent(r.token == null ? "" : r.token, k -> new HashMap<>());
    }

    private boolean completed(StubBackend.Request r, long lessonId) {
        return progressOf(r).getOrDefault(lessonId, 0) >= 100;
    }

    private JsonObject item(StubBackend.Request r, int level, JsonObject lesson) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", "lesson");
        item.addProperty("id", lesson.get("id").getAsLong());
        item.addProperty("level", level);
        item.addProperty("title", lesson.get("title").getAsString());
        item.addProperty("category", lesson.get("category").getAsString());
        item.addProperty("free", lesson.get("free").getAsBoolean());
        item.addProperty("completed", completed(r, lesson.get("id").getAsLong()));
        return item;
    }

    private static JsonObject heading(String kind, long id, int level, String title) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", kind);
        item.addProperty("id", id);
        item.addProperty("level", level);
        item.addProperty("title", title);
        item.addProperty("free", true);
        item.addProperty("completed", false);
        return item;
    }

    private JsonObject info(StubBackend.Request r, JsonObject level) {
        List<JsonObject> lessons = lessonsOf(level);
        int done = 0;
        Long next = null;
        for (JsonObject lesson : lessons) {
            long id = lesson.get("id").getAsLong();
            if (completed(r, id)) done++;
            else if (next == null) next = id;
        }
        JsonObject info = new JsonObject();
        info.addProperty("level", level.get("level").getAsInt());
        info.addProperty("name", level.get("name").getAsString());
        info.addProperty("nextLessonId", next);
        info.addProperty("completedLessons", done);
        info.addProperty("totalLessons", lessons.size());
        return info;
    }

    private Object levels(StubBackend.Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject level : levelObjects()) out.add(info(r, level));
        return out;
    }

    private Object levelContent(StubBackend.Request r) {
        JsonObject level = level(r);
        int number = level.get("level").getAsInt();
        JsonArray items = new JsonArray();
        for (JsonElement s : level.getAsJsonArray("sections")) {
            JsonObject section = s.getAsJsonObject();
            items.add(heading("section", section.get("id").getAsLong(), number, section.get("title").getAsString()));
            for (JsonElement l : section.getAsJsonArray("lessons")) items.add(item(r, number, l.getAsJsonObject()));
        }
        JsonObject out = new JsonObject();
        out.add("info", info(r, level));
        out.add("items", items);
        return out;
    }

    /** The lesson categories of each practice list. */
    private static Set<String> categories(String type) {
        if ("GRAMMAR".equals(type)) return Set.of("GRAMMAR");
        if ("CONVERSATION".equals(type)) return Set.of("CHAT_BOT", "AI_CHAT_BOT");
        throw new StubBackend.ApiException(400, "Unknown practice type " + type);
    }

    private Object practice(StubBackend.Request r) {
        JsonObject level = level(r);
        Set<String> categories = categories(r.param("type"));
        JsonArray items = new JsonArray();
        for (JsonObject lesson : lessonsOf(level)) {
            if (categories.contains(lesson.get("category").getAsString())) {
                items.add(item(r, level.get("level").getAsInt(), lesson));
            }
        }
        JsonObject out = new JsonObject();
        out.add("info", info(r, level));
        out.add("items", items);
        return out;
    }

    /**
     * The practice lessons whose title holds the query, level by level, PAGE_SIZE lessons a page; a level
     * heading comes before each level's first lesson on the page, unless the page goes on with levelKey.
     */
    private Object search(StubBackend.Request r) {
        String query = r.param("query") == null ? "" : r.param("query").trim().toLowerCase(Locale.ROOT);
        Set<String> categories = categories(r.param("type"));
        int page = Integer.parseInt(r.param("page"));
        int levelKey = r.param("levelKey") == null ? -1 : Integer.parseInt(r.param("levelKey"));
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> foundLevels = new ArrayList<>();
        for (JsonObject level : levelObjects()) {
            for (JsonObject lesson : lessonsOf(level)) {
                if (categories.contains(lesson.get("category").getAsString())
                        && lesson.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(lesson);
                    foundLevels.add(level);
                }
            }
        }
        JsonArray items = new JsonArray();
        int previous = levelKey;
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            JsonObject level = foundLevels.get(i);
            int number = level.get("level").getAsInt();
            if (number != previous) items.add(heading("level", -number, number, level.get("name").getAsString()));
            previous = number;
            items.add(item(r, number, found.get(i)));
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        out.addProperty("total", found.size());
        out.addProperty("limit", PAGE_SIZE);
        out.addProperty("page", page);
        return out;
    }

    // ---- level tests ----

    /** A level's checkpoint lessons: the first tests the level, the last is its final test. */
    private static JsonObject test(JsonObject level, boolean isFinal) {
        JsonObject found = null;
        for (JsonObject lesson : lessonsOf(level)) {
            if ("CHECKPOINT".equals(lesson.get("category").getAsString())) {
                if (found == null || isFinal) found = lesson;
            }
        }
        if (found == null) return null;
        JsonObject out = new JsonObject();
        int number = level.get("level").getAsInt();
        out.addProperty("level", number);
        out.addProperty("lessonId", found.get("id").getAsLong());
        out.addProperty("isFinal", isFinal);
        out.addProperty("icon", "level_" + number);
        return out;
    }

    private Object tests() {
        JsonArray out = new JsonArray();
        for (JsonObject level : levelObjects()) {
            JsonObject test = test(level, false);
            JsonObject finalTest = test(level, true);
            if (test != null) out.add(test);
            if (finalTest != null) out.add(finalTest);
        }
        return out;
    }

    private Object testsOf(JsonObject level) {
        JsonObject out = new JsonObject();
        out.add("test", test(level, false));
        out.add("finalTest", test(level, true));
        return out;
    }

    // ---- lessons ----

    private JsonObject findLesson(long id) {
        for (JsonObject level : levelObjects()) {
            for (JsonObject lesson : lessonsOf(level)) {
                if (lesson.get("id").getAsLong() == id) {
                    JsonObject found = lesson.deepCopy();
                    found.addProperty("level", level.get("level").getAsInt());
                    return found;
                }
            }
        }
        throw new StubBackend.ApiException(404, "No lesson " + id);
    }

    /** The player's lesson type of a content category. */
    private static String lessonType(String category) {
        switch (category) {
            case "AUDIO":
            case "VIDEO":
                return "AUDIO_VIDEO_LESSON";
            case "BONUS":
                return "BONUS_LESSON";
            default:
                return category;
        }
    }

    private Object lesson(StubBackend.Request r) {
        JsonElement exerciseType = sample.getAsJsonObject("exerciseTypeLessons").get(String.valueOf(id(r)));
        if (exerciseType != null) {
            // The exercises of the type in the lessons open to the user: the free ones, or every one for a Pro user.
            JsonElement pro = UserRoutes.of(backend).account(r).get("isPro");
            List<Long> exerciseIds = new ArrayList<>();
            for (JsonElement e : sample.getAsJsonArray("exercises")) {
                JsonObject exercise = e.getAsJsonObject();
                if (exercise.get("type").equals(exerciseType) && (pro != null && pro.getAsBoolean()
                        || findLesson(exercise.get("lessonId").getAsLong()).get("free").getAsBoolean())) {
                    exerciseIds.add(exercise.get("id").getAsLong());
                }
            }
            if (exerciseIds.isEmpty()) throw new StubBackend.ApiException(403, "No " + exerciseType.getAsString() + " exercise is open to you");
            return assembled(id(r), r.param("type"), exerciseType.getAsString(), 0, exerciseIds);
        }
        JsonObject lesson = findLesson(id(r));
        JsonObject out = new JsonObject();
        out.addProperty("id", lesson.get("id").getAsLong());
        out.addProperty("type", lessonType(lesson.get("category").getAsString()));
        out.addProperty("title", lesson.get("title").getAsString());
        out.addProperty("level", lesson.get("level").getAsInt());
        out.addProperty("free", lesson.get("free").getAsBoolean());
        out.add("exerciseIds", lesson.has("exerciseIds") ? lesson.get("exerciseIds") : new JsonArray());
        out.add("expressionIds", lesson.has("expressionIds") ? lesson.get("expressionIds") : new JsonArray());
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, lesson.get("id").getAsLong());
        out.addProperty("sessionId", sessionId);
        return out;
    }

    // ---- lessons put together on request ----

    /** A lesson of [exerciseIds] under [id], whose exercises the exercise routes then show; a new session each time. */
    private JsonObject assembled(long id, String type, String title, int level, List<Long> exerciseIds) {
        assembledLessons.put(id, exerciseIds);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("type", type);
        out.addProperty("title", title);
        out.addProperty("level", level);
        out.addProperty("free", true);
        JsonArray ids = new JsonArray();
        exerciseIds.forEach(ids::add);
        out.add("exerciseIds", ids);
        out.add("expressionIds", new JsonArray());
        out.addProperty("sessionId", UUID.randomUUID().toString());
        return out;
    }

    /**
     * The lesson put together from what the app sends: the placement test of the course (from each level, Starter up,
     * its first question with one right answer), or the practice of an expression list (a question on each expression).
     * The one sample course stands for every target language.
     */
    private Object assemble(StubBackend.Request r) {
        String type = r.param("type");
        if ("PLACEMENT_TEST".equals(type)) {
            List<JsonObject> levels = new ArrayList<>();
            List<Long> questions = new ArrayList<>();
            List<JsonObject> course = levelObjects();
            course.sort(Comparator.comparingInt(level -> level.get("level").getAsInt()));
            for (JsonObject level : course) {
                Long question = level.get("level").getAsInt() < 0 ? null : firstQuestion(level);
                if (question != null) {
                    levels.add(level);
                    questions.add(question);
                }
            }
            JsonObject test = assembled(nextAssembledId.getAndIncrement(), type, "Placement test", levels.get(0).get("level").getAsInt(), questions);
            placementTests.put(test.get("sessionId").getAsString(), levels);
            return test;
        }
        if (!"EXPRESSION_EXERCISE".equals(type)) throw new StubBackend.ApiException(400, "No " + type + " lesson is put together");
        String list = r.param("expressionListType");
        List<Long> questions = new ArrayList<>();
        for (JsonObject e : expressionList(r, list)) questions.add(ExerciseRoutes.expressionExerciseId(e.get("id").getAsLong()));
        if (questions.isEmpty()) throw new StubBackend.ApiException(404, "No expressions to practise in the " + list + " list");
        return assembled(nextAssembledId.getAndIncrement(), type, "Expression practice", 0, questions);
    }

    /** The first exercise of the level with one right answer to pick (PICK_ONE_ANSWER), or null. */
    private Long firstQuestion(JsonObject level) {
        for (JsonObject lesson : lessonsOf(level)) {
            if (!lesson.has("exerciseIds")) continue;
            for (JsonElement id : lesson.getAsJsonArray("exerciseIds")) {
                for (JsonElement e : sample.getAsJsonArray("exercises")) {
                    JsonObject exercise = e.getAsJsonObject();
                    if (exercise.get("id").equals(id) && "PICK_ONE_ANSWER".equals(exercise.get("type").getAsString())) return id.getAsLong();
                }
            }
        }
        return null;
    }

    /**
     * The level a placement test recommends from the share of right answers ([percent]): each right answer passes a
     * level, easiest first; the highest level passed, or with none the first.
     */
    JsonObject recommendedLevel(String sessionId, int percent) {
        List<JsonObject> levels = sessionId == null ? null : placementTests.get(sessionId);
        if (levels == null) throw new StubBackend.ApiException(404, "No placement test in session " + sessionId);
        int right = Math.round(percent * levels.size() / 100f);
        return levels.get(Math.max(right, 1) - 1);
    }

    private Object progressOf(StubBackend.Request r, long id) {
        findLesson(id);
        int value = progressOf(r).getOrDefault(id, 0);
        JsonObject out = new JsonObject();
        out.addProperty("lessonId", id);
        out.addProperty("progress", value);
        out.addProperty("isCompleted", value >= 100);
        return out;
    }

    /** The user's progress in the course: completed lessons and their share (percent) of all lessons. */
    private Object courseProgress(StubBackend.Request r) {
        int total = 0, completed = 0;
        for (JsonObject level : levelObjects()) {
            for (JsonObject lesson : lessonsOf(level)) {
                total++;
                if (completed(r, lesson.get("id").getAsLong())) completed++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("completedLessons", completed);
        out.addProperty("progress", total == 0 ? 0 : completed * 100 / total);
        return out;
    }

    private Object saveProgress(StubBackend.Request r) {
        long id = id(r);
        findLesson(id);
        int value = Integer.parseInt(r.param("progress"));
        if (value < 0 || value > 100) throw new StubBackend.ApiException(400, "Progress must be 0..100");
        progressOf(r).merge(id, value, Math::max);
        return progressOf(r, id);
    }

    // ---- learning time ----

    private Object learningTime(StubBackend.Request r, long spentNow) {
        String day = r.param("day");
        if (day == null) throw new StubBackend.ApiException(400, "day is required");
        if (spentNow < 0) throw new StubBackend.ApiException(400, "spentSeconds must not be negative");
        long limit = course.get("dailyFreeSeconds").getAsLong();
        String key = (r.token == null ? "" : r.token) + "|" + day;
        long total = Math.min(limit, spent.getOrDefault(key, 0L) + spentNow);
        spent.put(key, total);
        JsonObject out = new JsonObject();
        out.addProperty("day", day);
        out.addProperty("limitSeconds", limit);
        out.addProperty("spentSeconds", total);
        out.addProperty("remainingSeconds", limit - total);
        return out;
    }

    // ---- expressions ----

    private List<JsonObject> expressionObjects() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : sample.getAsJsonArray("expressions")) out.add(e.getAsJsonObject());
        return out;
    }

    private Set<Long> favouritesOf(StubBackend.Request r) {
        return favourites.computeIfAbsent(r.token == null ? "" : r.token, k -> new HashSet<>());
    }

    private Map<Long, String> statusesOf(StubBackend.Request r) {
        return statuses.computeIfAbsent(r.token == null ? "" : r.token, k -> new HashMap<>());
    }

    private JsonObject expression(StubBackend.Request r, JsonObject e) {
        JsonObject out = new JsonObject();
        out.addProperty("id", e.get("id").getAsLong());
        out.addProperty("expression", e.get("expression").getAsString());
        out.addProperty("translation", e.get("translation").getAsString());
        out.addProperty("audio", e.get("audio").getAsString());
        out.addProperty("isFavourite", favouritesOf(r).contains(e.get("id").getAsLong()));
        return out;
    }

    private JsonObject category(long id) {
        for (JsonElement c : sample.getAsJsonArray("expressionCategories")) {
            if (c.getAsJsonObject().get("id").getAsLong() == id) {
                JsonObject out = c.getAsJsonObject().deepCopy();
                int count = 0;
                for (JsonObject e : expressionObjects()) if (e.get("categoryId").getAsLong() == id) count++;
                out.addProperty("expressionCount", count);
                return out;
            }
        }
        throw new StubBackend.ApiException(404, "No expression category " + id);
    }

    /** The expression practice is open while the day's free learning time lasts. */
    private boolean practiceAvailable(StubBackend.Request r) {
        String day = r.param("day");
        if (day == null) throw new StubBackend.ApiException(400, "day is required");
        long limit = course.get("dailyFreeSeconds").getAsLong();
        return spent.getOrDefault((r.token == null ? "" : r.token) + "|" + day, 0L) < limit;
    }

    /** The expressions of a list: Active (being learnt), Passive (learnt), Favourite, or one Category (categoryId). */
    private List<JsonObject> expressionList(StubBackend.Request r, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : expressionObjects()) {
            long id = e.get("id").getAsLong();
            boolean match;
            switch (type == null ? "" : type) {
                case "Active": match = "ACTIVE".equals(statusesOf(r).get(id)); break;
                case "Passive": match = "PASSIVE".equals(statusesOf(r).get(id)); break;
                case "Favourite": match = favouritesOf(r).contains(id); break;
                case "Category": match = e.get("categoryId").getAsLong() == Long.parseLong(r.param("categoryId")); break;
                default: throw new StubBackend.ApiException(400, "Unknown expression list " + type);
            }
            if (match) found.add(e);
        }
        return found;
    }

    /** One page of a list (see expressionList). */
    private Object expressions(StubBackend.Request r) {
        String type = r.param("type");
        int page = Integer.parseInt(r.param("page"));
        List<JsonObject> found = expressionList(r, type);
        JsonObject category = null;
        if ("Category".equals(type)) category = category(Long.parseLong(r.param("categoryId")));
        JsonArray items = new JsonArray();
        for (int i = page * EXPRESSION_PAGE_SIZE; i < Math.min(found.size(), (page + 1) * EXPRESSION_PAGE_SIZE); i++) {
            items.add(expression(r, found.get(i)));
        }
        JsonObject out = new JsonObject();
        out.add("expressions", items);
        out.add("category", category);
        out.addProperty("available", practiceAvailable(r));
        out.addProperty("hasNextPage", found.size() > (page + 1) * EXPRESSION_PAGE_SIZE);
        return out;
    }

    private Object favourite(StubBackend.Request r) {
        long id = id(r);
        for (JsonObject e : expressionObjects()) {
            if (e.get("id").getAsLong() == id) {
                if (Boolean.parseBoolean(r.param("favourite"))) favouritesOf(r).add(id);
                else favouritesOf(r).remove(id);
                return expression(r, e);
            }
        }
        throw new StubBackend.ApiException(404, "No expression " + id);
    }

    /** A lesson's expressions (its flash cards), in the lesson's order, with the user's stars. */
    private Object lessonExpressions(StubBackend.Request r) {
        JsonObject lesson = findLesson(id(r));
        JsonArray out = new JsonArray();
        if (!lesson.has("expressionIds")) return out;
        for (JsonElement id : lesson.getAsJsonArray("expressionIds")) {
            for (JsonObject e : expressionObjects()) if (e.get("id").getAsLong() == id.getAsLong()) out.add(expression(r, e));
        }
        return out;
    }

    private Object statistics(StubBackend.Request r) {
        int passive = 0, active = 0;
        // The user's own expressions only: being learnt or learnt.
        for (JsonObject e : expressionObjects()) {
            String status = statusesOf(r).get(e.get("id").getAsLong());
            if (status == null) continue;
            if ("PASSIVE".equals(status)) passive++;
            else active++;
        }
        JsonArray categories = new JsonArray();
        for (JsonElement c : sample.getAsJsonArray("expressionCategories")) {
            categories.add(category(c.getAsJsonObject().get("id").getAsLong()));
        }
        JsonObject out = new JsonObject();
        out.addProperty("aiCorrectedExpressions", active);
        out.addProperty("reviewedExpressions", passive);
        out.addProperty("positiveFeedbacksExpressions", favouritesOf(r).size());
        out.addProperty("available", practiceAvailable(r));
        out.addProperty("progress", passive + active == 0 ? 0f : (float) passive / (passive + active));
        out.add("categories", categories);
        return out;
    }
}
