/*
 * Stand-in for the backend's streak service, which can't be had: it keeps the days each user learned on
 * (in memory) and computes the streak calendar from them: pages of whole weeks, each day's status, the
 * current streak and the milestones reached.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

public final class StreakRoutes {

    /** Weeks on one calendar page. */
    private static final int PAGE_WEEKS = 2;
    private static final Set<Integer> MILESTONES = Set.of(3, 7, 14, 30, 50, 100, 365);

    private static final Map<StubBackend, StreakRoutes> ROUTES = new HashMap<>();

    private final Map<String, NavigableSet<LocalDate>> learned = new HashMap<>();

    /** The streak routes of [backend]; the user routes send the current streak with the user. */
    public static synchronized StreakRoutes of(StubBackend backend) {
        return ROUTES.get(backend);
    }

    public static synchronized void register(StubBackend backend) {
        StreakRoutes routes = new StreakRoutes();
        ROUTES.put(backend, routes);
        backend.route("GET", "/streak/users/{userId}", routes::streak);
        backend.route("POST", "/streak/users/{userId}/days", routes::learn);
    }

    /** Records that the user learned on "date" (default: "today"), and answers the current page. */
    private synchronized Object learn(StubBackend.Request r) {
        LocalDate day = date(r.param("date") != null ? r.param("date") : r.param("today"));
        learned.computeIfAbsent(r.param("userId"), k -> new TreeSet<>()).add(day);
        return page(r.param("userId"), 0, date(r.param("today")));
    }

    private synchronized Object streak(StubBackend.Request r) {
        int gap = r.param("gap") == null ? 0 : Integer.parseInt(r.param("gap"));
        if (gap < 0) throw new StubBackend.ApiException(400, "gap must not be negative");
        return page(r.param("userId"), gap, date(r.param("today")));
    }

    /** The user's current streak, as the calendar page counts it. */
    public synchronized int currentStreak(String userId, LocalDate today) {
        NavigableSet<LocalDate> days = learned.getOrDefault(userId, new TreeSet<>());
        return runLength(days, days.contains(today) ? today : today.minusDays(1));
    }

    private JsonObject page(String userId, int gap, LocalDate today) {
        NavigableSet<LocalDate> days = learned.getOrDefault(userId, new TreeSet<>());
        LocalDate end = today.with(DayOfWeek.SUNDAY).minusWeeks((long) PAGE_WEEKS * gap);
        LocalDate start = end.minusDays(PAGE_WEEKS * 7L - 1);
        // The current streak runs back from today, or from yesterday while today is not learned yet.
        LocalDate streakEnd = days.contains(today) ? today : today.minusDays(1);
        int current = runLength(days, streakEnd);
        LocalDate streakStart = streakEnd.minusDays(current - 1L);
        JsonArray items = new JsonArray();
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            boolean isLearned = days.contains(day);
            String status;
            if (day.isAfter(today)) status = "FUTURE";
            else if (isLearned) status = current > 0 && !day.isBefore(streakStart) && !day.isAfter(streakEnd) ? "EARNED_ACTIVE" : "EARNED_INACTIVE";
            else status = day.equals(today) ? "TODAY" : "MISSED";
            JsonObject item = new JsonObject();
            item.addProperty("dayIndex", day.toEpochDay());
            item.addProperty("date", day.toString());
            item.addProperty("status", status);
            int run = isLearned ? runLength(days, day) : 0;
            if (MILESTONES.contains(run)) item.addProperty("milestone", run + "-day streak");
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("currentStreak", current);
        answer.add("days", items);
        answer.addProperty("subTitle", current == 0 ? "Start a new streak today" : current + (current == 1 ? " day" : " days") + " in a row");
        answer.addProperty("description", "Finish a lesson every day to keep your streak going.");
        answer.addProperty("hasPreviousPage", days.lower(start) != null);
        answer.addProperty("hasNextPage", gap > 0);
        return answer;
    }

    /** The number of learned days in a row that end on [last]. */
    private static int runLength(NavigableSet<LocalDate> days, LocalDate last) {
        int run = 0;
        while (days.contains(last.minusDays(run))) run++;
        return run;
    }

    private static LocalDate date(String value) {
        return value == null ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(value);
    }
}
