/*
 * The stand-in backend's accounts, tokens, poll tokens and profiles (the app's api.UserApi calls them).
 * Accounts are made on sign-up (a DKT student's at their first DKT login; a signed-in trial user's Facebook or Google
 * sign-up keeps the trial account) and kept in memory; organisations,
 * Neptun students and public-administration tokens come from the "organizations", "neptunStudents" and
 * "publicAdministration" keys of sample-course.json.
 * Other areas find the signed-in account of a request with UserRoutes.of(backend).account(request).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class UserRoutes {

    private static final Map<StubBackend, UserRoutes> ROUTES = new HashMap<>();

    private final StubBackend backend;
    private final AtomicLong nextId = new AtomicLong(1);
    /** Accounts by id; each holds the fields of the app's dto.UserDto. */
    private final Map<Long, JsonObject> accounts = new HashMap<>();
    /** Sign-in identities ("FACEBOOK:token", "ORGANIZATION_CODE:code", ...) to account ids. */
    private final Map<String, Long> identities = new HashMap<>();
    /** Access tokens to account ids. */
    private final Map<String, Long> tokens = new HashMap<>();
    /** Poll tokens to the account they confirm (null until confirmed). */
    private final Map<String, Long> pollTokens = new HashMap<>();
    /** One-time login tokens ("key/token") to account ids. */
    private final Map<String, Long> oneTimeTokens = new HashMap<>();
    /** Device push tokens by account. */
    public final Map<Long, String> deviceTokens = new HashMap<>();

    private UserRoutes(StubBackend backend) {
        this.backend = backend;
    }

    public static synchronized UserRoutes of(StubBackend backend) {
        return ROUTES.get(backend);
    }

    public static synchronized void register(StubBackend backend) {
        UserRoutes routes = new UserRoutes(backend);
        ROUTES.put(backend, routes);
        backend.route("POST", "/api/auth/login", routes::login);
        backend.route("POST", "/api/auth/logout", request -> {
            synchronized (routes) {
                routes.account(request);
                routes.tokens.remove(request.token);
            }
            return null;
        });
        backend.route("POST", "/api/auth/poll-tokens", request -> routes.newPollToken(null));
        backend.route("POST", "/api/auth/poll-tokens/{pollToken}/confirm", routes::confirmPollToken);
        backend.route("GET", "/api/auth/poll-tokens/{pollToken}", routes::pollLogin);
        backend.route("POST", "/api/auth/poll-tokens/{pollToken}/login", routes::pollLogin);
        backend.route("POST", "/api/auth/public-administration/poll-tokens", routes::publicAdministrationPollToken);
        backend.route("POST", "/api/auth/public-administration", routes::publicAdministrationLogin);
        backend.route("POST", "/api/auth/neptun/token", routes::neptunToken);
        backend.route("POST", "/api/auth/neptun", routes::neptunLogin);
        backend.route("POST", "/api/auth/access-token", routes::accessTokenLogin);
        backend.route("POST", "/api/auth/one-time-tokens", routes::newOneTimeToken);
        backend.route("POST", "/api/auth/one-time-token", routes::oneTimeTokenLogin);
        backend.route("POST", "/api/auth/one-time-code", routes::oneTimeCode);
        backend.route("GET", "/api/user", request -> routes.answer(request.token, routes.account(request)));
        backend.route("DELETE", "/api/user", routes::deleteAccount);
        backend.route("GET", "/api/user/settings", request -> routes.settingsOf(routes.account(request)));
        backend.route("PUT", "/api/user/settings", routes::updateSettings);
        backend.route("POST", "/api/user/device-tokens", request -> {
            synchronized (routes) {
                routes.deviceTokens.put(routes.account(request).get("id").getAsLong(), required(request, "token"));
            }
            return null;
        });
        backend.route("PUT", "/api/user/languages", routes::updateLanguages);
        backend.route("PUT", "/api/user/level", request -> routes.update(request, "currentLevel", level(request, "level")));
        backend.route("PUT", "/api/user/daily-goal", request -> routes.update(request, "dailyGoal", required(request, "dailyGoal")));
        backend.route("PUT", "/api/user/name", request -> {
            routes.update(request, "fullName", required(request, "fullName"));
            return routes.answer(request.token, routes.account(request));
        });
        backend.route("PUT", "/api/user/dkt-profile-changed", request -> routes.update(request, "isDktProfileChanged", "true"));
        backend.route("PUT", "/api/user/onboarding-finished", request -> routes.update(request, "hasSeenOnboarding", "true"));
    }

    /** The account the request's bearer token signs in; 401 without a valid token. */
    public synchronized JsonObject account(StubBackend.Request request) {
        Long id = request.token == null ? null : tokens.get(request.token);
        if (id == null || !accounts.containsKey(id)) throw new StubBackend.ApiException(401, "Not signed in");
        return accounts.get(id);
    }

    private synchronized Object login(StubBackend.Request request) {
        String provider = required(request, "provider");
        String identity;
        switch (provider) {
            case "FACEBOOK":
                identity = required(request, "accessToken");
                break;
            case "GOOGLE":
                identity = required(request, "idToken");
                break;
            case "TRIAL":
                identity = required(request, "deviceId");
                break;
            case "ORGANIZATION_CODE":
                return organizationLogin(request);
            case "DKT":
                return dktLogin(request);
            default:
                throw new StubBackend.ApiException(400, "Unknown provider " + provider);
        }
        Long id = identities.get(provider + ":" + identity);
        Long trial = request.token == null ? null : tokens.get(request.token);
        if (id == null && trial != null && accounts.containsKey(trial) && !provider.equals("TRIAL")
                && accounts.get(trial).get("provider").getAsString().equals("TRIAL")) {
            // A signed-in trial user who signs in with a provider keeps their account, and what it bought.
            accounts.get(trial).addProperty("provider", provider);
            identities.put(provider + ":" + identity, id = trial);
        }
        if (id == null) {
            if (!bool(request, "acceptTerms")) throw new StubBackend.ApiException(400, "The terms must be accepted");
            JsonObject account = newAccount(request, provider);
            if (provider.equals("GOOGLE") && identity.contains(":")) {
                account.addProperty("email", identity.substring(identity.indexOf(':') + 1));
            }
            id = account.get("id").getAsLong();
            identities.put(provider + ":" + identity, id);
        }
        return session(id);
    }

    private Object organizationLogin(StubBackend.Request request) {
        String code = required(request, "organizationCode");
        String password = required(request, "password");
        JsonObject organization = null;
        for (JsonElement element : sampleArray("organizations")) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("code").getAsString().equals(code)) organization = candidate;
        }
        if (organization == null || !organization.get("password").getAsString().equals(password)) {
            throw new StubBackend.ApiException(400, "Wrong organisation code or password");
        }
        Long id = identities.get("ORGANIZATION_CODE:" + code);
        if (id == null) {
            JsonObject account = newAccount(request, "ORGANIZATION_CODE");
            account.addProperty("isOrganizationMember", true);
            account.addProperty("isPro", true);
            account.addProperty("fullName", organization.get("name").getAsString());
            id = account.get("id").getAsLong();
            identities.put("ORGANIZATION_CODE:" + code, id);
        }
        return session(id);
    }

    /**
     * A DKT student, or a parent where the token says so ("...:parent:..."): the DKT sign-on's identity token names
     * them; the school's programme has them, not a licence.
     */
    private Object dktLogin(StubBackend.Request request) {
        String identity = "DKT:" + required(request, "idToken");
        Long id = identities.get(identity);
        if (id == null) {
            JsonObject account = newAccount(request, "DKT");
            account.addProperty("isDktMember", true);
            account.addProperty("isDktParent", identity.contains(":parent:"));
            id = account.get("id").getAsLong();
            identities.put(identity, id);
        }
        return session(id);
    }

    private JsonObject newAccount(StubBackend.Request request, String provider) {
        long id = nextId.getAndIncrement();
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("provider", provider);
        String language = request.param("languageCode");
        account.addProperty("sourceLanguage", language == null || language.isEmpty() ? "en" : language);
        account.addProperty("currentLevel", 0);
        account.addProperty("termsAccepted", bool(request, "acceptTerms"));
        account.addProperty("privacyPolicyAccepted", bool(request, "acceptTerms"));
        account.addProperty("marketingAccepted", bool(request, "marketingConsent"));
        account.addProperty("isTrialUsed", provider.equals("TRIAL"));
        account.add("settings", new JsonObject());
        accounts.put(id, account);
        return account;
    }

    /** A new access token for the account, with the account. */
    private JsonObject session(long id) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, id);
        return answer(token, accounts.get(id));
    }

    /**
     * The session's token with the account, its current streak, the name and icon of its level in the course and the share
     * of the level's lessons it has completed.
     */
    JsonObject answer(String token, JsonObject account) {
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        JsonObject user = account.deepCopy();
        user.addProperty("streak", StreakRoutes.of(backend).currentStreak(account.get("id").getAsString(), LocalDate.now()));
        for (JsonElement level : backend.sample.getAsJsonObject("course").getAsJsonArray("levels")) {
            if (level.getAsJsonObject().get("level").getAsInt() == account.get("currentLevel").getAsInt()) {
                user.add("levelName", level.getAsJsonObject().get("name"));
                user.addProperty("levelIcon", "level_" + account.get("currentLevel").getAsInt());
            }
        }
        user.addProperty("levelUpRatio", LearnRoutes.of(backend).levelUpRatio(token, account.get("currentLevel").getAsInt()));
        answer.add("user", user);
        return answer;
    }

    private synchronized JsonObject newPollToken(Long account) {
        String pollToken = UUID.randomUUID().toString();
        pollTokens.put(pollToken, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("pollToken", pollToken);
        return answer;
    }

    /** The e-mail link's side: confirms the poll token for the signed-in account (or the one it was made for). */
    private synchronized Object confirmPollToken(StubBackend.Request request) {
        String pollToken = request.param("pollToken");
        if (!pollTokens.containsKey(pollToken)) throw new StubBackend.ApiException(404, "Unknown poll token");
        Long id = pollTokens.get(pollToken);
        if (id == null) id = account(request).get("id").getAsLong();
        pollTokens.put(pollToken, -id);
        return null;
    }

    /** The session of a confirmed poll token (409 until confirmed); the token is used up. */
    private synchronized Object pollLogin(StubBackend.Request request) {
        String pollToken = request.param("pollToken");
        if (!pollTokens.containsKey(pollToken)) throw new StubBackend.ApiException(404, "Unknown poll token");
        Long state = pollTokens.get(pollToken);
        if (state == null || state > 0) throw new StubBackend.ApiException(409, "Not confirmed yet");
        pollTokens.remove(pollToken);
        return session(-state);
    }

    /** Starts a public-administration login: the account of the token, and a poll token its e-mail confirms. */
    private synchronized Object publicAdministrationPollToken(StubBackend.Request request) {
        return newPollToken(publicAdministrationAccount(required(request, "authToken")));
    }

    private synchronized Object publicAdministrationLogin(StubBackend.Request request) {
        return session(publicAdministrationAccount(required(request, "authToken")));
    }

    private long publicAdministrationAccount(String authToken) {
        for (JsonElement element : sampleArray("publicAdministration")) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.get("authToken").getAsString().equals(authToken)) continue;
            String identity = "PUBLIC_ADMINISTRATION:" + entry.get("email").getAsString();
            Long id = identities.get(identity);
            if (id == null) {
                JsonObject account = newAccount(new StubBackend.Request(), "PUBLIC_ADMINISTRATION");
                account.addProperty("email", entry.get("email").getAsString());
                account.addProperty("isPublicAdministrationMember", true);
                account.addProperty("sourceLanguage", "hu");
                id = account.get("id").getAsLong();
                identities.put(identity, id);
            }
            return id;
        }
        throw new StubBackend.ApiException(400, "Unknown public administration token");
    }

    /** The Neptun student of the token, or 400. */
    private JsonObject neptunStudent(StubBackend.Request request) {
        String authToken = required(request, "authToken");
        String instituteId = required(request, "instituteId");
        for (JsonElement element : sampleArray("neptunStudents")) {
            JsonObject student = element.getAsJsonObject();
            if (student.get("authToken").getAsString().equals(authToken)
                    && student.get("instituteId").getAsString().equals(instituteId)) return student;
        }
        throw new StubBackend.ApiException(400, "Unknown Neptun student");
    }

    private synchronized long neptunAccount(JsonObject student) {
        String identity = "NEPTUN:" + student.get("neptunCode").getAsString();
        Long id = identities.get(identity);
        if (id == null) {
            JsonObject account = newAccount(new StubBackend.Request(), "NEPTUN");
            account.addProperty("isNeptunMember", true);
            account.addProperty("isPro", true);
            id = account.get("id").getAsLong();
            identities.put(identity, id);
        }
        return id;
    }

    /** Checks a Neptun student's token (and password, where the student has one); answers an access token. */
    private synchronized Object neptunToken(StubBackend.Request request) {
        JsonObject student = neptunStudent(request);
        if (student.has("password") && !student.get("password").getAsString().equals(request.param("password"))) {
            throw new StubBackend.ApiException(400, "Wrong password");
        }
        JsonObject session = session(neptunAccount(student));
        JsonObject answer = new JsonObject();
        answer.add("accessToken", session.get("token"));
        return answer;
    }

    private synchronized Object neptunLogin(StubBackend.Request request) {
        JsonObject student = neptunStudent(request);
        String neptunCode = request.param("neptunCode");
        if (neptunCode != null && !neptunCode.equals(student.get("neptunCode").getAsString())) {
            throw new StubBackend.ApiException(400, "Wrong Neptun code");
        }
        return session(neptunAccount(student));
    }

    /** Signs in again with an access token this backend gave: a new session of the same account. */
    private synchronized Object accessTokenLogin(StubBackend.Request request) {
        Long id = tokens.get(required(request, "accessToken"));
        if (id == null || !accounts.containsKey(id)) throw new StubBackend.ApiException(401, "Unknown access token");
        return session(id);
    }

    /** The e-mail side of a one-time login: makes a key and token for the signed-in account. */
    private synchronized Object newOneTimeToken(StubBackend.Request request) {
        long id = account(request).get("id").getAsLong();
        String key = "login";
        String token = UUID.randomUUID().toString();
        oneTimeTokens.put(key + "/" + token, id);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("token", token);
        return answer;
    }

    private synchronized Object oneTimeTokenLogin(StubBackend.Request request) {
        Long id = oneTimeTokens.remove(required(request, "key") + "/" + required(request, "token"));
        if (id == null) throw new StubBackend.ApiException(400, "Unknown or used one-time token");
        return session(id);
    }

    /** A one-time code asked for from a deeplink: the code is "sent" (kept) for the deeplink. */
    private synchronized Object oneTimeCode(StubBackend.Request request) {
        String deeplink = required(request, "deeplink");
        JsonObject answer = new JsonObject();
        answer.addProperty("deeplink", deeplink);
        answer.addProperty("state", "CODE_SENT");
        return answer;
    }

    private synchronized Object deleteAccount(StubBackend.Request request) {
        long id = account(request).get("id").getAsLong();
        accounts.remove(id);
        tokens.values().removeIf(value -> value == id);
        identities.values().removeIf(value -> value == id);
        return null;
    }

    private JsonObject settingsOf(JsonObject account) {
        JsonObject answer = new JsonObject();
        answer.add("settings", account.get("settings").deepCopy());
        return answer;
    }

    private synchronized Object updateSettings(StubBackend.Request request) {
        JsonObject account = account(request);
        JsonElement settings = request.body.get("settings");
        if (settings == null || !settings.isJsonObject()) throw new StubBackend.ApiException(400, "settings missing");
        for (Map.Entry<String, JsonElement> entry : settings.getAsJsonObject().entrySet()) {
            account.getAsJsonObject("settings").addProperty(entry.getKey(), entry.getValue().getAsBoolean());
        }
        // The consents are the user's own flags.
        JsonObject given = settings.getAsJsonObject();
        if (given.has("marketing_consent_accepted")) account.add("marketingAccepted", given.get("marketing_consent_accepted"));
        if (given.has("analytical_consent_accepted")) account.add("analyticsAccepted", given.get("analytical_consent_accepted"));
        return settingsOf(account);
    }

    private synchronized Object updateLanguages(StubBackend.Request request) {
        JsonObject account = account(request);
        account.addProperty("targetLanguage", required(request, "targetLanguage"));
        account.addProperty("sourceLanguage", required(request, "sourceLanguage"));
        if (request.param("level") != null) account.addProperty("currentLevel", level(request, "level"));
        return null;
    }

    private synchronized Object update(StubBackend.Request request, String field, Object value) {
        JsonObject account = account(request);
        if (value instanceof Integer) account.addProperty(field, (Integer) value);
        else if ("true".equals(value)) account.addProperty(field, true);
        else if (field.equals("dailyGoal")) account.addProperty(field, Integer.parseInt((String) value));
        else account.addProperty(field, (String) value);
        return null;
    }

    private JsonArray sampleArray(String key) {
        JsonElement array = backend.sample.get(key);
        return array == null ? new JsonArray() : array.getAsJsonArray();
    }

    private static int level(StubBackend.Request request, String name) {
        int level = (int) Double.parseDouble(required(request, name));
        if (level < -1 || level > 9) throw new StubBackend.ApiException(400, "No level " + level);
        return level;
    }

    private static boolean bool(StubBackend.Request request, String name) {
        return Boolean.parseBoolean(request.param(name));
    }

    private static String required(StubBackend.Request request, String name) {
        String value = request.param(name);
        if (value == null || value.isEmpty()) throw new StubBackend.ApiException(400, name + " missing");
        return value;
    }
}
