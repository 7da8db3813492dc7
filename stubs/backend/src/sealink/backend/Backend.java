// Stand-in for the SeaLink web backend (not the real server): a small HTTP server on 127.0.0.1 that answers the app's form POSTs from data.json and keeps its state (sign-ups, passwords, enrolments, codes) in memory for the run.
package sealink.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    /** Key of the token scheme of src/main/cpp/native-lib.c: bytes XORed with this key (repeated), written as lower-case hex. */
    static final String KEY = "SeaLinkTelranix";

    static final String MOB11 = "/app/classroom_b2b_services/mob_services_11.php";
    static final String EXAM_PREP = "/app/exam_prep_app_upgraded/exam_prep.php/";
    static final String LOGIN = "/app/client_services/module_login.php/";
    static final String DASHBOARD = "/app/common_services/module_newb2b_dashboard.php/";
    static final String NOTIFICATIONS = "/app/common_services/module_notification_services.php/";
    static final String GK_UPDATES = "/app/utils/gk-updates.php";
    static final String RECORDS = "/app/common_services/module_student_records.php/";
    static final String K12_TA = "/app/k12/K12_TA.php/";
    static final String PAYMENT_PAGE = "/shop/payment";
    static final String API_INIT = "/api/api_init.php";
    /** Study files (PDFs, videos) the category pages link to, under this server's address. */
    static final String FILES = "/files/";
    static final String COURSE_FILES = "/course_files/";
    /** Audio clips of the books (data.json "books"), served by this server. */
    static final String MEDIA = "/media/";

    /** Fields that belong to the person; every other account field belongs to the account at one institute. */
    static final Set<String> PERSON_KEYS = Set.of("user_name", "password", "name", "email", "phone", "isd_code",
            "profile_pic", "mobile_verification", "social_ids", "reg_id");
    /** Fields never sent to the app in an account. */
    static final Set<String> HIDDEN = Set.of("password", "social_ids", "other_institutes", "reg_id");

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    private final Map<String, Function<Req, JsonObject>> mobActions = new HashMap<>();
    /** api/api_init.php answers by its "api" and "action" (e.g. "category_get_exams_level"). */
    private final Map<String, Function<Req, JsonObject>> apiInitActions = new HashMap<>();
    /** How often each study file was downloaded. */
    private final Map<String, Integer> downloads = new HashMap<>();
    /** combine_data answers by its "type" (4: assigned PPTs). */
    private final Map<String, Function<Req, JsonObject>> combineTypes = new HashMap<>();
    /** The server's time for class dates and sessions; null: the real time. */
    private Instant now;
    private final LinkedList<Req> received = new LinkedList<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, String> resetOtps = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final List<Map<String, String>> crashReports = new ArrayList<>();
    private final List<Map<String, String>> feedbackReceived = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Req, String>> pages = new HashMap<>();
    /** Every test attempt: test_id, user_id, beta_id, ttakenid, status (started, submitted), and once submitted its answers and marks. */
    private final JsonArray attempts = new JsonArray();
    /** Course shop: the cart of each user (or device), the courses each user bought, the orders the payment page got. */
    private final Map<String, List<String>> carts = new HashMap<>();
    private final Map<String, Set<String>> purchased = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    /** Book codes: the books whose solution each user unlocked, the spoken answers received (testId, questionId, user name, bytes). */
    private final Map<String, Set<String>> unlockedSolutions = new HashMap<>();
    private final List<Map<String, String>> spokenAnswers = new ArrayList<>();
    /** Profile photos uploaded (photo_change_request), by the file name they are served under (FILES). */
    private final Map<String, byte[]> photos = new HashMap<>();

    /** One request: its path, its form fields (first value of each name) and the identity its token decodes to. */
    static class Req {
        String path;
        String token = "";
        String identity;
        String replyIdentity;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /** One account: a user, and the link to another institute when the account is not the user's home one. */
    static class Acc {
        final JsonObject user;
        final JsonObject link;

        Acc(JsonObject user, JsonObject link) {
            this.user = user;
            this.link = link;
        }

        String str(String name) {
            return link != null && link.has(name) ? Backend.str(link, name) : Backend.str(user, name);
        }

        JsonObject target(String name) {
            return PERSON_KEYS.contains(name) || link == null ? user : link;
        }
    }

    /** One answer paper of a subjective test: its lot id, the sheets received (by sheet number), proceed and checking. */
    static class Paper {
        String lotId;
        final Map<String, byte[]> sheets = new HashMap<>();
        String addedDate = "";
        boolean proceeded;
        int marks = -1;
    }

    static final String K12_SERVICES = "/app/sas_wts_Services/k12_app_services_20.php";
    /** Answer papers by beta_id + "/" + test_id. */
    private final Map<String, Paper> papers = new HashMap<>();
    private HttpServer uploadHosts;

    private Backend(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        routes.put("/app/common_services/module_common_services.php/common_url", this::commonUrl);
        routes.put("/app/common_services/module_common_services_cloud.php/common_url", this::commonUrl);
        routes.put(EXAM_PREP + "chkLoginScreen", this::chkLoginScreen);
        routes.put(EXAM_PREP + "crash_report", this::crashReport);
        routes.put(LOGIN + "social_login", this::socialLogin);
        routes.put(LOGIN + "categories", this::categories);
        routes.put(LOGIN + "course_enrollment", this::courseEnrollment);
        routes.put(LOGIN + "send_email_verification_code", this::sendEmailCode);
        routes.put(LOGIN + "verify_resend_code", this::verifyEmailCode);
        routes.put(LOGIN + "forgot_password", this::forgotPassword);
        routes.put("/app/common_services/module_forgot_password.php/forgot_password", this::forgotPassword);
        routes.put(LOGIN + "verify_otp_reset_password", this::verifyOtpResetPassword);
        routes.put(LOGIN + "signup", this::signup);
        routes.put(LOGIN + "verify_mobile", this::verifyMobile);
        mobActions.put("classlogin", this::classLogin);
        // dashboard
        routes.put(DASHBOARD + "getdashboardtests", this::dashboardTests);
        routes.put(NOTIFICATIONS + "get_notification_counter", this::notificationCounter);
        // GK updates and vocabulary
        routes.put(GK_UPDATES, this::gkUpdates);
        routes.put(API_INIT, this::apiInit);
        // notifications and e-books
        routes.put(NOTIFICATIONS + "get_all_notification", this::allNotifications);
        routes.put(NOTIFICATIONS + "get_notification_detail", this::notificationDetail);
        mobActions.put("get_ebook_sets", this::ebookSets);
        // class PPTs and online sessions
        routes.put(RECORDS + "combine_data", this::combineData);
        combineTypes.put("4", this::assignedPpts);
        routes.put(RECORDS + "student_schedule_topics", this::scheduleTopics);
        routes.put(RECORDS + "student_schedule_topic_ppts", this::missedTopics);
        routes.put(RECORDS + "user_request_ppt", this::requestPpt);
        mobActions.put("online_sessions", this::onlineSessions);
        // profile, attendance and leave, feedback
        routes.put(RECORDS + "student_profile", this::studentProfile);
        routes.put(RECORDS + "photo_change_request", this::photoChangeRequest);
        routes.put(RECORDS + "username_change", this::usernameChange);
        routes.put(RECORDS + "attendance_details", this::attendanceDetails);
        routes.put(K12_TA + "leave_record", this::leaveRecord);
        routes.put(K12_TA + "student_batch", this::studentBatch);
        routes.put(K12_TA + "apply_leave", this::applyLeave);
        routes.put(K12_SERVICES, req -> "dashboard_rating".equals(req.get("action")) ? dashboardRating(req) : null);
        mobActions.put("student_batch", this::studentBatch);
        mobActions.put("student_faculty", this::studentFaculty);
        mobActions.put("feedback", this::feedback);
        mobActions.put("messageCEO", this::messageCeo);
        // Taking a test: the test paper, the submitted result, the rating, the web test page
        routes.put(EXAM_PREP + "test_json", this::testJson);
        routes.put(EXAM_PREP + "SubmitTestJson", this::submitTestJson);
        routes.put(EXAM_PREP + "test_rating", this::testRating);
        pages.put("/app/test_platform/html.php", this::testPage);
        // Test analysis: scorecards, section/time/topper analysis, rating, remedial tests, test codes and book solutions
        routes.put(EXAM_PREP + "score_card", this::scoreCard);
        routes.put(EXAM_PREP + "score_card_gmat", this::scoreCardGmat);
        routes.put(EXAM_PREP + "section_wise_analysis", this::sectionWiseAnalysis);
        routes.put(EXAM_PREP + "time_wise_analysis", this::timeWiseAnalysis);
        routes.put(EXAM_PREP + "question_wise_analysis", this::questionWiseAnalysis);
        routes.put(EXAM_PREP + "friendsInCommon", this::friendsInCommon);
        routes.put("/app/common_services/module_rating_services.php/submit_feedback", this::submitFeedback);
        routes.put("/app/common_services/remedial_test_services.php", this::remedialTestServices);
        routes.put("/app/common_services/mode_test_questions.php/test_barcode", this::testBarcode);
        routes.put("/app/common_services/mode_test_questions.php/question_detail", this::questionDetail);
        // Test lists: a sub-category's tests, search and comments, remedial tabs
        routes.put(EXAM_PREP + "test_list", this::testList);
        routes.put(EXAM_PREP + "exam_level_products", this::examLevelProducts);
        routes.put(EXAM_PREP + "search_test", this::searchTest);
        routes.put("/app/utils/mobapp_search.php", this::commentList);
        mobActions.put("test_history", this::testHistory);
        mobActions.put("get_test_categories", this::testCategories);
        // Assigned tests: the caller's assigned tests, videos and PDFs, and a taken test's report
        mobActions.put("my_assign_tests", this::myAssignTests);
        mobActions.put("test_dropdown", this::testDropdown);
        mobActions.put("report", this::report);
        combineTypes.put("0", this::tutorTests);
        combineTypes.put("1", this::tutorTests);
        routes.put(RECORDS + "user_request_test", this::requestTest);
        // Book codes: the book hub by code, solution unlocked after the audio, PTE practice questions and spoken answers
        routes.put("/app/common_services/mode_test_questions.php/testid_barcode", this::bookHub);
        routes.put("/app/common_services/mode_test_questions.php/enable_solution", this::enableSolution);
        routes.put("/app/common_services/mode_test_questions.php/scan_omr", this::scanOmr);
        routes.put("/testPlatforms/createTestJSON.php", this::createTestJson);
        routes.put("/testPlatforms/saveUserResponse.php", this::saveUserResponse);
        // course shop
        routes.put(DASHBOARD + "getonlineproducts", this::getOnlineProducts);
        routes.put(DASHBOARD + "addtocart", this::addToCart);
        routes.put(DASHBOARD + "removefromcart", this::removeFromCart);
        routes.put(DASHBOARD + "getcartproducts", this::getCartProducts);
        routes.put(DASHBOARD + "applyprocode", this::applyPromoCode);
        // subjective tests: question paper, answer sheets (also at the fixed upload hosts), solutions, result
        routes.put(RECORDS + "test_pdf", this::testPdf);
        routes.put(RECORDS + "paper_proceed", this::paperProceed);
        routes.put(RECORDS + "result_status", this::resultStatus);
        routes.put(RECORDS + "solution_pdf", this::solutionPdf);
        routes.put(RECORDS + "test_score", this::testScore);
        routes.put("/apps/sheet_app/images_file.php", this::uploadSheet);
        routes.put("/apps/sheets_app/images_file.php", this::uploadSheet);
        routes.put("/application/upload_sheets.php", this::uploadSheet);
        Function<Req, JsonObject> k12 = routes.get(K12_SERVICES);
        routes.put(K12_SERVICES, req -> "k12_certificate".equals(req.get("action")) ? certificate(req) : k12 == null ? null : k12.apply(req));
        // category pages: exam levels, sub-categories, topics, their tests, PDFs and videos, study files
        apiInitActions.put("category_get_exams_level", this::examLevels);
        apiInitActions.put("category_get_exams_level_topic", this::examLevelTopics);
        apiInitActions.put("category_test_list", this::topicFeatureList);
        // assigned courses: courses, sub-courses, topics and their tests, notes and videos; files under COURSE_FILES
        mobActions.put("get_course", this::courses);
        mobActions.put("get_sub_course", this::subCourses);
        mobActions.put("get_topics", this::topics);
        mobActions.put("get_topics_data", this::topicsData);
        mobActions.put("study_material", this::studyMaterial);
        apiInitActions.put("assignedcourse_get_sub_course", this::subCourses);

        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "sealink-backend");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/gk/", this::gkPage);
        server.createContext(PAYMENT_PAGE, this::paymentPage);
        server.createContext(COURSE_FILES, this::courseFile);
        server.createContext(MEDIA, this::media);
        server.setExecutor(pool);
        server.start();
        if (System.getProperty("sealink.uploadHostsPort") != null) {
            uploadHosts = startUploadHosts(Integer.parseInt(System.getProperty("sealink.uploadHostsPort")), dataFile.resolveSibling("upload-hosts.p12"));
        }
    }

    // ---------------------------------------------------------------- public API

    public static Backend start(int port, Path dataFile) {
        try {
            return new Backend(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (uploadHosts != null) {
            uploadHosts.stop(0);
        }
        pool.shutdownNow();
    }

    /** Sets the version_code that common_url answers (a value above the app's version makes the app offer an update). */
    public synchronized void setVersionCode(int versionCode) {
        settings().addProperty("version_code", versionCode);
    }

    /** Sets one of the common_url settings, e.g. ("is_overseas", "1") or ("show_sign_up", "0"). */
    public synchronized void setSetting(String name, String value) {
        settings().addProperty(name, value);
    }

    /**
     * The form fields of the latest request whose path ends with pathSuffix, or whose action is pathSuffix
     * (e.g. "/forgot_password" or "classlogin"); the raw request token is under "_token". null if none came.
     */
    public synchronized Map<String, String> lastRequest(String pathSuffix) {
        for (Req r : received) {
            if (r.path.endsWith(pathSuffix) || pathSuffix.equals(r.fields.get("action"))) {
                Map<String, String> copy = new LinkedHashMap<>(r.fields);
                copy.put("_token", r.token);
                return copy;
            }
        }
        return null;
    }

    /** The last code "sent" by e-mail or SMS to a user (user name, e-mail, mobile number, isd code + number, or user id); null if none. */
    public synchronized String lastOtp(String userOrNumber) {
        String key = userOrNumber.trim().toLowerCase();
        if (sentCodes.containsKey(key)) {
            return sentCodes.get(key);
        }
        String number = digits(key);
        return number.isEmpty() ? null : sentCodes.get(number);
    }

    /** A field of a user's account as the server holds it now (user found by user name, e-mail, phone, user id or beta id); null if no such user. */
    public synchronized String userField(String user, String field) {
        Acc a = byId(user);
        if (a == null) {
            JsonObject u = userByLogin(user);
            a = u == null ? null : new Acc(u, null);
        }
        return a == null ? null : a.str(field);
    }

    /** A new notification for the user with this beta_id, unread, as the server stores it when it sends a push; answers its id. */
    public synchronized String addNotification(String betaId, String title, String message) {
        JsonArray list = data.getAsJsonArray("notifications");
        JsonObject n = new JsonObject();
        n.addProperty("notification_id", String.valueOf(600 + list.size()));
        n.addProperty("beta_id", betaId);
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("notification_type", "0");
        n.addProperty("link", "");
        n.addProperty("curDate", LocalDateTime.ofInstant(clock(), zone()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        n.addProperty("read_status", "0");
        list.add(n);
        return str(n, "notification_id");
    }

    /** Sets the server's clock (ISO instant, e.g. "2026-12-11T10:20:00Z") for class dates and online sessions. */
    public synchronized void setNow(String instant) {
        now = Instant.parse(instant);
    }

    /** The test attempts so far (see attempts), as copies. */
    public synchronized JsonArray attempts() {
        return attempts.deepCopy();
    }

    /** A user's paper of a subjective test as submitted through the app (sheets uploaded, then proceeded); answers its lot id. */
    public synchronized String submitPaper(String betaId, String testId, int sheetCount) {
        Paper p = papers.computeIfAbsent(betaId + "/" + testId, k -> new Paper());
        p.lotId = str(test(testId), "lot_id");
        for (int i = 1; i <= sheetCount; i++) {
            p.sheets.put(String.valueOf(i), new byte[]{(byte) i});
        }
        p.addedDate = today().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        p.proceeded = true;
        return p.lotId;
    }

    /** The centre checks a proceeded answer paper: the test's result becomes available with these marks. */
    public synchronized void checkPaper(String betaId, String testId, int marks) {
        papers.get(betaId + "/" + testId).marks = marks;
    }

    /** The answer sheets the stand-in holds for a user's test: sheet number to image bytes (empty when none came). */
    public synchronized Map<String, byte[]> sheets(String betaId, String testId) {
        Paper p = papers.get(betaId + "/" + testId);
        return p == null ? Map.of() : new HashMap<>(p.sheets);
    }

    /** How often the study file with this name was downloaded. */
    public synchronized int downloads(String fileName) {
        return downloads.getOrDefault(fileName, 0);
    }

    /** The spoken answers of PTE practice received so far (testId, questionId, user name, bytes). */
    public synchronized List<Map<String, String>> spokenAnswers() {
        return new ArrayList<>(spokenAnswers);
    }

    /** The crash reports received (fields type, result, exception, ...). */
    public synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /** args: port (0 = any free port), data file. Starts the server and blocks. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data.json");
        Backend backend = start(port, file);
        System.out.println("SeaLink backend stand-in listening at " + backend.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- token scheme

    /** enc(value): UTF-8 bytes XORed with KEY, lower-case hex. */
    public static String encodeToken(String value) {
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        byte[] k = KEY.getBytes(StandardCharsets.US_ASCII);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02x", (b[i] ^ k[i % k.length]) & 0xff));
        }
        return sb.toString();
    }

    /** The value a token encodes, or null when the token is not hex. */
    public static String decodeToken(String token) {
        if (token.length() % 2 != 0) {
            return null;
        }
        byte[] k = KEY.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[token.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(token.charAt(2 * i), 16);
            int lo = Character.digit(token.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4 | lo) ^ k[i % k.length]);
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req();
            req.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (req.path.length() > 1 && req.path.endsWith("/")) {
                req.path = req.path.substring(0, req.path.length() - 1);
            }
            parseForm(ex.getRequestURI().getRawQuery(), req.fields);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] requestBody = ex.getRequestBody().readAllBytes();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(requestBody, contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), req);
            } else {
                parseForm(new String(requestBody, StandardCharsets.UTF_8), req.fields);
            }
            if (req.path.startsWith(FILES)) {
                serveFile(ex, req.path.substring(FILES.length()));
                return;
            }
            String token = ex.getRequestHeaders().getFirst("token");
            req.token = token == null ? "" : token.trim();
            req.identity = decodeToken(req.token);

            JsonObject reply;
            synchronized (this) {
                received.addFirst(req);
                if (received.size() > 500) {
                    received.removeLast();
                }
                Function<Req, JsonObject> h = routes.get(req.path);
                if (h == null && req.path.equals(MOB11)) {
                    h = mobActions.get(req.get("action"));
                }
                if (req.path.equals(API_INIT) && apiInitActions.containsKey(req.get("api") + req.get("action"))) {
                    h = apiInitActions.get(req.get("api") + req.get("action"));
                }
                reply = h == null ? null : h.apply(req);
                if (h == null && pages.containsKey(req.path)) {
                    byte[] html = pages.get(req.path).apply(req).getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    ex.sendResponseHeaders(200, html.length);
                    ex.getResponseBody().write(html);
                    return;
                }
            }
            String who = req.replyIdentity != null ? req.replyIdentity : req.identity;
            ex.getResponseHeaders().set("token", who == null ? "" : encodeToken(who));
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(name, value);
        }
    }

    /** multipart/form-data: text parts into fields, file parts (those with a filename) into files. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                req.files.put(name.group(1), bytes);
            } else {
                req.fields.putIfAbsent(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** common_url (both hosts): the app's settings; domain1..domain4 point back at this server. */
    private JsonObject commonUrl(Req req) {
        JsonObject o = ok("");
        for (int i = 1; i <= 4; i++) {
            o.addProperty("domain" + i, baseUrl());
        }
        for (Map.Entry<String, JsonElement> e : settings().entrySet()) {
            o.add(e.getKey(), e.getValue().deepCopy());
        }
        return o;
    }

    /** chkLoginScreen: the institute that a referral code (reffer_code) belongs to. */
    private JsonObject chkLoginScreen(Req req) {
        String code = req.get("reffer_code");
        for (JsonObject inst : institutes()) {
            if (!code.isEmpty() && code.equalsIgnoreCase(str(inst, "referral_code"))) {
                JsonObject o = ok("");
                o.addProperty("client_id", str(inst, "client_id"));
                o.addProperty("client_name", str(inst, "center_name"));
                o.addProperty("type", str(inst, "type"));
                o.addProperty("logo", str(inst, "center_logo"));
                o.addProperty("disable_social_login", inst.get("disable_social_login").getAsInt());
                o.addProperty("disable_signup", inst.get("disable_signup").getAsInt());
                return o;
            }
        }
        return fail("This referral code is not valid");
    }

    /** crash_report: keeps the report (type, result, exception and the usual fields). */
    private JsonObject crashReport(Req req) {
        crashReports.add(new LinkedHashMap<>(req.fields));
        return ok("Report received");
    }

    /**
     * mob_services_11.php action=classlogin: checks user name (or e-mail or phone) and password.
     * Answers the account's fields flat, plus "data": every account of the user (one per institute).
     * The flat account is the one whose beta_id the request carries (token or beta_id field), else the home one.
     */
    private JsonObject classLogin(Req req) {
        String login = req.get("username").isEmpty() ? req.get("user_name") : req.get("username");
        String password = req.get("password");
        if (login.isEmpty() || password.isEmpty()) {
            return fail("Enter your user name and password");
        }
        JsonObject user = userByLogin(login);
        if (user == null || !password.equals(str(user, "password"))) {
            return fail("The user name or password is not correct");
        }
        List<Acc> accs = accounts(user);
        Acc chosen = accs.get(0);
        for (Acc a : accs) {
            if (a.str("beta_id").equals(req.identity) || a.str("beta_id").equals(req.get("beta_id"))) {
                chosen = a;
            }
        }
        if (!req.get("regId").isEmpty()) {
            user.addProperty("reg_id", req.get("regId"));
        }
        JsonObject o = ok("Login successful");
        copyInto(accountJson(chosen), o);
        JsonArray list = new JsonArray();
        for (Acc a : accs) {
            list.add(accountJson(a));
        }
        o.add("data", list);
        req.replyIdentity = chosen.str("beta_id");
        return o;
    }

    /**
     * social_login: finds the user by social id (social_type + social_id) or e-mail and logs in (answers the account
     * plus email and password, which the app keeps for its next auto-login). An unknown e-mail gets a new account
     * when sign-up is open (show_sign_up "1"); otherwise success 0.
     */
    private JsonObject socialLogin(Req req) {
        String type = req.get("social_type").isEmpty() ? "social" : req.get("social_type");
        String socialId = req.get("social_id");
        String email = req.get("email");
        if (socialId.isEmpty() && email.isEmpty()) {
            return fail("The " + type + " log-in gave no account details");
        }
        JsonObject user = null;
        for (JsonObject u : users()) {
            if (!socialId.isEmpty() && socialId.equals(str(u.getAsJsonObject("social_ids"), type))) {
                user = u;
            }
        }
        if (user == null && !email.isEmpty()) {
            user = userByEmail(email);
        }
        boolean created = false;
        if (user == null) {
            if (email.isEmpty()) {
                return fail("Your " + type + " account has no e-mail address. Please sign up with your e-mail.");
            }
            if (!"1".equals(str(settings(), "show_sign_up"))) {
                return fail("No account is registered with " + email + ". Please contact your Coaching Centre Admin.");
            }
            user = newUser(req.get("name"), email, "", "", "sl" + newCode() + newCode(), email);
            created = true;
        }
        if (!socialId.isEmpty()) {
            if (!user.has("social_ids")) {
                user.add("social_ids", new JsonObject());
            }
            user.getAsJsonObject("social_ids").addProperty(type, socialId);
        }
        Acc a = new Acc(user, null);
        JsonObject o = ok(created ? "Your account has been created" : "Login successful");
        copyInto(accountJson(a), o);
        o.addProperty("password", str(user, "password"));
        o.addProperty("is_new_user", created ? 1 : 0);
        req.replyIdentity = a.str("beta_id");
        return o;
    }

    /** categories: the main categories of the centre (client_id) to enrol in. */
    private JsonObject categories(Req req) {
        String client = clientOf(req);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (client.equals(str(c, "client_id"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(c, "id"));
                item.addProperty("name", str(c, "name"));
                list.add(item);
            }
        }
        if (list.size() == 0) {
            return fail("No categories are available for your centre");
        }
        JsonObject o = ok("");
        o.add("categories", list);
        return o;
    }

    /** course_enrollment: enrols the caller in a category (cat_id) of its centre; sets cat_assigned 1 and answers the account. */
    private JsonObject courseEnrollment(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        JsonObject cat = null;
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "id").equals(req.get("cat_id")) && str(c, "client_id").equals(a.str("client_id"))) {
                cat = c;
            }
        }
        if (cat == null) {
            return fail("Please select a category");
        }
        JsonObject target = a.target("enrolled_cat_ids");
        if (!target.has("enrolled_cat_ids")) {
            target.add("enrolled_cat_ids", new JsonArray());
        }
        JsonArray ids = target.getAsJsonArray("enrolled_cat_ids");
        if (!ids.contains(cat.get("id"))) {
            ids.add(str(cat, "id"));
        }
        a.target("cat_assigned").addProperty("cat_assigned", 1);
        JsonObject o = ok("You are enrolled in " + str(cat, "name"));
        copyInto(accountJson(a), o);
        return o;
    }

    /** send_email_verification_code: "sends" a new 4-digit code to email (kept; read it with lastOtp). */
    private JsonObject sendEmailCode(Req req) {
        String email = req.get("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Enter a valid e-mail address");
        }
        Acc a = caller(req);
        JsonObject owner = userByEmail(email);
        if (owner != null && a != null && owner != a.user) {
            return fail("This e-mail address is registered with another account");
        }
        if (owner == null && a == null) {
            return fail("No account is registered with " + email);
        }
        String code = newCode();
        emailCodes.put(email.toLowerCase(), code);
        remember(code, owner != null ? owner : a.user, email);
        return ok("A verification code has been sent to " + email);
    }

    /** verify_resend_code: checks the code sent to email; right -> the e-mail is the caller's and verified (mobile_verification 1). */
    private JsonObject verifyEmailCode(Req req) {
        String email = req.get("email");
        String code = req.get("code");
        if (email.isEmpty() || code.isEmpty()) {
            return fail("Enter the code sent to your e-mail");
        }
        String sent = emailCodes.get(email.toLowerCase());
        if (sent == null) {
            return fail("No code has been sent to " + email);
        }
        if (!sent.equals(code)) {
            return fail("The code is not correct");
        }
        Acc a = caller(req);
        JsonObject owner = userByEmail(email);
        if (a == null && owner != null) {
            a = new Acc(owner, null);
        }
        if (a == null) {
            return fail("No account is registered with " + email);
        }
        if (owner != null && owner != a.user) {
            return fail("This e-mail address is registered with another account");
        }
        emailCodes.remove(email.toLowerCase());
        a.user.addProperty("email", email);
        a.user.addProperty("mobile_verification", 1);
        JsonObject o = ok("Your e-mail address is verified");
        o.addProperty("client_id", a.str("client_id"));
        o.addProperty("email", email);
        o.addProperty("mobile_verification", 1);
        return o;
    }

    /**
     * forgot_password (module_forgot_password.php: username + isd_code; module_login.php: phone_number + isd_code):
     * finds the user by mobile number, "sends" a 4-digit OTP by SMS (kept; read it with lastOtp) and answers the user_id.
     */
    private JsonObject forgotPassword(Req req) {
        String number = digits(req.get("username").isEmpty() ? req.get("phone_number") : req.get("username"));
        String isd = req.get("isd_code");
        if (number.isEmpty()) {
            return fail("Enter your mobile number");
        }
        JsonObject user = userByPhone(isd, number);
        if (user == null) {
            return fail("This mobile number is not registered with us");
        }
        String otp = newCode();
        resetOtps.put(str(user, "user_id"), otp);
        remember(otp, user, null);
        JsonObject o = ok("An OTP has been sent to " + isd + " " + number);
        o.addProperty("user_id", str(user, "user_id"));
        return o;
    }

    /** verify_otp_reset_password: user_id, otp, password. The OTP of the last forgot_password must match; then the password is changed. */
    private JsonObject verifyOtpResetPassword(Req req) {
        Acc a = byId(req.get("user_id"));
        if (a == null) {
            return fail("User not found");
        }
        String want = resetOtps.get(str(a.user, "user_id"));
        if (want == null) {
            return fail("No OTP has been sent. Please request a new OTP.");
        }
        if (!want.equals(req.get("otp"))) {
            return fail("The OTP is not correct");
        }
        String password = req.get("password");
        if (password.length() < 6) {
            return fail("The new password must have at least 6 characters");
        }
        resetOtps.remove(str(a.user, "user_id"));
        a.user.addProperty("password", password);
        return ok("Your password has been changed. Please log in with the new password.");
    }

    /**
     * signup: name, email, phone, isd_code, password (user_name optional, else the e-mail is the user name).
     * Creates a student at the centre with mobile_verification 0 and cat_assigned 0 and answers its account
     * like classlogin; refuses a user name, e-mail or phone that is taken.
     */
    private JsonObject signup(Req req) {
        String name = req.get("name");
        String email = req.get("email");
        String phone = digits(req.get("phone"));
        String isd = req.get("isd_code").isEmpty() ? str(settings(), "country_code") : req.get("isd_code");
        String password = req.get("password");
        String userName = !req.get("user_name").isEmpty() ? req.get("user_name")
                : !req.get("username").isEmpty() ? req.get("username") : email;
        if (name.isEmpty() || email.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            return fail("Enter your name, e-mail, mobile number and password");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Enter a valid e-mail address");
        }
        if ("+91".equals(isd) ? phone.length() != 10 : phone.length() < 5 || phone.length() > 15) {
            return fail("Enter a valid mobile number");
        }
        if (password.length() < 6) {
            return fail("The password must have at least 6 characters");
        }
        if (userByEmail(email) != null) {
            return fail("This e-mail address is already registered");
        }
        if (userByPhone("", phone) != null) {
            return fail("This mobile number is already registered");
        }
        if (userByLogin(userName) != null) {
            return fail("This user name is already taken");
        }
        JsonObject user = newUser(name, email, phone, isd, password, userName);
        Acc a = new Acc(user, null);
        JsonObject o = ok("Your account has been created");
        copyInto(accountJson(a), o);
        req.replyIdentity = a.str("beta_id");
        return o;
    }

    /**
     * verify_mobile: the app confirms that the caller (token, user_id or beta_id) verified phone (with isd_code) by OTP.
     * Sets mobile_verification 1 (and the phone, unless another user has it).
     */
    private JsonObject verifyMobile(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        String phone = digits(req.get("phone"));
        if (phone.isEmpty()) {
            phone = digits(str(a.user, "phone"));
        }
        if (phone.isEmpty()) {
            return fail("Enter your mobile number");
        }
        JsonObject other = userByPhone("", phone);
        if (other != null && other != a.user) {
            return fail("This mobile number is registered with another account");
        }
        a.user.addProperty("phone", phone);
        if (!req.get("isd_code").isEmpty()) {
            a.user.addProperty("isd_code", req.get("isd_code"));
        }
        a.user.addProperty("mobile_verification", 1);
        JsonObject o = ok("Your mobile number is verified");
        o.addProperty("mobile_verification", 1);
        o.addProperty("cat_assigned", Integer.parseInt(a.str("cat_assigned")));
        o.addProperty("client_id", a.str("client_id"));
        o.addProperty("phone", phone);
        return o;
    }

    // ---------------------------------------------------------------- dashboard

    /**
     * module_newb2b_dashboard.php getdashboardtests: the caller's test sections (dashboard_sections of its centre), each
     * with the tests of the categories the account is enrolled in. A test shows its attempt (ttaken, from attempts)
     * and status 1 once its available_from date has come; a section without such tests answers success "0" and its message.
     */
    private JsonObject dashboardTests(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        JsonObject target = a.target("enrolled_cat_ids");
        JsonArray cats = target.has("enrolled_cat_ids") ? target.getAsJsonArray("enrolled_cat_ids") : new JsonArray();
        String today = today().toString();
        JsonArray sections = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("dashboard_sections")) {
            JsonObject sec = e.getAsJsonObject();
            if (!a.str("client_id").equals(str(sec, "client_id"))) {
                continue;
            }
            JsonArray rows = new JsonArray();
            for (JsonElement id : sec.getAsJsonArray("test_ids")) {
                JsonObject t = test(id.getAsString());
                if (t == null || !cats.contains(t.get("category_id"))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("testId", str(t, "test_id"));
                row.addProperty("testName", str(t, "name"));
                row.addProperty("totalQues", t.get("total_ques").getAsInt());
                row.addProperty("totalTime", str(t, "total_time"));
                row.addProperty("date", LocalDate.parse(str(t, "available_from")).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)));
                row.addProperty("status", str(t, "available_from").compareTo(today) <= 0 ? 1 : 0);
                row.addProperty("ttaken", ttakenOf(a.str("beta_id"), str(t, "test_id")));
                row.addProperty("categoryId", str(t, "category_id"));
                row.addProperty("category", categoryName(str(t, "category_id")));
                for (String k : new String[]{"is_subjective", "phase", "lock_type", "handle", "link", "is_header", "test_type", "section_count", "lot_id"}) {
                    row.addProperty(k, str(t, k));
                }
                if ("1".equals(str(t, "is_subjective"))) {
                    row.addProperty("phase", phaseOf(a.str("beta_id"), t));
                }
                row.addProperty("lang", t.get("lang").getAsInt());
                row.addProperty("isMock", t.get("is_mock").getAsInt());
                rows.add(row);
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", str(sec, "name"));
            o.addProperty("icon", str(sec, "icon"));
            o.addProperty("color", str(sec, "color"));
            o.addProperty("success", rows.size() > 0 ? "1" : "0");
            o.addProperty("message", rows.size() > 0 ? "" : str(sec, "message"));
            o.add("list", rows);
            sections.add(o);
        }
        if (sections.size() == 0) {
            return fail("No tests are available for your centre");
        }
        JsonObject o = ok("");
        o.add("data", sections);
        return o;
    }

    /** module_notification_services.php get_notification_counter: how many of the user's (user_id = beta_id) notifications are unread. */
    private JsonObject notificationCounter(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        int unread = 0;
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (a.str("beta_id").equals(str(n, "beta_id")) && "0".equals(str(n, "read_status"))) {
                unread++;
            }
        }
        JsonObject o = ok("");
        o.addProperty("counter", unread);
        return o;
    }

    // ---------------------------------------------------------------- subjective tests

    /** The answer paper of the caller (its beta_id) for a test; created when create is set, else null when none. */
    private Paper paper(Req req, String testId, boolean create) {
        Acc a = caller(req);
        if (a == null) {
            return null;
        }
        String key = a.str("beta_id") + "/" + testId;
        return create ? papers.computeIfAbsent(key, k -> new Paper()) : papers.get(key);
    }

    /** The caller's answer paper with this lot id (paper_proceed names no test); null if none. */
    private Paper paperByLot(Req req, String lotId) {
        Acc a = caller(req);
        for (Map.Entry<String, Paper> e : papers.entrySet()) {
            if (a != null && e.getKey().startsWith(a.str("beta_id") + "/") && lotId.equals(e.getValue().lotId)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** A subjective test's phase for the user, as the dashboard rows show it: Take Test, Solutions Available (result awaited) or Result Available. */
    private String phaseOf(String betaId, JsonObject t) {
        Paper p = papers.get(betaId + "/" + str(t, "test_id"));
        if (p == null || !p.proceeded) {
            return str(t, "phase");
        }
        return p.marks < 0 ? "Solutions Available" : "Result Available";
    }

    /** test_pdf: the question paper's link (success 1), or success 2 with a message while it is not out yet. */
    private JsonObject testPdf(Req req) {
        JsonObject t = test(req.get("test_id"));
        if (caller(req) == null || t == null || !"1".equals(str(t, "is_subjective"))) {
            return fail("No question paper is available for this test");
        }
        if (str(t, "available_from").compareTo(today().toString()) > 0) {
            JsonObject o = ok("The question paper will be available on " + str(t, "available_from"));
            o.addProperty("success", 2);
            return o;
        }
        JsonObject o = ok("");
        o.addProperty("test_pdf", baseUrl() + FILES + "question_paper_" + str(t, "test_id") + ".pdf");
        return o;
    }

    /** The answer-sheet upload (multipart: user_id, test_id, sheet_no, paper_lot_id, photo): keeps the sheet in the user's paper and answers its lot id. */
    private JsonObject uploadSheet(Req req) {
        JsonObject t = test(req.get("test_id"));
        byte[] photo = req.files.get("photo");
        if (t == null || !"1".equals(str(t, "is_subjective")) || caller(req) == null) {
            return fail("This is not a subjective test of yours");
        }
        if (photo == null || photo.length == 0 || req.get("sheet_no").isEmpty()) {
            return fail("No answer sheet was received");
        }
        Paper p = paper(req, str(t, "test_id"), true);
        if (p.proceeded) {
            return fail("This paper has already been submitted");
        }
        String lot = req.get("paper_lot_id");
        if (p.lotId == null) {
            p.lotId = !lot.isEmpty() && !"0".equals(lot) ? lot : !"0".equals(str(t, "lot_id")) ? str(t, "lot_id") : String.valueOf(4000 + papers.size());
        } else if (!lot.isEmpty() && !"0".equals(lot) && !lot.equals(p.lotId)) {
            return fail("This sheet belongs to another paper");
        }
        p.sheets.put(req.get("sheet_no"), photo);
        p.addedDate = today().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        JsonObject o = ok("Sheet " + req.get("sheet_no") + " uploaded");
        o.addProperty("paper_lot_id", p.lotId);
        return o;
    }

    /** paper_proceed: submits the paper of this lot with the sheets received; its result is then awaited. */
    private JsonObject paperProceed(Req req) {
        Paper p = paperByLot(req, req.get("paper_lot_id"));
        if (p == null || p.sheets.isEmpty()) {
            return fail("No answer sheets have been uploaded for this paper");
        }
        p.proceeded = true;
        return ok("Your " + p.sheets.size() + " answer sheets have been submitted. Your result will be available once they are checked.");
    }

    /** result_status: where the submitted paper stands. */
    private JsonObject resultStatus(Req req) {
        Paper p = paper(req, req.get("test_id"), false);
        if (p == null || !p.proceeded) {
            return fail("Your answer sheets have not been submitted yet");
        }
        JsonObject o = ok(p.marks < 0 ? "Your answer sheets are being checked" : "Your result is available in Reports");
        o.addProperty("result_status", p.marks < 0 ? "Result Awaited" : "Result Available");
        o.addProperty("added_date", p.addedDate);
        o.addProperty("uploaded_sheets", String.valueOf(p.sheets.size()));
        return o;
    }

    /** solution_pdf: the solutions are published to a user once the paper is submitted. */
    private JsonObject solutionPdf(Req req) {
        Paper p = paper(req, req.get("test_id"), false);
        if (p == null || !p.proceeded) {
            return fail("Solutions will be available after you submit your answer sheets.");
        }
        JsonObject o = ok("");
        JsonObject d = new JsonObject();
        d.addProperty("solution_pdf", baseUrl() + FILES + "solution_" + req.get("test_id") + ".pdf");
        o.add("data", d);
        return o;
    }

    /** test_score: the checked paper's marks with its report, checked sheets and certificate (ttaken_id = lot id). */
    private JsonObject testScore(Req req) {
        Paper p = paper(req, req.get("test_id"), false);
        JsonObject t = test(req.get("test_id"));
        if (p == null || !p.proceeded || t == null) {
            return fail("Submit your answer sheets to get your result.");
        }
        if (p.marks < 0) {
            return fail("Your result is awaited. Your answer sheets are being checked.");
        }
        JsonObject o = ok("");
        o.addProperty("total_marks", p.marks + "/" + t.get("max_marks").getAsInt());
        o.addProperty("check_sheet", baseUrl() + FILES + "checked_sheet_" + p.lotId + ".pdf");
        o.addProperty("pdf_link", baseUrl() + FILES + "report_" + p.lotId + ".pdf");
        o.addProperty("feedback_id", rated(caller(req), req.get("test_id")) ? "1" : "0");
        o.addProperty("ttaken_id", p.lotId);
        o.addProperty("percentage_data", p.marks * 100 / t.get("max_marks").getAsInt());
        return o;
    }

    /** k12_certificate: the certificate image of a checked paper (ttaken_id = its lot id). */
    private JsonObject certificate(Req req) {
        for (Paper p : papers.values()) {
            if (p.marks >= 0 && p.lotId.equals(req.get("ttaken_id"))) {
                JsonObject o = ok("");
                o.addProperty("link", baseUrl() + FILES + "certificate_" + p.lotId + ".png");
                return o;
            }
        }
        return fail("No certificate for this test");
    }

    /** The files the links above name: question papers and solutions of subjective tests, reports, checked sheets and certificates of checked papers. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        Matcher m = Pattern.compile("(question_paper|solution|report|checked_sheet|certificate)_(\\d+)\\.(pdf|png)").matcher(name);
        boolean known = false;
        if (m.matches()) {
            synchronized (this) {
                if (m.group(1).equals("question_paper") || m.group(1).equals("solution")) {
                    known = test(m.group(2)) != null && "1".equals(str(test(m.group(2)), "is_subjective"));
                } else {
                    for (Paper p : papers.values()) {
                        known |= p.marks >= 0 && m.group(2).equals(p.lotId);
                    }
                    for (JsonElement e : attempts) {
                        known |= m.group(1).equals("report") && "submitted".equals(str(e.getAsJsonObject(), "status")) && m.group(2).equals(str(e.getAsJsonObject(), "ttakenid"));
                    }
                }
            }
        }
        byte[] kept;
        synchronized (this) {
            kept = photos.containsKey(name) ? photos.get(name) : imagesZip(name);
        }
        known |= kept != null || studyFile(name) || testLists().getAsJsonArray("assigned_media").toString().contains("\"" + name + "\"");
        if (!known) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body;
        if (kept != null) {
            body = kept;
        } else if (name.endsWith(".png")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
            body = png.toByteArray();
        } else {
            body = ("%PDF-1.4\n% SeaLink stand-in: " + name + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".zip") ? "application/zip" : "application/pdf");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    /** <test_id>.zip: the images a paper names (test_papers "images"), each a small placeholder PNG; null when the paper names none. */
    private byte[] imagesZip(String name) throws IOException {
        JsonObject paper = name.endsWith(".zip") ? paper(name.substring(0, name.length() - 4)) : null;
        if (paper == null || !paper.has("images")) {
            return null;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (JsonElement image : paper.getAsJsonArray("images")) {
                out.putNextEntry(new ZipEntry(image.getAsString()));
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
            }
        }
        return zip.toByteArray();
    }

    /**
     * The listener for the upload hosts the app names fixedly (https, port 443): the run maps those names to 127.0.0.1
     * (jdk.net.hosts.file) and trusts this keystore's certificate; answers like the main server. null when it can't bind.
     */
    private HttpServer startUploadHosts(int port, Path keystore) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(Files.newInputStream(keystore), "sealink".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "sealink".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.setExecutor(pool);
            https.start();
            return https;
        } catch (Exception e) {
            System.err.println("upload hosts listener not started: " + e);
            return null;
        }
    }

    private JsonObject test(String testId) {
        for (JsonElement e : data.getAsJsonArray("tests")) {
            if (testId.equals(str(e.getAsJsonObject(), "test_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- taking a test

    /** test_json: the paper of test_id with its sections, questions and answers; each call opens a new attempt (test_taken_id). */
    private JsonObject testJson(Req req) {
        JsonObject paper = paper(req.get("test_id"));
        Acc a = caller(req);
        if (paper == null || a == null) {
            return fail(paper == null ? "No such test" : "Please log in again");
        }
        JsonObject o = ok("");
        copyInto(paper, o);
        int total = 0;
        // the app's test format (CommonUtilities.getModifiedJson): a section's questions in question_array, their count in questions
        for (JsonElement section : o.getAsJsonArray("sections")) {
            JsonArray questions = section.getAsJsonObject().getAsJsonArray("questions");
            total += questions.size();
            section.getAsJsonObject().add("question_array", questions);
            section.getAsJsonObject().addProperty("questions", questions.size());
        }
        String ttaken = String.valueOf(90001 + attempts.size());
        JsonObject attempt = new JsonObject();
        attempt.addProperty("test_id", req.get("test_id"));
        attempt.addProperty("user_id", a.str("user_id"));
        attempt.addProperty("beta_id", a.str("beta_id"));
        attempt.addProperty("ttakenid", ttaken);
        attempt.addProperty("status", "started");
        attempts.add(attempt);
        o.addProperty("test_id", req.get("test_id"));
        o.addProperty("totalquestions", String.valueOf(total));
        o.addProperty("test_taken_id", ttaken);
        o.addProperty("test_images_link", paper.has("images") ? baseUrl() + FILES + req.get("test_id") + ".zip" : "");
        return o;
    }

    /**
     * SubmitTestJson: the result of attempt ttakenid by uid (json: questions with question_id, useranswer, sec_no, time).
     * Marks each answer against the paper (correct_marks, negative_marks of its section) and keeps it with the attempt.
     */
    private JsonObject submitTestJson(Req req) {
        Acc a = caller(req);
        if (a == null) {
            a = byId(req.get("uid"));
        }
        JsonObject attempt = null;
        for (JsonElement e : attempts) {
            JsonObject t = e.getAsJsonObject();
            if (a != null && str(t, "ttakenid").equals(req.get("ttakenid")) && str(t, "user_id").equals(a.str("user_id"))) {
                attempt = t;
            }
        }
        if (attempt == null) {
            return fail("This test attempt is not known");
        }
        if ("submitted".equals(str(attempt, "status"))) {
            JsonObject o = fail("This test was already submitted");
            o.addProperty("update_entry", 1);
            return o;
        }
        JsonObject result;
        try {
            result = JsonParser.parseString(URLDecoder.decode(req.get("json"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("The result could not be read");
        }
        Map<String, JsonObject> given = new HashMap<>();
        for (JsonElement q : result.getAsJsonArray("questions")) {
            given.put(str(q.getAsJsonObject(), "question_id"), q.getAsJsonObject());
        }
        JsonArray answers = new JsonArray();
        int correct = 0, wrong = 0, skipped = 0, time = 0;
        double score = 0, totalMarks = 0;
        JsonArray sections = paper(str(attempt, "test_id")).getAsJsonArray("sections");
        for (int s = 0; s < sections.size(); s++) {
            JsonObject section = sections.get(s).getAsJsonObject();
            for (JsonElement qe : section.getAsJsonArray("questions")) {
                JsonObject q = qe.getAsJsonObject();
                JsonObject g = given.get(str(q, "question_id"));
                String answer = g == null ? "u" : str(g, "useranswer");
                int res = answer.isEmpty() || "u".equalsIgnoreCase(answer) ? 0 : answer.equalsIgnoreCase(str(q, "answer")) ? 1 : 2;
                correct += res == 1 ? 1 : 0;
                wrong += res == 2 ? 1 : 0;
                skipped += res == 0 ? 1 : 0;
                totalMarks += section.get("correct_marks").getAsDouble();
                score += res == 1 ? section.get("correct_marks").getAsDouble() : res == 2 ? -section.get("negative_marks").getAsDouble() : 0;
                int t = g == null ? 0 : g.get("time").getAsInt();
                time += t;
                JsonObject row = new JsonObject();
                row.addProperty("question_id", str(q, "question_id"));
                row.addProperty("sec_no", s);
                row.addProperty("useranswer", answer);
                row.addProperty("correctanswer", str(q, "answer"));
                row.addProperty("result", res);
                row.addProperty("time", t);
                answers.add(row);
            }
        }
        attempt.addProperty("status", "submitted");
        attempt.addProperty("lang_id", req.get("lang_id"));
        attempt.addProperty("starttime", str(result, "starttime"));
        attempt.add("answers", answers);
        attempt.addProperty("correct", correct);
        attempt.addProperty("wrong", wrong);
        attempt.addProperty("skipped", skipped);
        attempt.addProperty("score", score);
        attempt.addProperty("total_marks", totalMarks);
        attempt.addProperty("time_taken", time);
        attempt.addProperty("submitted_on", today().toString());
        JsonObject o = ok("Your test is submitted");
        o.addProperty("update_entry", 0);
        return o;
    }

    /** test_rating: 1 to 5 stars and a comment for the caller's attempt ttakenid of test_id. */
    private JsonObject testRating(Req req) {
        Acc a = caller(req);
        double stars;
        try {
            stars = Double.parseDouble(req.get("rating"));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) {
            return fail("Please rate this test from 1 to 5 stars");
        }
        for (JsonElement e : attempts) {
            JsonObject t = e.getAsJsonObject();
            if (a != null && str(t, "ttakenid").equals(req.get("ttakenid")) && str(t, "test_id").equals(req.get("test_id"))
                    && str(t, "user_id").equals(a.str("user_id"))) {
                t.addProperty("rating", stars);
                t.addProperty("comment", req.get("comment"));
                return ok("Thank you for rating this test");
            }
        }
        return fail("This test attempt is not known");
    }

    /** html.php: a test taken on the web (handle 0) as a plain page with its questions and options. */
    private String testPage(Req req) {
        JsonObject paper = paper(req.get("test_id"));
        if (paper == null) {
            return "<html><body><p>No such test</p></body></html>";
        }
        StringBuilder html = new StringBuilder("<html><body><h1>" + str(paper, "test_name") + "</h1><form>");
        for (JsonElement section : paper.getAsJsonArray("sections")) {
            html.append("<h2>").append(str(section.getAsJsonObject(), "section_name")).append("</h2>");
            for (JsonElement qe : section.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject q = qe.getAsJsonObject();
                html.append("<p>").append(str(q, "question")).append("</p>");
                JsonArray options = q.has("options") ? q.getAsJsonArray("options") : new JsonArray();
                for (int i = 0; i < options.size(); i++) {
                    html.append("<label><input type=\"radio\" name=\"").append(str(q, "question_id")).append("\" value=\"")
                            .append((char) ('a' + i)).append("\">").append(options.get(i).getAsString()).append("</label><br>");
                }
            }
        }
        return html.append("</form></body></html>").toString();
    }

    private JsonObject paper(String testId) {
        JsonObject papers = data.getAsJsonObject("test_papers");
        return papers != null && papers.has(testId) ? papers.getAsJsonObject(testId) : null;
    }

    // ---------------------------------------------------------------- test analysis

    /** The caller's submitted attempt ttakenid (of testId when given; from the data, or submitted in this run), or null. */
    private JsonObject submittedAttempt(Req req, String ttakenid, String testId) {
        Acc a = caller(req);
        JsonArray all = new JsonArray();
        all.addAll(data.getAsJsonArray("attempts"));
        all.addAll(attempts);
        for (JsonElement e : all) {
            JsonObject t = e.getAsJsonObject();
            if (a != null && str(t, "ttakenid").equals(ttakenid) && str(t, "user_id").equals(a.str("user_id"))
                    && "submitted".equals(str(t, "status")) && (testId.isEmpty() || str(t, "test_id").equals(testId))) {
                return t;
            }
        }
        return null;
    }

    /** The ttaken id of the user's attempt at a test (from the data, or submitted in this run), "0" when not attempted. */
    private String ttakenOf(String betaId, String testId) {
        JsonArray all = data.getAsJsonArray("attempts").deepCopy();
        all.addAll(attempts);
        for (JsonElement e : all) {
            JsonObject at = e.getAsJsonObject();
            if (betaId.equals(str(at, "beta_id")) && testId.equals(str(at, "test_id")) && !"started".equals(str(at, "status"))) {
                return str(at, "ttakenid");
            }
        }
        return "0";
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
    }

    private static int percent(double part, double whole) {
        return whole <= 0 ? 0 : (int) Math.round(100 * part / whole);
    }

    private static int attempted(JsonObject attempt) {
        return attempt.get("correct").getAsInt() + attempt.get("wrong").getAsInt();
    }

    private static int questions(JsonObject attempt) {
        return attempt.getAsJsonArray("answers").size();
    }

    /** Share of the submitted attempts of the same test that scored at most this attempt's score. */
    private int percentileOf(JsonObject attempt) {
        int all = 0, notAbove = 0;
        for (JsonElement e : attempts) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "test_id").equals(str(attempt, "test_id")) && "submitted".equals(str(t, "status"))) {
                all++;
                notAbove += t.get("score").getAsDouble() <= attempt.get("score").getAsDouble() ? 1 : 0;
            }
        }
        return percent(notAbove, all);
    }

    /** score_card: score, accuracy, percentage, percentile, counts and average time of the caller's attempt test_taken_id. */
    private JsonObject scoreCard(Req req) {
        JsonObject t = submittedAttempt(req, req.get("test_taken_id"), "");
        if (t == null) {
            return fail("No result found for this test");
        }
        JsonObject o = ok("");
        o.addProperty("score", number(t.get("score").getAsDouble()));
        o.addProperty("accuracy", percent(t.get("correct").getAsInt(), attempted(t)) + "%");
        o.addProperty("percentage", percent(t.get("score").getAsDouble(), t.get("total_marks").getAsDouble()) + "%");
        o.addProperty("percentile", percentileOf(t));
        o.addProperty("correct", t.get("correct").getAsInt());
        o.addProperty("total_que", questions(t));
        o.addProperty("attempt", attempted(t));
        o.addProperty("avg_time_per_que", t.get("time_taken").getAsInt() / Math.max(1, questions(t)) + " sec");
        o.addProperty("rating", t.has("rating") ? t.get("rating").getAsInt() : 0);
        String until = str(paper(str(t, "test_id")), "analysis_locked_until");
        boolean locked = !until.isEmpty() && clock().isBefore(Instant.parse(until));
        o.addProperty("is_locked", locked ? 1 : 0);
        o.addProperty("avail_timestamp", until.isEmpty() ? "" : until.substring(0, 16).replace('T', ' '));
        return o;
    }

    /** score_card_gmat: verbal and quantitative score, attempted, correct and scaled score (6-51), and the total (200-800). */
    private JsonObject scoreCardGmat(Req req) {
        JsonObject t = submittedAttempt(req, req.get("ttaken_id"), req.get("test_id"));
        if (t == null) {
            return fail("No result found for this test");
        }
        JsonArray sections = paper(str(t, "test_id")).getAsJsonArray("sections");
        JsonObject s = new JsonObject();
        int allCorrect = 0;
        for (String part : new String[]{"verbal", "quantitative"}) {
            int asked = 0, tried = 0, right = 0;
            double marks = 0;
            for (JsonElement ae : t.getAsJsonArray("answers")) {
                JsonObject answer = ae.getAsJsonObject();
                JsonObject section = sections.get(answer.get("sec_no").getAsInt()).getAsJsonObject();
                if (str(section, "section_name").toLowerCase().startsWith(part.substring(0, 5))) {
                    int res = answer.get("result").getAsInt();
                    asked++;
                    tried += res == 0 ? 0 : 1;
                    right += res == 1 ? 1 : 0;
                    marks += res == 1 ? section.get("correct_marks").getAsDouble() : res == 2 ? -section.get("negative_marks").getAsDouble() : 0;
                }
            }
            allCorrect += right;
            s.addProperty(part + "_score", number(marks));
            s.addProperty(part + "_attempted", tried);
            s.addProperty(part + "_correct", right);
            s.addProperty(part + "_scaled_score", 6 + Math.round(45f * right / Math.max(1, asked)));
        }
        s.addProperty("total", 200 + 10 * Math.round(60f * allCorrect / Math.max(1, questions(t))));
        JsonArray score = new JsonArray();
        score.add(s);
        JsonObject o = ok("");
        o.add("score", score);
        return o;
    }

    /** section_wise_analysis: per section of the caller's attempt testtaken_id its questions, attempted, correct, score and time. */
    private JsonObject sectionWiseAnalysis(Req req) {
        JsonObject t = submittedAttempt(req, req.get("testtaken_id"), "");
        if (t == null) {
            return fail("No result found for this test");
        }
        JsonArray sections = paper(str(t, "test_id")).getAsJsonArray("sections");
        JsonArray out = new JsonArray();
        for (int s = 0; s < sections.size(); s++) {
            JsonObject section = sections.get(s).getAsJsonObject();
            int asked = 0, tried = 0, right = 0, time = 0;
            for (JsonElement ae : t.getAsJsonArray("answers")) {
                JsonObject answer = ae.getAsJsonObject();
                if (answer.get("sec_no").getAsInt() == s) {
                    int res = answer.get("result").getAsInt();
                    asked++;
                    tried += res == 0 ? 0 : 1;
                    right += res == 1 ? 1 : 0;
                    time += answer.get("time").getAsInt();
                }
            }
            double marks = right * section.get("correct_marks").getAsDouble() - (tried - right) * section.get("negative_marks").getAsDouble();
            JsonObject row = new JsonObject();
            row.addProperty("sec_name", str(section, "section_name"));
            row.addProperty("sec_attempt", String.valueOf(tried));
            row.addProperty("sec_correct", String.valueOf(right));
            row.addProperty("sec_score", number(marks));
            row.addProperty("sec_timetaken", time + " sec");
            row.addProperty("sec_ques", String.valueOf(asked));
            row.addProperty("sec_num", String.valueOf(s + 1));
            out.add(row);
        }
        JsonObject o = ok("");
        o.addProperty("user_subscribed", 1);
        o.add("sections", out);
        return o;
    }

    /** Seconds a question of the test may take: the test's time shared equally among its questions. */
    private int idealSeconds(JsonObject attempt) {
        return paper(str(attempt, "test_id")).get("total_time_in_sec").getAsInt() / Math.max(1, questions(attempt));
    }

    /** time_wise_analysis: time on each question of the attempt ttakenid; an answered question within its share of the time saved time. */
    private JsonObject timeWiseAnalysis(Req req) {
        JsonObject t = submittedAttempt(req, req.get("ttakenid"), req.get("test_id"));
        if (t == null) {
            return fail("No result found for this test");
        }
        JsonArray sections = paper(str(t, "test_id")).getAsJsonArray("sections");
        int ideal = idealSeconds(t), savedTime = 0, n = 0;
        JsonArray rows = new JsonArray();
        for (JsonElement ae : t.getAsJsonArray("answers")) {
            JsonObject answer = ae.getAsJsonObject();
            int time = answer.get("time").getAsInt();
            boolean saved = answer.get("result").getAsInt() != 0 && time <= ideal;
            savedTime += saved ? ideal - time : 0;
            JsonObject row = new JsonObject();
            row.addProperty("que_no", ++n);
            row.addProperty("topic_name", str(sections.get(answer.get("sec_no").getAsInt()).getAsJsonObject(), "section_name"));
            row.addProperty("time", time + " sec");
            row.addProperty("saved", saved ? 1 : 0);
            rows.add(row);
        }
        JsonObject o = ok("");
        o.addProperty("user_subscribed", 1);
        o.addProperty("saved_time", savedTime / 60 + " min " + savedTime % 60 + " sec");
        o.add("time_analysis", rows);
        return o;
    }

    /** question_wise_analysis: each question of the caller's attempt ttakenid with the answer given, the right one, its result and time. */
    private JsonObject questionWiseAnalysis(Req req) {
        JsonObject t = submittedAttempt(req, req.get("ttakenid"), req.get("test_id"));
        if (t == null) {
            return fail("No result found for this test");
        }
        JsonObject o = ok("");
        o.add("questions", t.getAsJsonArray("answers").deepCopy());
        return o;
    }

    /** friendsInCommon: the caller's attempt ttakenid beside the topper's (the best score on the same test). */
    private JsonObject friendsInCommon(Req req) {
        JsonObject you = submittedAttempt(req, req.get("ttakenid"), req.get("test_id"));
        if (you == null) {
            return fail("No result found for this test");
        }
        JsonObject topper = you;
        for (JsonElement e : attempts) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "test_id").equals(str(you, "test_id")) && "submitted".equals(str(t, "status"))
                    && t.get("score").getAsDouble() > topper.get("score").getAsDouble()) {
                topper = t;
            }
        }
        Acc topperAcc = byId(str(topper, "user_id"));
        String topperName = topper == you ? "You" : topperAcc.str("name");
        JsonObject o = ok("");
        o.addProperty("user_subscribed", 1);
        o.addProperty("topper_name", topperName);
        String[] names = {"image", "percentile", "score", "avg_time", "accuracy", "graph"};
        for (String name : names) {
            o.add(name, new JsonObject());
        }
        JsonObject[] pair = {you, topper};
        String[] side = {"you", "topper"};
        for (int i = 0; i < 2; i++) {
            JsonObject t = pair[i];
            o.getAsJsonObject("image").addProperty(side[i], byId(str(t, "user_id")).str("profile_pic"));
            o.getAsJsonObject("percentile").addProperty(side[i], percentileOf(t));
            o.getAsJsonObject("score").addProperty(side[i], number(t.get("score").getAsDouble()));
            o.getAsJsonObject("avg_time").addProperty(side[i], t.get("time_taken").getAsInt() / Math.max(1, questions(t)) + " sec");
            o.getAsJsonObject("accuracy").addProperty(side[i], percent(t.get("correct").getAsInt(), attempted(t)) + "%");
            o.getAsJsonObject("graph").addProperty(side[i], "'" + (i == 0 ? "You" : topperName).replace("'", "") + "', "
                    + attempted(t) + ", " + t.get("correct").getAsInt() + ", " + number(t.get("score").getAsDouble()));
        }
        return o;
    }

    /** submit_feedback: stars (1-5), the ids of the reasons ticked (8-29) and a comment (needed below 5 stars) for the caller's attempt. */
    private JsonObject submitFeedback(Req req) {
        JsonObject t = submittedAttempt(req, req.get("ttakenid"), req.get("test_id"));
        int stars;
        try {
            stars = Integer.parseInt(req.get("rating"));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (t == null) {
            return fail("This test attempt is not known");
        }
        if (stars < 1 || stars > 5) {
            return fail("Please Rate this Test");
        }
        for (String id : req.get("feedback_id").split(",")) {
            if (!id.matches("\\d+") || Integer.parseInt(id) < 8 || Integer.parseInt(id) > 29) {
                return fail("Please select a reason.");
            }
        }
        if (stars < 5 && req.get("comment").isEmpty()) {
            return fail("Suggestion field is mandatory.");
        }
        t.addProperty("rating", stars);
        t.addProperty("comment", req.get("comment"));
        t.addProperty("feedback_id", req.get("feedback_id"));
        return ok("Thank you for your feedback");
    }

    private String categoryName(String id) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- class PPTs and online sessions

    /** combine_data: the answer of its type (4: assigned PPTs); other types belong to other screens. */
    private JsonObject combineData(Req req) {
        Function<Req, JsonObject> h = combineTypes.get(req.get("type"));
        return h == null ? fail("Unknown type") : h.apply(req);
    }

    /**
     * combine_data type 4 (user_id = beta_id, current_page, search_str): the PPTs of the caller's classes, newest first,
     * 5 a page: classes held that the caller attended or whose PPT request was accepted (rating_alert 1, or 0 once rated),
     * and classes still to come (rating_alert 2).
     */
    private JsonObject assignedPpts(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        String me = a.str("beta_id");
        String search = req.get("search_str").toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : classesOf(me, "", "")) {
            boolean held = !classDate(c).isAfter(today());
            boolean mine = has(c, "present", me) || requestStatus(me, str(c, "topic_id")) == 2;
            if ((!held || mine) && (str(c, "topic") + " " + str(c, "ppt_name")).toLowerCase().contains(search)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"topic_id", "ppt_id", "ppt_name", "embedid", "pptlink"}) {
                    o.addProperty(k, str(c, k));
                }
                o.addProperty("Topic", str(c, "topic"));
                o.addProperty("due_date", str(c, "date"));
                o.addProperty("active", 1);
                o.addProperty("rating_alert", !held ? 2 : has(c, "rated_by", me) ? 0 : 1);
                o.addProperty("Schedule_day", String.valueOf(classDate(c).getDayOfMonth()));
                o.addProperty("Schedule_month", classDate(c).format(DateTimeFormatter.ofPattern("MMM")));
                o.addProperty("session_date", classDate(c).format(DateTimeFormatter.ofPattern("dd MMM yyyy")));
                list.add(o);
            }
        }
        if (list.isEmpty()) {
            return fail("No PPT has been assigned to you yet");
        }
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "due_date")).reversed());
        int pages = (list.size() + 4) / 5;
        int page = req.get("current_page").matches("[0-9]{1,6}") ? Integer.parseInt(req.get("current_page")) : 1;
        page = Math.max(1, Math.min(pages, page));
        JsonArray schedule = new JsonArray();
        list.subList((page - 1) * 5, Math.min(list.size(), page * 5)).forEach(schedule::add);
        JsonObject o = ok("");
        o.addProperty("current_page", page);
        o.addProperty("total_pages", pages);
        o.add("schedule", schedule);
        return o;
    }

    /** student_schedule_topics (beta_id): the caller's batches with their subjects and each subject's topic names. */
    private JsonObject scheduleTopics(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        JsonArray batches = new JsonArray();
        for (JsonObject b : batchesOf(a.str("beta_id"))) {
            JsonArray subjects = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("subjects")) {
                JsonObject s = e.getAsJsonObject();
                JsonArray topics = new JsonArray();
                for (JsonElement c : s.getAsJsonArray("classes")) {
                    JsonElement topic = c.getAsJsonObject().get("topic");
                    if (!topics.contains(topic)) {
                        topics.add(topic);
                    }
                }
                JsonObject subject = new JsonObject();
                subject.addProperty("subject_id", str(s, "subject_id"));
                subject.addProperty("subject_name", str(s, "subject_name"));
                JsonObject named = new JsonObject();
                named.add("topics", topics);
                subject.add(str(s, "subject_name"), named);
                subjects.add(subject);
            }
            JsonObject batch = new JsonObject();
            batch.addProperty("batch_id", str(b, "batch_id"));
            batch.addProperty("batch_name", str(b, "batch_name"));
            batch.add("subjects", subjects);
            batches.add(batch);
        }
        if (batches.size() == 0) {
            return fail("You have not been added to any batch yet");
        }
        JsonObject o = ok("");
        o.add("batches", batches);
        return o;
    }

    /**
     * student_schedule_topic_ppts (beta_id, batch_id, subject_id, topic = topic name): the classes of that topic held so far
     * that the caller missed, each with the state of the caller's PPT request (0 none, 1 requested, 2 accepted, 3 rejected).
     */
    private JsonObject missedTopics(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        String me = a.str("beta_id");
        if (batchesOf(me).stream().noneMatch(b -> str(b, "batch_id").equals(req.get("batch_id")))) {
            return fail("You are not in this batch");
        }
        JsonArray missed = new JsonArray();
        for (JsonObject c : classesOf(me, req.get("batch_id"), req.get("subject_id"))) {
            if (str(c, "topic").equalsIgnoreCase(req.get("topic")) && !classDate(c).isAfter(today()) && !has(c, "present", me)) {
                JsonObject o = new JsonObject();
                o.addProperty("topic_name", str(c, "topic"));
                o.addProperty("date", classDate(c).format(DateTimeFormatter.ofPattern("dd MMM yyyy")));
                o.addProperty("topic_id", str(c, "topic_id"));
                o.addProperty("request_ppt", requestStatus(me, str(c, "topic_id")));
                missed.add(o);
            }
        }
        JsonObject o = ok("");
        o.add("missed_topics", missed);
        return o;
    }

    /** user_request_ppt (user_id = beta_id, topic_id): asks the tutor for the PPT of a class the caller missed (state 1). */
    private JsonObject requestPpt(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        String me = a.str("beta_id");
        for (JsonObject c : classesOf(me, "", "")) {
            if (str(c, "topic_id").equals(req.get("topic_id")) && !classDate(c).isAfter(today())) {
                if (has(c, "present", me)) {
                    return fail("You attended this class: its PPT is in your assigned PPTs");
                }
                if (requestStatus(me, str(c, "topic_id")) != 0) {
                    return fail("You have already requested the PPT of this class");
                }
                JsonObject r = new JsonObject();
                r.addProperty("beta_id", me);
                r.addProperty("topic_id", str(c, "topic_id"));
                r.addProperty("status", 1);
                schedule().getAsJsonArray("ppt_requests").add(r);
                return ok("Your request for the PPT of " + str(c, "topic") + " has been sent to your tutor");
            }
        }
        return fail("No class of yours was found for this topic");
    }

    /**
     * mob_services_11.php action=online_sessions (user_id, beta_id): the online sessions of the caller's batches,
     * split into upcoming (not over yet, soonest first) and past (latest first, with the recording), with times in seconds
     * (join opens 15 minutes before the start; current_time is the server's now); zoom_handle 1 for Zoom centres.
     */
    private JsonObject onlineSessions(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        List<String> batchIds = new ArrayList<>();
        batchesOf(a.str("beta_id")).forEach(b -> batchIds.add(str(b, "batch_id")));
        String zoom = has(schedule(), "zoom_centres", a.str("client_id")) ? "1" : "0";
        long current = clock().getEpochSecond();
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonElement e : schedule().getAsJsonArray("online_sessions")) {
            if (batchIds.contains(str(e.getAsJsonObject(), "batch_id"))) {
                sessions.add(e.getAsJsonObject());
            }
        }
        sessions.sort(Comparator.comparing(s -> str(s, "start")));
        JsonArray upcoming = new JsonArray();
        JsonArray past = new JsonArray();
        for (JsonObject s : sessions) {
            LocalDateTime start = LocalDateTime.parse(str(s, "start"));
            long from = start.toEpochSecond(zone());
            long to = from + 60L * s.get("minutes").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("topic", str(s, "topic"));
            o.addProperty("date", start.format(DateTimeFormatter.ofPattern("dd MMM yyyy")));
            o.addProperty("time", start.format(DateTimeFormatter.ofPattern("hh:mm a")) + " - "
                    + start.plusMinutes(s.get("minutes").getAsInt()).format(DateTimeFormatter.ofPattern("hh:mm a")));
            for (String k : new String[]{"link", "password", "sessioncode", "account_id", "attendeepwd"}) {
                o.addProperty(k, str(s, k));
            }
            o.addProperty("zoomrec_link", to <= current ? str(s, "recording") : "");
            o.addProperty("activate_from", from - 15 * 60);
            o.addProperty("activate_to", to);
            o.addProperty("current_time", current);
            o.addProperty("difference", from - current);
            o.addProperty("zoom_handle", zoom);
            if (to > current) {
                upcoming.add(o);
            } else {
                past.asList().add(0, o);
            }
        }
        JsonObject o = ok("");
        o.addProperty("zoom_handle", Integer.parseInt(zoom));
        o.add("upcoming_sessions", upcoming);
        o.add("past_sessions", past);
        return o;
    }

    private JsonObject schedule() {
        return data.getAsJsonObject("class_schedule");
    }

    private ZoneOffset zone() {
        return ZoneOffset.of(str(schedule(), "time_zone"));
    }

    private Instant clock() {
        return now != null ? now : Instant.now();
    }

    private LocalDate today() {
        return LocalDate.ofInstant(clock(), zone());
    }

    /** Today for the GK stories: the stand-in's clock in the device's zone, since the GK screen asks by the device's date. */
    private LocalDate gkToday() {
        return LocalDate.ofInstant(clock(), ZoneId.systemDefault());
    }

    private static LocalDate classDate(JsonObject c) {
        return LocalDate.parse(str(c, "date"));
    }

    /** The batches whose students include this beta_id. */
    private List<JsonObject> batchesOf(String betaId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : schedule().getAsJsonArray("batches")) {
            if (has(e.getAsJsonObject(), "students", betaId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The classes of the caller's batches (one batch and subject when given, "" for all). */
    private List<JsonObject> classesOf(String betaId, String batchId, String subjectId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : batchesOf(betaId)) {
            for (JsonElement s : b.getAsJsonArray("subjects")) {
                boolean wanted = (batchId.isEmpty() || batchId.equals(str(b, "batch_id")))
                        && (subjectId.isEmpty() || subjectId.equals(str(s.getAsJsonObject(), "subject_id")));
                if (wanted) {
                    s.getAsJsonObject().getAsJsonArray("classes").forEach(c -> list.add(c.getAsJsonObject()));
                }
            }
        }
        return list;
    }

    /** The state of the caller's PPT request for a class: 0 none, 1 requested, 2 accepted, 3 rejected. */
    private int requestStatus(String betaId, String topicId) {
        for (JsonElement e : schedule().getAsJsonArray("ppt_requests")) {
            JsonObject r = e.getAsJsonObject();
            if (betaId.equals(str(r, "beta_id")) && topicId.equals(str(r, "topic_id"))) {
                return r.get("status").getAsInt();
            }
        }
        return 0;
    }

    /** Whether the array o.name holds the string value. */
    private static boolean has(JsonObject o, String name, String value) {
        for (JsonElement e : o.getAsJsonArray(name)) {
            if (value.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * remedial_test_services.php: action remedial_testwise lists a remedial test for each weak section (under 60% correct) of the
     * caller's attempt ttakenid, with its own attempt once taken; remedial_generate makes that section into a test ("gen..." id).
     */
    private JsonObject remedialTestServices(Req req) {
        if (req.get("action").equals("remedial_tab_list") || req.get("action").equals("remedial_overall")
                || (req.get("action").equals("remedial_generate") && req.get("type").equals("2"))) {
            return remedialByCategory(req);
        }
        if (req.get("action").equals("history_tab")) {
            JsonObject o = ok("");
            o.add("data", testLists().getAsJsonArray("history_tabs").deepCopy());
            return o;
        } else if (req.get("action").equals("remedial_history")) {
            return testHistory(req);
        }
        boolean generate = req.get("action").equals("remedial_generate");
        if (!generate && !req.get("action").equals("remedial_testwise")) {
            return fail("Unknown action");
        }
        JsonObject t = submittedAttempt(req, req.get("ttakenid"), req.get("test_id"));
        if (t == null || (generate && !req.get("type").equals("1"))) {
            return fail("No result found for this test");
        }
        JsonObject paper = paper(str(t, "test_id"));
        JsonArray sections = paper.getAsJsonArray("sections");
        JsonArray rows = new JsonArray();
        for (int s = 0; s < sections.size(); s++) {
            JsonObject section = sections.get(s).getAsJsonObject();
            int asked = 0, right = 0;
            for (JsonElement ae : t.getAsJsonArray("answers")) {
                JsonObject answer = ae.getAsJsonObject();
                asked += answer.get("sec_no").getAsInt() == s ? 1 : 0;
                right += answer.get("sec_no").getAsInt() == s && answer.get("result").getAsInt() == 1 ? 1 : 0;
            }
            String genId = "gen" + str(t, "ttakenid") + "_" + str(section, "section_id");
            if (right * 100 >= asked * 60 || (generate && !req.get("subject_id").equals(str(section, "section_id")))) {
                continue;
            }
            JsonObject papers = data.getAsJsonObject("test_papers");
            if (generate && !papers.has(genId)) {
                JsonObject remedial = paper.deepCopy();
                remedial.addProperty("test_name", "Remedial test: " + str(section, "section_name"));
                remedial.addProperty("total_time_in_sec", idealSeconds(t) * asked);
                remedial.add("sections", new JsonArray());
                remedial.getAsJsonArray("sections").add(section.deepCopy());
                papers.add(genId, remedial);
            }
            String taken = "0";
            for (JsonElement e : attempts) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "test_id").equals(genId) && str(r, "user_id").equals(str(t, "user_id")) && "submitted".equals(str(r, "status"))) {
                    taken = str(r, "ttakenid");
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("test_name", "Remedial test: " + str(section, "section_name"));
            row.addProperty("subject_id", str(section, "section_id"));
            row.addProperty("total_questions", asked);
            row.addProperty("total_time", (idealSeconds(t) * asked + 59) / 60);
            row.addProperty("test_id", papers.has(genId) ? genId : "");
            row.addProperty("ttakenid", taken);
            row.addProperty("weak_topics", str(section, "section_name") + ": " + right + " of " + asked + " correct");
            row.addProperty("section_count", 1);
            row.addProperty("category_name", categoryName(str(paper, "category_id")));
            row.addProperty("lang", 1);
            row.addProperty("isMock", 0);
            row.addProperty("date", today().format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH)));
            row.addProperty("handle", "1");
            row.addProperty("is_header", "0");
            row.addProperty("locked", "0");
            rows.add(row);
        }
        if (rows.size() == 0) {
            return fail(generate ? "This section needs no remedial test" : "No weak areas in this test");
        }
        if (generate) {
            JsonObject o = ok("");
            copyInto(rows.get(0).getAsJsonObject(), o);
            o.addProperty("handle", 1);
            o.addProperty("html_link", "");
            o.addProperty("is_header", 0);
            o.addProperty("ttaken_id", "0");
            return o;
        }
        JsonObject o = ok("");
        o.add("data", rows);
        return o;
    }

    // ---------------------------------------------------------------- test lists

    private JsonObject testLists() {
        return data.getAsJsonObject("test_lists");
    }

    /** A test of the tests list, or of test_lists.tests (tests only the lists show). */
    private JsonObject listTest(String testId) {
        JsonObject t = test(testId);
        if (t != null) {
            return t;
        }
        for (JsonElement e : testLists().getAsJsonArray("tests")) {
            if (testId.equals(str(e.getAsJsonObject(), "test_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The attempts of a test that are done (from the data, or submitted in this run). */
    private List<JsonObject> doneAttempts(String testId) {
        List<JsonObject> done = new ArrayList<>();
        JsonArray all = data.getAsJsonArray("attempts").deepCopy();
        all.addAll(attempts);
        for (JsonElement e : all) {
            JsonObject at = e.getAsJsonObject();
            if (testId.equals(str(at, "test_id")) && !"started".equals(str(at, "status"))) {
                done.add(at);
            }
        }
        return done;
    }

    /** Mean of the stars the attempts of a test got (test_rating), 0 when none. */
    private double ratingOf(String testId) {
        double sum = 0;
        int n = 0;
        for (JsonObject at : doneAttempts(testId)) {
            if (at.has("rating")) {
                sum += at.get("rating").getAsDouble();
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** The comments on a test, newest first: those of the data and those given with a rating in this run. */
    private List<JsonObject> commentsOf(String testId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : testLists().getAsJsonArray("comments")) {
            if (testId.equals(str(e.getAsJsonObject(), "test_id"))) {
                list.add(e.getAsJsonObject());
            }
        }
        for (JsonObject at : doneAttempts(testId)) {
            if (!str(at, "comment").isEmpty()) {
                list.add(at);
            }
        }
        list.sort(Comparator.comparing((JsonObject c) -> str(c, "postedon")).reversed());
        return list;
    }

    /**
     * exam_prep.php exam_level_products (category_id, exam_level_id, sub_cat_id): the products of that sub-category
     * (test_lists.sub_categories), each with its test count and how many of them the caller took.
     */
    private JsonObject examLevelProducts(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        JsonArray products = new JsonArray();
        for (JsonElement e : testLists().getAsJsonArray("sub_categories")) {
            JsonObject sub = e.getAsJsonObject();
            if (str(sub, "sub_cat_id").equals(req.get("sub_cat_id")) && str(sub, "category_id").equals(req.get("category_id"))
                    && str(sub, "exam_level_id").equals(req.get("exam_level_id"))) {
                int attempted = 0;
                for (JsonElement id : sub.getAsJsonArray("test_ids")) {
                    attempted += "0".equals(ttakenOf(a.str("beta_id"), id.getAsString())) ? 0 : 1;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", str(sub, "product_id"));
                o.addProperty("name", str(sub, "name"));
                o.addProperty("total_tests", sub.getAsJsonArray("test_ids").size());
                o.addProperty("total_attempted", attempted);
                products.add(o);
            }
        }
        JsonObject o = ok("");
        o.add("product_list", products);
        return o;
    }

    /**
     * exam_prep.php test_list (category_id, exam_level_id, sub_cat_id, prod_id): the tests of that product (test_lists.sub_categories),
     * each with the caller's attempt; a locked test (lock_type 1) is not unlocked.
     */
    private JsonObject testList(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        for (JsonElement e : testLists().getAsJsonArray("sub_categories")) {
            JsonObject sub = e.getAsJsonObject();
            if (!str(sub, "sub_cat_id").equals(req.get("sub_cat_id")) || !str(sub, "category_id").equals(req.get("category_id"))
                    || !str(sub, "exam_level_id").equals(req.get("exam_level_id")) || !str(sub, "product_id").equals(req.get("prod_id"))) {
                continue;
            }
            JsonArray rows = new JsonArray();
            for (JsonElement id : sub.getAsJsonArray("test_ids")) {
                JsonObject t = listTest(id.getAsString());
                if (!listed(req, t)) {
                    continue;
                }
                String ttaken = ttakenOf(a.str("beta_id"), str(t, "test_id"));
                JsonObject row = new JsonObject();
                row.addProperty("id", str(t, "test_id"));
                row.addProperty("name", str(t, "name"));
                row.addProperty("test_type", str(t, "test_type"));
                row.addProperty("q_ids", "");
                row.addProperty("unlocked", "1".equals(str(t, "lock_type")) ? 0 : 1);
                row.addProperty("total_time", Integer.parseInt(str(t, "total_time")) * 60);
                row.addProperty("isMock", t.get("is_mock").getAsInt());
                row.addProperty("lang", t.get("lang").getAsInt());
                row.addProperty("date", str(t, "available_from"));
                row.addProperty("section_cnt", Integer.parseInt(str(t, "section_count")));
                row.addProperty("play_as_challange", "Challenge".equals(str(t, "test_type")) ? 1 : 0);
                row.addProperty("offline_online", strOr(t, "offline_online", "1"));
                row.addProperty("link", link(str(t, "link")));
                row.addProperty("attempted", "0".equals(ttaken) ? 0 : 1);
                row.addProperty("test_taken_id", ttaken);
                row.addProperty("num_ques", t.get("total_ques").getAsInt());
                row.addProperty("handle", Integer.parseInt(str(t, "handle")));
                row.addProperty("is_header", Integer.parseInt(str(t, "is_header")));
                rows.add(row);
            }
            JsonObject o = ok("");
            o.add("test_list", rows);
            return o;
        }
        return fail("No tests found in this section");
    }

    /** Whether a test list shows test t: one asked for challenges (ischallenge true) only the Challenge tests. */
    private static boolean listed(Req req, JsonObject t) {
        return !"true".equals(req.get("ischallenge")) || "Challenge".equals(str(t, "test_type"));
    }

    /**
     * exam_prep.php search_test (keyword, cid, filter rating/attempts/latest/name, list_order, pg, ischallenge): the tests of
     * category cid (no cid: the caller's courses) whose names hold every word of the keyword, sorted, test_lists.search_page_size a page.
     */
    private JsonObject searchTest(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        String[] words = req.get("keyword").toLowerCase(Locale.ENGLISH).split("\\s+");
        JsonObject target = a.target("enrolled_cat_ids");
        JsonArray enrolled = target.has("enrolled_cat_ids") ? target.getAsJsonArray("enrolled_cat_ids") : new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        JsonArray all = data.getAsJsonArray("tests").deepCopy();
        all.addAll(testLists().getAsJsonArray("tests"));
        for (JsonElement e : all) {
            JsonObject t = e.getAsJsonObject();
            boolean match = (req.get("cid").isEmpty() ? enrolled.contains(t.get("category_id")) : str(t, "category_id").equals(req.get("cid")))
                    && !req.get("keyword").isEmpty()
                    && listed(req, t);
            for (String w : words) {
                match &= str(t, "name").toLowerCase(Locale.ENGLISH).contains(w);
            }
            if (match) {
                found.add(t);
            }
        }
        if (found.isEmpty()) {
            return fail("No tests found for <b>" + req.get("keyword") + "</b>");
        }
        Comparator<JsonObject> order;
        switch (req.get("filter")) {
            case "attempts":
                order = Comparator.comparingInt(t -> doneAttempts(str(t, "test_id")).size());
                break;
            case "latest":
                order = Comparator.comparing(t -> str(t, "available_from"));
                break;
            case "name":
                order = Comparator.comparing(t -> str(t, "name"));
                break;
            default:
                order = Comparator.comparingDouble(t -> ratingOf(str(t, "test_id")));
                break;
        }
        found.sort("desc".equals(req.get("list_order")) ? order.reversed() : order);
        int size = testLists().get("search_page_size").getAsInt();
        int pages = (found.size() + size - 1) / size;
        int page = Math.max(1, Math.min(pages, Integer.parseInt("0" + digits(req.get("pg")))));
        JsonArray rows = new JsonArray();
        for (JsonObject t : found.subList((page - 1) * size, Math.min(found.size(), page * size))) {
            String id = str(t, "test_id");
            String ttaken = ttakenOf(a.str("beta_id"), id);
            JsonObject row = new JsonObject();
            row.addProperty("rating", number(ratingOf(id)));
            row.addProperty("testName", str(t, "name"));
            row.addProperty("testId", id);
            row.addProperty("comments", String.valueOf(commentsOf(id).size()));
            row.addProperty("totalQues", str(t, "total_ques"));
            row.addProperty("totalTime", String.valueOf(Integer.parseInt(str(t, "total_time")) * 60));
            row.addProperty("totalAttempts", String.valueOf(doneAttempts(id).size()));
            row.addProperty("is_attempt", "0".equals(ttaken) ? 0 : 1);
            row.addProperty("ttaken", ttaken);
            row.addProperty("handle", Integer.parseInt(str(t, "handle")));
            row.addProperty("is_header", Integer.parseInt(str(t, "is_header")));
            row.addProperty("lock_type", "1".equals(str(t, "lock_type")) ? "0" : "1"); // the search list's lock_type: 0 locked, 1 open
            row.addProperty("date", str(t, "available_from"));
            row.addProperty("play_as_challange", "Challenge".equals(str(t, "test_type")) ? 1 : 0);
            row.addProperty("section_cnt", Integer.parseInt(str(t, "section_count")));
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("current_page", String.valueOf(page));
        o.addProperty("totalPages", String.valueOf(pages));
        o.add("test_list", rows);
        return o;
    }

    /** mobapp_search.php comment_list (testId, pg): the test's comments, test_lists.comments_page_size a page; only "message" when none. */
    private JsonObject commentList(Req req) {
        if (!req.get("action").equals("comment_list")) {
            return fail("Unknown action");
        }
        List<JsonObject> comments = commentsOf(req.get("testId"));
        if (comments.isEmpty()) {
            JsonObject o = new JsonObject();
            o.addProperty("message", "No comments yet");
            return o;
        }
        int size = testLists().get("comments_page_size").getAsInt();
        int pages = (comments.size() + size - 1) / size;
        int page = Math.max(1, Math.min(pages, Integer.parseInt("0" + digits(req.get("pg")))));
        JsonArray rows = new JsonArray();
        for (JsonObject c : comments.subList((page - 1) * size, Math.min(comments.size(), page * size))) {
            Acc by = byId(str(c, "beta_id"));
            JsonObject row = new JsonObject();
            row.addProperty("uid", str(c, "beta_id"));
            row.addProperty("image", "");
            row.addProperty("uname", by == null ? "" : by.str("name"));
            row.addProperty("postedon", str(c, "postedon"));
            row.addProperty("comment", str(c, "comment"));
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("testId", req.get("testId"));
        o.addProperty("current_page", page);
        o.addProperty("total_pages", pages);
        o.addProperty("total_comments", String.valueOf(comments.size()));
        o.add("comments", rows);
        return o;
    }

    /**
     * remedial_test_services.php by category: remedial_tab_list (the caller's enrolled categories), remedial_overall
     * (category_id, current_page: the weak sections of the caller's submitted tests of that category, 10 a page) and
     * remedial_generate type 2 (category_id, subject_id: the remedial test of the latest such attempt).
     */
    private JsonObject remedialByCategory(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        if (req.get("action").equals("remedial_tab_list")) {
            JsonObject target = a.target("enrolled_cat_ids");
            JsonArray tabs = new JsonArray();
            for (JsonElement id : target.has("enrolled_cat_ids") ? target.getAsJsonArray("enrolled_cat_ids") : new JsonArray()) {
                JsonObject tab = new JsonObject();
                tab.addProperty("category_name", categoryName(id.getAsString()));
                tab.addProperty("category_id", id.getAsString());
                tabs.add(tab);
            }
            if (tabs.size() == 0) {
                return fail("You are not enrolled in any course yet");
            }
            JsonObject o = ok("");
            o.add("data", tabs);
            return o;
        }
        JsonArray rows = new JsonArray();
        for (int i = attempts.size() - 1; i >= 0; i--) {
            JsonObject t = attempts.get(i).getAsJsonObject();
            JsonObject paper = paper(str(t, "test_id"));
            if (!str(t, "user_id").equals(a.str("user_id")) || !"submitted".equals(str(t, "status")) || paper == null
                    || !str(paper, "category_id").equals(req.get("category_id"))) {
                continue;
            }
            Req sub = new Req();
            sub.path = req.path;
            sub.identity = req.identity;
            sub.fields.putAll(req.fields);
            sub.fields.put("action", req.get("action").equals("remedial_generate") ? "remedial_generate" : "remedial_testwise");
            sub.fields.put("type", "1");
            sub.fields.put("ttakenid", str(t, "ttakenid"));
            sub.fields.put("test_id", str(t, "test_id"));
            JsonObject r = remedialTestServices(sub);
            if (r.get("success").getAsInt() == 1 && req.get("action").equals("remedial_generate")) {
                return r;
            } else if (r.get("success").getAsInt() == 1) {
                rows.addAll(r.getAsJsonArray("data"));
            }
        }
        if (rows.size() == 0) {
            return fail(req.get("action").equals("remedial_generate") ? "No remedial test for this topic"
                    : "No remedial tests yet: tests of this course you submit with weak sections give them");
        }
        return tenAPage(req, rows, "data");
    }

    /**
     * Test history: mob_services_11.php test_history and remedial_test_services.php remedial_history (current_page; filters
     * category_id, sub_cat_id, test_type 1 normal / 2 remedial / 3 generated / 4 challenge, from_date, to_date as yyyy-MM-dd):
     * the caller's submitted attempts, newest first, 10 a page; remedial_history holds only the remedial ones.
     */
    private JsonObject testHistory(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        List<String> inSub = null;
        for (JsonElement e : testLists().getAsJsonArray("sub_categories")) {
            if (str(e.getAsJsonObject(), "sub_cat_id").equals(req.get("sub_cat_id"))) {
                inSub = inSub == null ? new ArrayList<>() : inSub;
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("test_ids")) {
                    inSub.add(id.getAsString());
                }
            }
        }
        String type = req.get("action").equals("remedial_history") ? "2" : req.get("test_type");
        JsonArray rows = new JsonArray();
        for (int i = attempts.size() - 1; i >= 0; i--) {
            JsonObject t = attempts.get(i).getAsJsonObject();
            String testId = str(t, "test_id");
            boolean remedial = testId.startsWith("gen");
            JsonObject paper = paper(testId);
            JsonObject meta = remedial ? null : listTest(testId);
            String kind = remedial ? "Remedial" : meta == null ? "Mock" : str(meta, "test_type");
            String date = str(t, "submitted_on");
            if (!str(t, "user_id").equals(a.str("user_id")) || !"submitted".equals(str(t, "status"))
                    || (!req.get("category_id").isEmpty() && !req.get("category_id").equals(str(paper, "category_id")))
                    || (inSub != null && !inSub.contains(testId)) || (!req.get("sub_cat_id").isEmpty() && inSub == null)
                    || (type.equals("1") && (remedial || kind.equals("Challenge"))) || (type.equals("2") && !remedial)
                    || type.equals("3") || (type.equals("4") && !kind.equals("Challenge"))
                    || (!req.get("from_date").isEmpty() && date.compareTo(req.get("from_date")) < 0)
                    || (!req.get("to_date").isEmpty() && date.compareTo(req.get("to_date")) > 0)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("test_name", str(paper, "test_name"));
            row.addProperty("testId", testId);
            row.addProperty("score", number(t.get("score").getAsDouble()));
            row.addProperty("max_score", number(t.get("total_marks").getAsDouble()));
            row.addProperty("test_taken", str(t, "ttakenid"));
            row.addProperty("added_date", date);
            row.addProperty("category_id", str(paper, "category_id"));
            row.addProperty("category", categoryName(str(paper, "category_id")));
            row.addProperty("handle", Integer.parseInt(strOr(meta, "handle", "1")));
            row.addProperty("is_header", 0);
            row.addProperty("section_count", paper.getAsJsonArray("sections").size());
            row.addProperty("isMock", meta == null ? 0 : meta.get("is_mock").getAsInt());
            row.addProperty("lang", Integer.parseInt(strOr(meta, "lang", "1")));
            row.addProperty("test_type", kind);
            row.addProperty("isSubjectiveTest", "0");
            row.addProperty("tot_ques", String.valueOf(questions(t)));
            row.addProperty("lot_id", "0");
            row.addProperty("phase_text", "");
            rows.add(row);
        }
        if (rows.size() == 0) {
            return fail("No tests taken yet");
        }
        return tenAPage(req, rows, "test_history");
    }

    /** The page current_page asks for (kept within 1..pages) of rows, 10 a page, under key, with current_page and total_pages. */
    private JsonObject tenAPage(Req req, JsonArray rows, String key) {
        int pages = (rows.size() + 9) / 10;
        int page = Math.max(1, Math.min(pages, Integer.parseInt("0" + digits(req.get("current_page")))));
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(rows.size(), page * 10); i++) {
            shown.add(rows.get(i));
        }
        JsonObject o = ok("");
        o.addProperty("current_page", page);
        o.addProperty("total_pages", pages);
        o.add(key, shown);
        return o;
    }

    /** mob_services_11.php get_test_categories: the caller's courses, each with its sub-categories when show_sub_cat is 1. */
    private JsonObject testCategories(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        JsonObject target = a.target("enrolled_cat_ids");
        JsonArray courses = new JsonArray();
        for (JsonElement id : target.has("enrolled_cat_ids") ? target.getAsJsonArray("enrolled_cat_ids") : new JsonArray()) {
            JsonObject c = new JsonObject();
            c.addProperty("course_id", id.getAsString());
            c.addProperty("course_name", categoryName(id.getAsString()));
            JsonArray subs = new JsonArray();
            Set<String> listed = new HashSet<>();
            for (JsonElement e : testLists().getAsJsonArray("sub_categories")) {
                if (req.get("show_sub_cat").equals("1") && str(e.getAsJsonObject(), "category_id").equals(id.getAsString())
                        && listed.add(str(e.getAsJsonObject(), "sub_cat_id"))) {
                    JsonObject s = new JsonObject();
                    s.addProperty("course_sub_id", str(e.getAsJsonObject(), "sub_cat_id"));
                    // the sub-category's own name on its category page (the entries of sub_categories are its products)
                    JsonObject sub = subCat(a, id.getAsString(), str(e.getAsJsonObject(), "exam_level_id"), str(e.getAsJsonObject(), "sub_cat_id"));
                    s.addProperty("course_sub_name", str(sub == null ? e.getAsJsonObject() : sub, sub == null ? "name" : "sub_cat_name"));
                    subs.add(s);
                }
            }
            c.add("course_detail", subs);
            courses.add(c);
        }
        if (courses.size() == 0) {
            return fail("You are not enrolled in any course yet");
        }
        JsonObject o = ok("");
        o.add("courses", courses);
        return o;
    }

    /**
     * combine_data type 0 (assigned) and 1 (missed), user_id = beta_id, current_page: the tests the caller's tutors assigned
     * (test_lists.assigned_tests), 10 a page, with status 1 before its start date, 2 once open, 0 when missed. A test still open (due_date not past) or taken is assigned; one past its due
     * date and not taken is missed, with test_requested 1 once the student asked for it again (user_request_test).
     */
    private JsonObject tutorTests(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        boolean missed = req.get("type").equals("1");
        JsonArray rows = new JsonArray();
        for (JsonElement e : testLists().getAsJsonArray("assigned_tests")) {
            JsonObject as = e.getAsJsonObject();
            JsonObject t = listTest(str(as, "test_id"));
            String ttaken = ttakenOf(a.str("beta_id"), str(t, "test_id"));
            boolean over = LocalDate.parse(str(as, "due_date")).isBefore(today()) && "0".equals(ttaken);
            if (!a.str("beta_id").equals(str(as, "beta_id")) || over != missed) {
                continue;
            }
            JsonObject taken = null;
            for (JsonElement at : attempts) {
                if (str(at.getAsJsonObject(), "ttakenid").equals(ttaken)) {
                    taken = at.getAsJsonObject();
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("testid", str(t, "test_id"));
            row.addProperty("test_name", str(t, "name"));
            row.addProperty("handle", Integer.parseInt(str(t, "handle")));
            row.addProperty("link", str(t, "link"));
            row.addProperty("is_header", Integer.parseInt(str(t, "is_header")));
            row.addProperty("lang", t.get("lang").getAsInt());
            row.addProperty("ttakenid", Integer.parseInt(ttaken));
            row.addProperty("max_score", taken == null ? 0 : (int) taken.get("total_marks").getAsDouble());
            row.addProperty("tot_ques", t.get("total_ques").getAsInt());
            row.addProperty("total_time", Integer.parseInt(str(t, "total_time")));
            row.addProperty("added_date", str(as, "assigned_on"));
            row.addProperty("category_id", str(t, "category_id"));
            row.addProperty("cat_name", categoryName(str(t, "category_id")));
            row.addProperty("ismock", t.get("is_mock").getAsInt());
            row.addProperty("status", missed ? 0 : LocalDate.parse(str(as, "start_date")).isAfter(today()) ? 1 : 2);
            row.addProperty("score", taken == null ? "" : number(taken.get("score").getAsDouble()));
            row.addProperty("lot_id", str(t, "lot_id"));
            row.addProperty("isSubjectiveTest", Integer.parseInt(str(t, "is_subjective")));
            row.addProperty("isUploaded", strOr(as, "is_uploaded", "0"));
            row.addProperty("isChecked", "0");
            row.addProperty("isResultReleased", "0");
            row.addProperty("phase_text", str(t, "phase"));
            row.addProperty("test_level", 0);
            row.addProperty("pdf_link", "");
            row.addProperty("total_score", taken == null ? "" : number(taken.get("total_marks").getAsDouble()));
            row.addProperty("start_date", str(as, "start_date"));
            row.addProperty("due_date", str(as, "due_date"));
            row.addProperty("tot_time", str(t, "total_time") + " min");
            row.addProperty("subjective_status", "");
            row.addProperty("percentage", taken == null ? "" : String.valueOf(percent(taken.get("score").getAsDouble(), taken.get("total_marks").getAsDouble())));
            row.addProperty("graph_data", "");
            row.addProperty("section_count", str(t, "section_count"));
            row.addProperty("test_requested", as.has("requested") ? 1 : 0);
            rows.add(row);
        }
        if (rows.size() == 0) {
            return fail(missed ? "No missed tests" : "No tests assigned to you yet");
        }
        return tenAPage(req, rows, "test_history");
    }

    /** The assigned videos (type 2) or PDFs (type 3) of test_lists.assigned_media for a caller. */
    private List<JsonObject> assignedMedia(Acc a, String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : testLists().getAsJsonArray("assigned_media")) {
            JsonObject m = e.getAsJsonObject();
            if (a.str("beta_id").equals(str(m, "beta_id")) && type.equals(str(m, "type"))) {
                rows.add(m);
            }
        }
        return rows;
    }

    /** mob_services_11.php test_dropdown (user_id): the kinds the caller has assigned, tests always first. */
    private JsonObject testDropdown(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        JsonArray types = new JsonArray();
        String[] names = {"Tests", "Videos", "PDFs"};
        for (int id = 1; id <= 3; id++) {
            if (id == 1 || !assignedMedia(a, String.valueOf(id)).isEmpty()) {
                JsonObject t = new JsonObject();
                t.addProperty("id", id);
                t.addProperty("type", names[id - 1]);
                types.add(t);
            }
        }
        JsonObject o = ok("");
        o.add("types", types);
        return o;
    }

    /**
     * mob_services_11.php my_assign_tests (user_id, current_page, test_type 1 tests / 2 videos / 3 PDFs): the caller's
     * assigned tests (test_lists.assigned_tests, with status Upcoming before the start date, Expired past the due date
     * when not taken, else Active, and the attempt when taken), 10 a page; videos and PDFs in data.
     */
    private JsonObject myAssignTests(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        String type = req.get("test_type");
        JsonArray rows = new JsonArray();
        if (type.equals("2") || type.equals("3")) {
            for (JsonObject m : assignedMedia(a, type)) {
                JsonObject row = m.deepCopy();
                if (row.has("pdf_link")) {
                    row.addProperty("pdf_link", baseUrl() + FILES + str(m, "pdf_link"));
                }
                rows.add(row);
            }
        } else if (type.equals("1")) {
            for (JsonElement e : testLists().getAsJsonArray("assigned_tests")) {
                JsonObject as = e.getAsJsonObject();
                JsonObject t = listTest(str(as, "test_id"));
                if (!a.str("beta_id").equals(str(as, "beta_id"))) {
                    continue;
                }
                String ttaken = ttakenOf(a.str("beta_id"), str(t, "test_id"));
                JsonObject taken = submittedAttempt(req, ttaken, "");
                JsonObject row = new JsonObject();
                row.addProperty("handle", Integer.parseInt(str(t, "handle")));
                row.addProperty("test_name", str(t, "name"));
                row.addProperty("testid", str(t, "test_id"));
                row.addProperty("total_score", taken == null ? "" : number(taken.get("score").getAsDouble()) + "/" + number(taken.get("total_marks").getAsDouble()));
                row.addProperty("time", String.valueOf(Integer.parseInt(str(t, "total_time")) * 60));
                row.addProperty("num_ques", String.valueOf(t.get("total_ques").getAsInt()));
                row.addProperty("ttakenid", ttaken);
                row.addProperty("assigned_date", str(as, "assigned_on"));
                row.addProperty("status", LocalDate.parse(str(as, "start_date")).isAfter(today()) ? "Upcoming"
                        : LocalDate.parse(str(as, "due_date")).isBefore(today()) && "0".equals(ttaken) ? "Expired" : "Active");
                row.addProperty("category_id", str(t, "category_id"));
                row.addProperty("analysis_link", str(t, "link"));
                row.addProperty("is_header", Integer.parseInt(str(t, "is_header")));
                row.addProperty("category", categoryName(str(t, "category_id")));
                row.addProperty("lang", t.get("lang").getAsInt());
                row.addProperty("section_count", Integer.parseInt(str(t, "section_count")));
                row.addProperty("isMock", t.get("is_mock").getAsInt());
                row.addProperty("start_date", str(as, "start_date"));
                rows.add(row);
            }
        }
        if (rows.size() == 0) {
            return fail("Nothing assigned to you yet");
        }
        JsonObject o = tenAPage(req, rows, type.equals("1") ? "assigned_tests" : "data");
        o.addProperty("type", Integer.parseInt(type));
        return o;
    }

    /** mob_services_11.php report (testId, tTakenId, user_id): the link of the report of the caller's submitted attempt. */
    private JsonObject report(Req req) {
        if (submittedAttempt(req, req.get("tTakenId"), req.get("testId")) == null) {
            return fail("No report for this test");
        }
        JsonObject o = ok("");
        o.addProperty("link", baseUrl() + FILES + "report_" + req.get("tTakenId") + ".pdf");
        return o;
    }

    /** module_student_records.php user_request_test (user_id = beta_id, test_id): asks the tutor again for a missed test, once. */
    private JsonObject requestTest(Req req) {
        Acc a = caller(req);
        for (JsonElement e : testLists().getAsJsonArray("assigned_tests")) {
            JsonObject as = e.getAsJsonObject();
            if (a == null || !a.str("beta_id").equals(str(as, "beta_id")) || !req.get("test_id").equals(str(as, "test_id"))) {
                continue;
            }
            if (!LocalDate.parse(str(as, "due_date")).isBefore(today()) || !"0".equals(ttakenOf(a.str("beta_id"), req.get("test_id")))) {
                return fail("This test is still open to you");
            }
            if (as.has("requested")) {
                return fail("You have already requested this test");
            }
            as.addProperty("requested", today().toString());
            return ok("Your request has been sent to your tutor");
        }
        return fail("This test was not assigned to you");
    }

    /** test_barcode: the test or book solution a printed test code (barcode_id) stands for, as the JSON text "data". */
    private JsonObject testBarcode(Req req) {
        JsonObject codes = data.getAsJsonObject("test_codes");
        JsonObject code = null;
        for (String c : codes.keySet()) {
            code = c.equalsIgnoreCase(req.get("barcode_id")) ? codes.getAsJsonObject(c) : code;
        }
        if (code == null) {
            return fail("This test code is not valid");
        }
        JsonObject t = listTest(str(code, "test_id"));
        JsonObject d = new JsonObject();
        d.addProperty("type", code.get("type").getAsInt());
        d.addProperty("lang", Integer.parseInt(strOr(t, "lang", "1")));
        if (code.get("type").getAsInt() == 1) {
            JsonObject paper = paper(str(code, "test_id"));
            Acc a = byId(req.get("beta_id"));
            String taken = "0";
            for (JsonElement e : attempts) {
                JsonObject r = e.getAsJsonObject();
                if (a != null && str(r, "test_id").equals(str(code, "test_id")) && str(r, "user_id").equals(a.str("user_id"))
                        && "submitted".equals(str(r, "status"))) {
                    taken = str(r, "ttakenid");
                }
            }
            d.addProperty("handle", Integer.parseInt(strOr(t, "handle", "1")));
            d.addProperty("ttakenid", taken);
            d.addProperty("testid", str(code, "test_id"));
            d.addProperty("test_id", str(code, "test_id"));
            d.addProperty("section_count", String.valueOf(paper.getAsJsonArray("sections").size()));
            d.addProperty("isMock", paper.has("isMock") ? paper.get("isMock").getAsInt() : 0);
            d.addProperty("s_name", str(paper, "test_name"));
            d.addProperty("category_id", str(paper, "category_id"));
            d.addProperty("cat_name", categoryName(str(paper, "category_id")));
            d.addProperty("is_header", 0);
            d.addProperty("analysis_link", link(str(t, "link")));
        } else {
            JsonObject solution = data.getAsJsonObject("book_solutions").getAsJsonObject(str(code, "solution_id"));
            StringBuilder qids = new StringBuilder();
            for (JsonElement q : solution.getAsJsonArray("questions")) {
                qids.append(qids.length() > 0 ? "," : "").append(str(q.getAsJsonObject(), "question_id"));
            }
            d.addProperty("test_id", str(code, "solution_id"));
            d.addProperty("test_name", str(solution, "test_name"));
            d.addProperty("num_ques", String.valueOf(solution.getAsJsonArray("questions").size()));
            d.addProperty("maxscore", str(solution, "maxscore"));
            d.addProperty("total_time", str(solution, "total_time"));
            d.addProperty("qids", qids.toString());
        }
        JsonObject o = ok("");
        o.addProperty("data", d.toString());
        return o;
    }

    /** question_detail: the explanation of question_id of the book solution test_id (html, html_hindi, video_link), as the JSON text "data". */
    private JsonObject questionDetail(Req req) {
        JsonObject solutions = data.getAsJsonObject("book_solutions");
        JsonObject solution = solutions.has(req.get("test_id")) ? solutions.getAsJsonObject(req.get("test_id")) : null;
        for (JsonElement q : solution == null ? new JsonArray() : solution.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            if (str(question, "question_id").equals(req.get("question_id"))) {
                JsonObject d = question.deepCopy();
                d.remove("question_id");
                d.addProperty("test_name", str(solution, "test_name"));
                if (!d.has("html_hindi")) {
                    d.addProperty("html_hindi", str(question, "html"));
                }
                JsonObject o = ok("");
                o.addProperty("data", d.toString());
                return o;
            }
        }
        return fail("No explanation found for this question");
    }

    // ---------------------------------------------------------------- book codes (testid_barcode, enable_solution, createTestJSON, saveUserResponse, media)

    /** The book of a code (data.json "books"), matched without regard to case; null if none. */
    private JsonObject book(String code) {
        JsonObject books = data.getAsJsonObject("books");
        for (String c : books.keySet()) {
            if (c.equalsIgnoreCase(code)) {
                return books.getAsJsonObject(c);
            }
        }
        return null;
    }

    /** A hub card (type 0 solution, 1 test, 2 audio, 3 writing sheets) the book does not have. */
    private static JsonObject disabledCard(int type, String name, String message) {
        JsonObject t = new JsonObject();
        t.addProperty("type", type);
        t.addProperty("type_name", name);
        t.addProperty("success", 0);
        t.addProperty("disabled_message", message);
        return t;
    }

    /**
     * testid_barcode: the hub of the book with code barcode_id (New_BarcodeBook) or testid (BarcodeDetails): a subjective test, or
     * the four cards book solution, test (test paper, web page, PTE practice or OMR test), audio sections and writing sheets.
     */
    private JsonObject bookHub(Req req) {
        String code = req.get("barcode_id").isEmpty() ? req.get("testid") : req.get("barcode_id");
        JsonObject book = book(code);
        if (book == null) {
            return fail("This book code is not valid");
        }
        Acc a = byId(req.get("beta_id"));
        if (a == null) {
            return fail("Please log in again");
        }
        JsonObject o = ok("");
        o.addProperty("test_name", str(book, "test_name"));
        if (book.has("video_link")) {
            o.addProperty("video_link", link(str(book, "video_link")));
            return o;
        }
        if (book.has("subjective_test_id")) {
            JsonObject t = test(str(book, "subjective_test_id"));
            o.addProperty("is_subjective", 1);
            o.addProperty("testid", str(t, "test_id"));
            o.addProperty("test_name", str(t, "name"));
            o.addProperty("que_count", str(t, "total_ques"));
            o.addProperty("phase_text", phaseOf(a.str("beta_id"), t));
            o.addProperty("lot_id", str(t, "lot_id"));
        }
        JsonArray types = new JsonArray();
        String solutionId = str(book, "solution_id");
        if (solutionId.isEmpty()) {
            types.add(disabledCard(0, "Book Solution", "This book has no solution online"));
        } else if (book.has("audio") && !unlockedSolutions.getOrDefault(a.str("user_id"), Set.of()).contains(code.toUpperCase())) {
            types.add(disabledCard(0, "Book Solution", "Listen to all the audio sections to unlock the solution"));
        } else {
            JsonObject solution = data.getAsJsonObject("book_solutions").getAsJsonObject(solutionId);
            StringBuilder qids = new StringBuilder();
            for (JsonElement q : solution.getAsJsonArray("questions")) {
                qids.append(qids.length() > 0 ? "," : "").append(str(q.getAsJsonObject(), "question_id"));
            }
            JsonObject t = disabledCard(0, "Book Solution", "");
            t.addProperty("success", 1);
            t.addProperty("test_id", solutionId);
            t.addProperty("test_name", str(solution, "test_name"));
            t.addProperty("num_ques", String.valueOf(solution.getAsJsonArray("questions").size()));
            t.addProperty("maxscore", str(solution, "maxscore"));
            t.addProperty("total_time", str(solution, "total_time"));
            t.addProperty("qids", qids.toString());
            types.add(t);
        }
        JsonObject test = disabledCard(1, "Test", "");
        test.addProperty("c_test", "0");
        if (book.has("practice")) {
            JsonObject practice = book.getAsJsonObject("practice");
            StringBuilder qids = new StringBuilder();
            for (JsonElement q : practice.getAsJsonArray("questions")) {
                qids.append(qids.length() > 0 ? "," : "").append(str(q.getAsJsonObject(), "question_id"));
            }
            o.addProperty("practice", 1);
            test.addProperty("success", 1);
            test.addProperty("type_name", "Practice");
            test.addProperty("testid", str(practice, "test_id"));
            test.addProperty("test_id", str(practice, "test_id"));
            test.addProperty("s_name", str(practice, "test_name"));
            test.addProperty("category_id", str(practice, "category_id"));
            test.addProperty("qids", qids.toString());
        } else if (book.has("test_id") || book.has("link")) {
            JsonObject paper = paper(str(book, "test_id"));
            String taken = "0";
            for (JsonElement e : attempts) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "test_id").equals(str(book, "test_id")) && str(r, "user_id").equals(a.str("user_id")) && "submitted".equals(str(r, "status"))) {
                    taken = str(r, "ttakenid");
                }
            }
            test.addProperty("success", 1);
            test.addProperty("handle", book.has("link") ? 0 : 1);
            test.addProperty("ttakenid", taken);
            test.addProperty("testid", str(book, "test_id"));
            test.addProperty("isMock", paper != null && paper.has("isMock") ? paper.get("isMock").getAsString() : "0");
            test.addProperty("s_name", paper != null ? str(paper, "test_name") : str(book, "test_name"));
            test.addProperty("category_id", paper != null ? str(paper, "category_id") : "");
            test.addProperty("cat_name", paper != null ? categoryName(str(paper, "category_id")) : "");
            test.addProperty("is_header", 0);
            test.addProperty("analysis_link", link(str(book, "link")));
            if (book.has("omr")) {
                JsonObject omr = book.getAsJsonObject("omr");
                o.addProperty("is_omr", 1);
                o.addProperty("is_ocr", omr.has("is_ocr") ? omr.get("is_ocr").getAsInt() : 0);
                o.addProperty("login_link", link(str(omr, "login_link")));
                o.addProperty("r_url", link(str(omr, "r_url")));
                test.addProperty("type_name", "OMR Sheet");
            }
        } else {
            test.addProperty("disabled_message", "This book has no online test");
        }
        types.add(test);
        if (book.has("audio")) {
            JsonObject audio = book.getAsJsonObject("audio");
            JsonArray sections = new JsonArray();
            for (JsonElement e : audio.getAsJsonArray("sections")) {
                JsonObject section = e.getAsJsonObject().deepCopy();
                section.addProperty("audio_link", link(str(section, "audio_link")));
                sections.add(section);
            }
            JsonObject t = disabledCard(2, "Audio", "");
            t.addProperty("success", 1);
            t.addProperty("test_id", str(audio, "test_id"));
            t.add("data", sections);
            types.add(t);
        } else {
            types.add(disabledCard(2, "Audio", "This book has no audio"));
        }
        if (book.has("sheets")) {
            JsonObject t = disabledCard(3, "Writing Sheets", "");
            copyInto(book.getAsJsonObject("sheets"), t);
            t.addProperty("success", 1);
            types.add(t);
        } else {
            types.add(disabledCard(3, "Writing Sheets", "This book has no writing sheets"));
        }
        o.add("type", types);
        return o;
    }

    /** enable_solution: the caller has played every required audio section of the book whose audio test is testid; its solution opens. */
    private JsonObject enableSolution(Req req) {
        Acc a = byId(req.get("beta_id"));
        JsonObject books = data.getAsJsonObject("books");
        for (String code : books.keySet()) {
            JsonObject book = books.getAsJsonObject(code);
            if (a != null && book.has("audio") && str(book.getAsJsonObject("audio"), "test_id").equals(req.get("testid"))) {
                unlockedSolutions.computeIfAbsent(a.str("user_id"), k -> new java.util.HashSet<>()).add(code.toUpperCase());
                return ok("You have listened to all the sections. The book solution and the transcripts are now open.");
            }
        }
        return fail("No audio test " + req.get("testid"));
    }

    /**
     * scan_omr: reads the photographed OMR sheet (image, base64) of test test_id: one row of bubbles per question with options,
     * one column per option; the darkest bubble of a row, when dark, is the answer marked. Answers each reading and the score.
     */
    private JsonObject scanOmr(Req req) {
        JsonObject paper = paper(req.get("test_id"));
        java.awt.image.BufferedImage sheet;
        try {
            sheet = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(req.get("image"))));
        } catch (IOException | IllegalArgumentException e) {
            sheet = null;
        }
        if (paper == null || sheet == null) {
            return fail(paper == null ? "This test has no OMR sheet" : "The photo could not be read. Please take it again.");
        }
        List<JsonObject> questions = new ArrayList<>();
        for (JsonElement section : paper.getAsJsonArray("sections")) {
            for (JsonElement q : section.getAsJsonObject().getAsJsonArray("questions")) {
                if (q.getAsJsonObject().has("options")) {
                    questions.add(q.getAsJsonObject());
                }
            }
        }
        JsonArray rows = new JsonArray();
        int marked = 0;
        int correct = 0;
        int rowHeight = sheet.getHeight() / questions.size();
        for (int i = 0; i < questions.size(); i++) {
            JsonArray options = questions.get(i).getAsJsonArray("options");
            int cellWidth = sheet.getWidth() / options.size();
            String selected = "";
            long darkest = 128;
            StringBuilder all = new StringBuilder();
            for (int j = 0; j < options.size(); j++) {
                all.append(all.length() > 0 ? "," : "").append((char) ('a' + j));
                long sum = 0;
                for (int y = i * rowHeight; y < (i + 1) * rowHeight; y++) {
                    for (int x = j * cellWidth; x < (j + 1) * cellWidth; x++) {
                        int rgb = sheet.getRGB(x, y);
                        sum += ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
                    }
                }
                long mean = sum / ((long) rowHeight * cellWidth);
                if (mean < darkest) {
                    darkest = mean;
                    selected = String.valueOf((char) ('a' + j));
                }
            }
            marked += selected.isEmpty() ? 0 : 1;
            correct += !selected.isEmpty() && selected.equals(str(questions.get(i), "answer")) ? 1 : 0;
            JsonObject row = new JsonObject();
            row.addProperty("q_no", String.valueOf(i + 1));
            row.addProperty("all_data", all.toString());
            row.addProperty("select_data", selected);
            rows.add(row);
        }
        JsonObject o = ok("Your sheet was read: " + marked + " of " + questions.size() + " questions marked, " + correct + " correct.");
        o.add("data", rows);
        return o;
    }

    /** The PTE practice (data.json books.*.practice) with this test id; null if none. */
    private JsonObject practice(String testId) {
        JsonObject books = data.getAsJsonObject("books");
        for (String code : books.keySet()) {
            JsonObject book = books.getAsJsonObject(code);
            if (book.has("practice") && str(book.getAsJsonObject("practice"), "test_id").equals(testId)) {
                return book.getAsJsonObject("practice");
            }
        }
        return null;
    }

    /**
     * createTestJSON: one practice question as the test platform's JSON. JSONParameters is base64 of the native scheme's
     * encoding of "testId=..&practiceQuestionId=..&whichCategory=..&practiceQuestionTest=1&calledFromApp=1".
     */
    private JsonObject createTestJson(Req req) {
        String params;
        try {
            params = decodeToken(new String(Base64.getDecoder().decode(req.get("JSONParameters")), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            params = null;
        }
        if (params == null) {
            return fail("Invalid parameters");
        }
        Map<String, String> p = new HashMap<>();
        parseForm(params, p);
        JsonObject practice = practice(p.getOrDefault("testId", ""));
        for (JsonElement e : practice == null ? new JsonArray() : practice.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (str(q, "question_id").equals(p.get("practiceQuestionId")) && "1".equals(p.get("practiceQuestionTest"))) {
                JsonObject question = new JsonObject();
                question.addProperty("questionId", str(q, "question_id"));
                question.addProperty("question", str(q, "question"));
                question.addProperty("prepTime", q.has("prepTime") ? q.get("prepTime").getAsInt() : 3);
                question.addProperty("questionAudio", str(q, "audio").isEmpty() ? "" : "1");
                JsonObject questions = new JsonObject();
                questions.add("1", question);
                JsonObject tracks = new JsonObject();
                tracks.addProperty("1", str(q, "audio").isEmpty() ? "" : Base64.getEncoder().encodeToString(encodeToken(link(str(q, "audio"))).getBytes(StandardCharsets.UTF_8)));
                JsonObject section = new JsonObject();
                section.add("questions", questions);
                section.add("questionAudioTrackPaths", tracks);
                JsonObject sections = new JsonObject();
                sections.add("1", section);
                JsonObject testData = new JsonObject();
                testData.addProperty("testId", str(practice, "test_id"));
                testData.addProperty("testName", str(practice, "test_name"));
                testData.add("sectionsData", sections);
                JsonObject o = ok("");
                o.add("testData", testData);
                return o;
            }
        }
        return fail("This question is not available");
    }

    /** saveUserResponse: the recorded answer (file userFile) of userId to questionId of the practice testId. */
    private JsonObject saveUserResponse(Req req) {
        JsonObject practice = practice(req.get("testId"));
        boolean asked = false;
        for (JsonElement e : practice == null ? new JsonArray() : practice.getAsJsonArray("questions")) {
            asked |= str(e.getAsJsonObject(), "question_id").equals(req.get("questionId"));
        }
        Acc a = byId(req.get("userId"));
        if (!asked || a == null) {
            return fail("This question is not available");
        }
        byte[] file = req.files.get("userFile");
        if (file == null || file.length == 0) {
            return fail("No recording received. Please record your answer again.");
        }
        spokenAnswers.add(Map.of("testId", req.get("testId"), "questionId", req.get("questionId"), "user", a.str("user_name"),
                "bytes", String.valueOf(file.length)));
        return ok("Your answer has been saved");
    }

    /** The audio clips that data.json's books link under /media/: a short silent MP3 each. */
    private void media(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!data.getAsJsonObject("books").toString().contains("\"" + path + "\"")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xC0;
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, frame.length * 39L);
            for (int i = 0; i < 39; i++) {
                ex.getResponseBody().write(frame);
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- course shop (module_newb2b_dashboard.php, payment page)

    /** The shop's data: categories, filters, products, coupons, page size and the country of its prices. */
    private JsonObject shop() {
        return data.getAsJsonObject("shop");
    }

    private JsonObject product(String productId) {
        for (JsonElement e : shop().getAsJsonArray("products")) {
            if (str(e.getAsJsonObject(), "product_id").equals(productId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A cart belongs to the caller's user_id; before log-in, to the device (sessionid or device_id). */
    private List<String> cart(Req req) {
        String owner = !req.get("user_id").isEmpty() ? req.get("user_id")
                : !req.get("sessionid").isEmpty() ? req.get("sessionid") : req.get("device_id");
        return carts.computeIfAbsent(owner, k -> new ArrayList<>());
    }

    /** A product as the app reads it: the data plus display prices, discount percentage and is_purchased for this user. */
    private JsonObject productJson(JsonObject p, String userId) {
        JsonObject o = p.deepCopy();
        double price = p.get("price").getAsDouble();
        double offer = p.get("offer_price").getAsDouble();
        String symbol = str(p, "currency_symbol");
        o.addProperty("display_price", symbol + " " + String.format(Locale.ROOT, "%,.0f", price));
        o.addProperty("display_offer_price", symbol + " " + String.format(Locale.ROOT, "%,.0f", offer));
        o.addProperty("discount_percentage", (int) Math.round((price - offer) * 100 / price));
        o.addProperty("is_purchased", purchased.getOrDefault(userId, Set.of()).contains(str(p, "product_id")) ? "1" : "0");
        return o;
    }

    /**
     * getonlineproducts: category_id, product_type (a filter key; "All_Courses" or empty = all), search_product,
     * current_page. Answers the categories, the filters, the page of matching products and the caller's cart count.
     */
    private JsonObject getOnlineProducts(Req req) {
        String category = req.get("category_id");
        String type = req.get("product_type");
        String search = req.get("search_product").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : shop().getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            boolean typeOk = type.isEmpty() || type.equalsIgnoreCase("All_Courses")
                    || List.of(str(p, "product_filter").toLowerCase().split(",")).contains(type.toLowerCase());
            boolean searchOk = search.isEmpty() || str(p, "product_name").toLowerCase().contains(search)
                    || str(p, "product_filter").toLowerCase().contains(search);
            if ((category.isEmpty() || category.equals(str(p, "category_id"))) && typeOk && searchOk) {
                found.add(p);
            }
        }
        int size = shop().get("page_size").getAsInt();
        int pages = (found.size() + size - 1) / size;
        int page = Math.max(1, req.get("current_page").isEmpty() ? 1 : Integer.parseInt(req.get("current_page")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            list.add(productJson(found.get(i), req.get("user_id")));
        }
        JsonObject products = list.size() > 0 ? ok("") : fail(search.isEmpty() ? "No Course Found" : "No Course found for \"" + req.get("search_product") + "\"");
        products.addProperty("cart", cart(req).size());
        products.addProperty("total_pages", pages);
        products.addProperty("current_page", page);
        products.add("productsList", list);
        JsonObject categories = new JsonObject();
        categories.addProperty("title", str(shop(), "title"));
        categories.add("categoriesList", shop().get("categories").deepCopy());
        JsonObject o = ok("");
        o.add("categories", categories);
        o.add("products", products);
        o.add("filters", shop().get("filters").deepCopy());
        return o;
    }

    /** addtocart: productid into the caller's cart (once); a course the user bought is refused. */
    private JsonObject addToCart(Req req) {
        JsonObject p = product(req.get("productid"));
        if (p == null) {
            return fail("Course not found");
        }
        if (purchased.getOrDefault(req.get("user_id"), Set.of()).contains(req.get("productid"))) {
            return fail("You have already purchased this course");
        }
        List<String> cart = cart(req);
        if (cart.contains(req.get("productid"))) {
            return ok("This course is already in your cart");
        }
        cart.add(req.get("productid"));
        return ok(str(p, "product_name") + " is added to your cart");
    }

    /** removefromcart: productid out of the caller's cart. */
    private JsonObject removeFromCart(Req req) {
        if (!cart(req).remove(req.get("productid"))) {
            return fail("This course is not in your cart");
        }
        return ok("The course is removed from your cart");
    }

    /** getcartproducts: the caller's cart, the payment page's address and the country of the prices. */
    private JsonObject getCartProducts(Req req) {
        JsonArray list = new JsonArray();
        for (String id : cart(req)) {
            list.add(productJson(product(id), req.get("user_id")));
        }
        if (list.size() == 0) {
            return fail("Your cart is empty");
        }
        JsonObject o = ok("");
        o.addProperty("payment_url", baseUrl() + PAYMENT_PAGE);
        o.addProperty("countryCode", str(shop(), "country_code"));
        o.add("products", list);
        return o;
    }

    /** The coupon's discount on each of the products (product_id to amount), or a JsonObject with its refusal. */
    private Object couponDiscounts(String code, List<String> productIds) {
        JsonObject coupon = null;
        for (JsonElement e : shop().getAsJsonArray("coupons")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) {
                coupon = e.getAsJsonObject();
            }
        }
        if (coupon == null) {
            return fail("Invalid coupon code");
        }
        if (coupon.has("expired") && coupon.get("expired").getAsBoolean()) {
            return fail("This coupon code has expired");
        }
        Map<String, Double> discounts = new LinkedHashMap<>();
        boolean any = false;
        for (String id : productIds) {
            JsonObject p = product(id);
            double offer = p.get("offer_price").getAsDouble();
            double d = 0;
            if (!coupon.has("category_id") || str(coupon, "category_id").equals(str(p, "category_id"))) {
                d = coupon.has("percent") ? Math.round(offer * coupon.get("percent").getAsDouble()) / 100.0
                        : Math.min(offer, coupon.get("flat").getAsDouble());
            }
            any |= d > 0;
            discounts.put(id, d);
        }
        return any ? discounts : fail("This coupon code is not valid for the courses in your cart");
    }

    /** applyprocode: promocode and productlist (Base64 of [{product_id, offer_price}]); the discount per course and the totals. */
    private JsonObject applyPromoCode(Req req) {
        List<String> ids = new ArrayList<>();
        try {
            String json = new String(Base64.getDecoder().decode(req.get("productlist")), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                ids.add(str(e.getAsJsonObject(), "product_id"));
            }
        } catch (RuntimeException e) {
            return fail("The course list could not be read");
        }
        for (String id : ids) {
            if (product(id) == null) {
                return fail("Course not found");
            }
        }
        Object result = couponDiscounts(req.get("promocode"), ids);
        if (result instanceof JsonObject) {
            return (JsonObject) result;
        }
        @SuppressWarnings("unchecked") Map<String, Double> discounts = (Map<String, Double>) result;
        double price = 0;
        double total = 0;
        JsonArray each = new JsonArray();
        for (String id : ids) {
            double offer = product(id).get("offer_price").getAsDouble();
            JsonObject line = new JsonObject();
            line.addProperty("product_id", id);
            line.addProperty("discount", money(discounts.get(id)));
            line.addProperty("final_price", money(offer - discounts.get(id)));
            each.add(line);
            price += offer;
            total += discounts.get(id);
        }
        JsonObject o = ok("Coupon applied");
        o.addProperty("price", money(price));
        o.addProperty("finalprice", money(price - total));
        o.add("productwiseprice", each);
        JsonObject details = new JsonObject();
        details.addProperty("code", req.get("promocode").trim().toUpperCase());
        o.add("procodedetails", details);
        return o;
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /**
     * The payment page at payment_url?data=Base64(name=..&email=..&productid[]=..&finalamount=..): stands in for the
     * payment gateway. It checks the order against the data (courses, coupon, amount) and keeps it as unpaid; it never
     * takes a payment itself (only markPaid, called by a test, does).
     */
    private void paymentPage(HttpExchange ex) throws IOException {
        Map<String, String> order = new LinkedHashMap<>();
        String error = null;
        try {
            Map<String, String> query = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            String text = new String(Base64.getDecoder().decode(query.getOrDefault("data", "")), StandardCharsets.UTF_8);
            List<String> ids = new ArrayList<>();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.startsWith("productid[]")) {
                    ids.add(pair.substring(eq + 1));
                } else if (eq > 0) {
                    order.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            order.put("productid", String.join(",", ids));
            synchronized (this) {
                error = checkOrder(order, ids);
                order.put("order_id", "ORD" + (orders.size() + 1001));
                order.put("status", error == null ? "unpaid" : "refused");
                orders.add(order);
            }
        } catch (IllegalArgumentException e) {
            error = "The order data could not be read";
        }
        String body = "<html><body><h1>SeaLink payment (stand-in)</h1>"
                + (error != null ? "<p>" + error + "</p><script>window.ANDROID_FUNCTION.SUCCESS_STATUS(0)</script>"
                : "<p>Order " + order.get("order_id") + ": " + order.get("currency_code") + " " + order.get("finalamount")
                + " for " + order.get("name") + "</p><p>Payment status: unpaid</p>"
                + "<script>window.ANDROID_FUNCTION.SUCCESS_STATUS(0)</script>")
                + "</body></html>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(error == null ? 200 : 400, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Why the order can't be paid, or null: buyer fields, known courses, a valid coupon and the amount the data gives. */
    private String checkOrder(Map<String, String> order, List<String> ids) {
        for (String field : List.of("name", "email", "mobile", "user_id")) {
            if (order.getOrDefault(field, "").isEmpty()) {
                return "The order has no " + field;
            }
        }
        double cart = 0;
        for (String id : ids) {
            if (product(id) == null) {
                return "Course not found";
            }
            cart += product(id).get("offer_price").getAsDouble();
        }
        if (ids.isEmpty()) {
            return "The order has no course";
        }
        double discount = 0;
        if (!order.getOrDefault("coupon", "").isEmpty()) {
            Object result = couponDiscounts(order.get("coupon"), ids);
            if (result instanceof JsonObject) {
                return str((JsonObject) result, "message");
            }
            for (double d : ((Map<String, Double>) result).values()) {
                discount += d;
            }
        }
        if (!money(cart - discount).equals(order.getOrDefault("finalamount", ""))) {
            return "The amount " + order.get("finalamount") + " does not match the order (" + money(cart - discount) + ")";
        }
        return null;
    }

    /** The course ids in a user's (or device's) cart, in the order they were added. */
    public synchronized List<String> cartOf(String owner) {
        return new ArrayList<>(carts.getOrDefault(owner, List.of()));
    }

    /** The orders the payment page received (fields of its data plus order_id, productid and status), oldest first. */
    public synchronized List<Map<String, String>> orders() {
        return new ArrayList<>(orders);
    }

    /** Marks an unpaid order as paid, as the gateway would after a payment (tests only): the user owns its courses, and they leave the cart. */
    public synchronized void markPaid(String orderId) {
        for (Map<String, String> order : orders) {
            if (order.get("order_id").equals(orderId) && order.get("status").equals("unpaid")) {
                order.put("status", "paid");
                List<String> ids = List.of(order.get("productid").split(","));
                purchased.computeIfAbsent(order.get("user_id"), k -> new java.util.HashSet<>()).addAll(ids);
                carts.getOrDefault(order.get("user_id"), new ArrayList<>()).removeAll(ids);
                return;
            }
        }
        throw new IllegalArgumentException("no unpaid order " + orderId);
    }

    // ---------------------------------------------------------------- profile, attendance and leave, feedback

    /** Approves a user's pending photo change (as the institute would): it becomes the profile picture. */
    public synchronized void approvePhoto(String user) {
        Acc a = byId(userField(user, "user_id"));
        JsonObject rec = studentRecord(a);
        a.user.addProperty("profile_pic", str(rec, "pending_pic"));
        rec.remove("pending_pic");
        rec.addProperty("pic_status", 1);
    }

    /** The feedback, ratings and messages received (fields as sent, plus "kind": faculty, institute, ceo or test). */
    public synchronized List<Map<String, String>> feedbackReceived() {
        return new ArrayList<>(feedbackReceived);
    }

    /** student_profile: photo state, courses and batches, fees, attendance per batch and leave records of the caller. */
    private JsonObject studentProfile(Req req) {
        Acc a = caller(req);
        JsonObject rec = studentRecord(a);
        if (rec == null) {
            return fail("No student record was found for your account");
        }
        JsonObject o = ok("");
        o.addProperty("pic_status", rec.get("pic_status").getAsInt());
        o.addProperty("pic_change", 1);
        o.addProperty("username_change", rec.get("username_change").getAsInt());
        o.addProperty("profile_pic", str(a.user, "profile_pic"));
        JsonArray course = new JsonArray();
        JsonArray attendance = new JsonArray();
        for (JsonObject b : recordBatches(rec)) {
            JsonObject c = new JsonObject();
            c.addProperty("course_name", str(b, "course_name"));
            c.addProperty("batch_name", str(b, "name"));
            c.addProperty("end_date", str(b, "end_date"));
            course.add(c);
            JsonObject at = new JsonObject();
            at.addProperty("batch_id", str(b, "id"));
            at.addProperty("batch_name", str(b, "name"));
            at.addProperty("percentage", String.valueOf(Math.round(percentPresent(days(rec, List.of(b))))));
            attendance.add(at);
        }
        o.add("course", course);
        o.add("fee", rec.getAsJsonArray("fees").deepCopy());
        o.add("attendance", attendance);
        o.add("leave_records", leaveDetails(rec));
        return o;
    }

    /** photo_change_request (multipart: beta_id, photo): keeps the photo as pending until approvePhoto. */
    private JsonObject photoChangeRequest(Req req) {
        Acc a = caller(req);
        JsonObject rec = studentRecord(a);
        if (rec == null) {
            return fail("No student record was found for your account");
        }
        byte[] photo = req.files.get("photo");
        if (photo == null || photo.length == 0) {
            return fail("Choose a photo to upload");
        }
        String name = "photo_" + a.str("user_id") + "_" + Integer.toHexString(java.util.Arrays.hashCode(photo)) + ".jpg";
        photos.put(name, photo);
        rec.addProperty("pending_pic", baseUrl() + FILES + name);
        rec.addProperty("pic_status", 0);
        return ok("Your photo has been sent to your institute for approval");
    }

    /** username_change: new_user_name, once, when the record allows it and nobody else has that name. */
    private JsonObject usernameChange(Req req) {
        Acc a = caller(req);
        JsonObject rec = studentRecord(a);
        String name = req.get("new_user_name");
        if (rec == null || rec.get("username_change").getAsInt() != 1) {
            return fail("Your institute does not allow you to change your user name");
        }
        if (!name.matches("[A-Za-z0-9._@-]{4,30}")) {
            return fail("A user name has 4 to 30 letters, digits or . _ @ -");
        }
        JsonObject other = userByLogin(name);
        if (other != null && other != a.user) {
            return fail("This user name is already taken");
        }
        a.user.addProperty("user_name", name);
        rec.addProperty("username_change", 0);
        return ok("Your user name is now " + name);
    }

    /** attendance_details: the day-by-day attendance of each of the caller's batches; batch_id must be one of them. */
    private JsonObject attendanceDetails(Req req) {
        JsonObject rec = studentRecord(caller(req));
        if (rec == null) {
            return fail("No student record was found for your account");
        }
        JsonArray list = new JsonArray();
        boolean found = false;
        for (JsonObject b : recordBatches(rec)) {
            found |= str(b, "id").equals(req.get("batch_id"));
            JsonObject o = new JsonObject();
            o.addProperty("batch_name", str(b, "name"));
            o.addProperty("batch_id", str(b, "id"));
            o.add("data", days(rec, List.of(b)));
            list.add(o);
        }
        if (!found) {
            return fail("You are not in this batch");
        }
        JsonObject o = ok("");
        o.add("attendance", list);
        return o;
    }

    /** K12_TA leave_record: attendance per course and the caller's leave records, latest first. */
    private JsonObject leaveRecord(Req req) {
        JsonObject rec = studentRecord(caller(req));
        if (rec == null) {
            return fail("No attendance records were found for your account");
        }
        Map<String, List<JsonObject>> byCourse = new LinkedHashMap<>();
        for (JsonObject b : recordBatches(rec)) {
            byCourse.computeIfAbsent(str(b, "course_name"), k -> new ArrayList<>()).add(b);
        }
        JsonArray courses = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : byCourse.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("course_name", e.getKey());
            c.addProperty("attendance", Math.round(percentPresent(days(rec, e.getValue())) * 100) / 100.0);
            courses.add(c);
        }
        JsonObject o = ok("");
        o.add("course_attendance_detail", courses);
        o.add("details", leaveDetails(rec));
        return o;
    }

    /** student_batch (K12_TA and mob_services_11): the caller's batches as batch[] {id, name}. */
    private JsonObject studentBatch(Req req) {
        JsonObject rec = studentRecord(caller(req));
        if (rec == null || recordBatches(rec).isEmpty()) {
            return fail("You are not in any batch");
        }
        JsonArray list = new JsonArray();
        for (JsonObject b : recordBatches(rec)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(b, "id"));
            o.addProperty("name", str(b, "name"));
            list.add(o);
        }
        JsonObject o = ok("");
        o.add("batch", list);
        return o;
    }

    /** K12_TA apply_leave: batch_id ("301, 302"), from_date, to_date (yyyy-MM-dd), reason; one pending leave per batch. */
    private JsonObject applyLeave(Req req) {
        JsonObject rec = studentRecord(caller(req));
        if (rec == null) {
            return fail("No student record was found for your account");
        }
        List<String> mine = new ArrayList<>();
        for (JsonObject b : recordBatches(rec)) {
            mine.add(str(b, "id"));
        }
        List<String> ids = new ArrayList<>();
        for (String id : req.get("batch_id").split(",")) {
            if (!mine.contains(id.trim())) {
                return fail("Select your batches");
            }
            ids.add(id.trim());
        }
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(req.get("from_date"));
            to = LocalDate.parse(req.get("to_date"));
        } catch (RuntimeException e) {
            return fail("Select the dates of your leave");
        }
        if (to.isBefore(from)) {
            return fail("'To Date' can't be before 'From Date'");
        }
        if (req.get("reason").isEmpty()) {
            return fail("Specify Reason");
        }
        for (String id : ids) {
            JsonObject l = new JsonObject();
            l.addProperty("batch_id", id);
            l.addProperty("from_date", from.toString());
            l.addProperty("to_date", to.toString());
            l.addProperty("reason", req.get("reason"));
            l.addProperty("status_val", 0);
            rec.getAsJsonArray("leaves").add(l);
        }
        return ok("Your leave application has been sent");
    }

    /** mob_services_11 student_faculty: the faculty of one of the caller's batches (batch_id). */
    private JsonObject studentFaculty(Req req) {
        JsonObject rec = studentRecord(caller(req));
        for (JsonObject b : rec == null ? List.<JsonObject>of() : recordBatches(rec)) {
            if (str(b, "id").equals(req.get("batch_id"))) {
                JsonObject o = ok("");
                o.add("faculty", b.getAsJsonArray("faculty").deepCopy());
                return o;
            }
        }
        return fail("No faculty found for this batch");
    }

    /** mob_services_11 feedback: rating 1-5 and a comment of at most 250 characters, on a faculty member of the caller's batches (faculty_id) or on the institute. */
    private JsonObject feedback(Req req) {
        Acc a = caller(req);
        double rating;
        try {
            rating = Double.parseDouble(req.get("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (a == null) {
            return fail("Please log in again");
        }
        if (rating < 1 || rating > 5) {
            return fail("Please provide the star rating.");
        }
        if (req.get("comment").length() > 250) {
            return fail("Your comment is longer than 250 characters");
        }
        Map<String, String> f = new LinkedHashMap<>(req.fields);
        f.put("user_id", a.str("user_id"));
        if (req.fields.containsKey("faculty_id")) {
            String facultyName = null;
            JsonObject rec = studentRecord(a);
            for (JsonObject b : rec == null ? List.<JsonObject>of() : recordBatches(rec)) {
                for (JsonElement e : b.getAsJsonArray("faculty")) {
                    if (str(e.getAsJsonObject(), "id").equals(req.get("faculty_id"))) {
                        facultyName = str(e.getAsJsonObject(), "name");
                    }
                }
            }
            if (facultyName == null) {
                return fail("This faculty member does not teach your batches");
            }
            if (req.get("comment").isEmpty()) {
                return fail("Please write a few words about " + facultyName);
            }
            f.put("kind", "faculty");
            f.put("faculty_name", facultyName);
            feedbackReceived.add(f);
            return ok("Thank you. Your feedback on " + facultyName + " has been posted.");
        }
        if (rating <= 3 && req.get("comment").isEmpty()) {
            return fail("Please write your suggestion");
        }
        f.put("kind", "institute");
        feedbackReceived.add(f);
        return ok("Thank you for your feedback");
    }

    /** mob_services_11 messageCEO: subject and message. */
    private JsonObject messageCeo(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        if (req.get("subject").isEmpty() || req.get("message").isEmpty()) {
            return fail("Write a subject and a message");
        }
        Map<String, String> f = new LinkedHashMap<>(req.fields);
        f.put("kind", "ceo");
        f.put("user_id", a.str("user_id"));
        feedbackReceived.add(f);
        return ok("Your message has been sent to the CEO");
    }

    /** k12_app_services_20 dashboard_rating: test_id, rating 1-5, reasons (needed at 3 stars or fewer), message; once per test. */
    private JsonObject dashboardRating(Req req) {
        Acc a = caller(req);
        double rating;
        try {
            rating = Double.parseDouble(req.get("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (a == null) {
            return fail("Please log in again");
        }
        if (req.get("test_id").isEmpty() || rating < 1 || rating > 5) {
            return fail("Please provide rating");
        }
        if (rating <= 3 && req.get("reasons").isEmpty()) {
            return fail("Please select any functional area");
        }
        if (rated(a, req.get("test_id"))) {
            return fail("You have already rated this test");
        }
        Map<String, String> f = new LinkedHashMap<>(req.fields);
        f.put("kind", "test");
        f.put("user_id", a.str("user_id"));
        feedbackReceived.add(f);
        return ok("Thank you for rating this test");
    }

    /** Whether the user of this account rated this test (dashboard_rating). */
    private boolean rated(Acc a, String testId) {
        for (Map<String, String> f : feedbackReceived) {
            if ("test".equals(f.get("kind")) && a.str("user_id").equals(f.get("user_id")) && testId.equals(f.get("test_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The student record (student_records.students) of an account, by its user_id; null if none. */
    private JsonObject studentRecord(Acc a) {
        JsonObject students = data.getAsJsonObject("student_records").getAsJsonObject("students");
        return a == null || !students.has(a.str("user_id")) ? null : students.getAsJsonObject(a.str("user_id"));
    }

    private List<JsonObject> recordBatches(JsonObject rec) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : rec.getAsJsonArray("batch_ids")) {
            for (JsonElement b : data.getAsJsonObject("student_records").getAsJsonArray("batches")) {
                if (id.getAsString().equals(str(b.getAsJsonObject(), "id"))) {
                    list.add(b.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** The attendance days {date, status} of a student in these batches, by date. */
    private static JsonArray days(JsonObject rec, List<JsonObject> batches) {
        JsonArray list = new JsonArray();
        for (JsonObject b : batches) {
            JsonObject byBatch = rec.getAsJsonObject("attendance");
            if (byBatch.has(str(b, "id"))) {
                list.addAll(byBatch.getAsJsonArray(str(b, "id")).deepCopy());
            }
        }
        return list;
    }

    private static double percentPresent(JsonArray days) {
        int present = 0;
        for (JsonElement d : days) {
            present += "Present".equals(str(d.getAsJsonObject(), "status")) ? 1 : 0;
        }
        return days.size() == 0 ? 0 : present * 100.0 / days.size();
    }

    /** The leave records as the app reads them (batch_name, fromdate, todate, status, reason, status_val, month), latest first. */
    private JsonArray leaveDetails(JsonObject rec) {
        String[] states = {"Pending", "Approved", "Rejected"};
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        JsonArray list = new JsonArray();
        JsonArray leaves = rec.getAsJsonArray("leaves");
        for (int i = leaves.size() - 1; i >= 0; i--) {
            JsonObject l = leaves.get(i).getAsJsonObject();
            String batchName = "";
            for (JsonElement b : data.getAsJsonObject("student_records").getAsJsonArray("batches")) {
                if (str(l, "batch_id").equals(str(b.getAsJsonObject(), "id"))) {
                    batchName = str(b.getAsJsonObject(), "name");
                }
            }
            LocalDate from = LocalDate.parse(str(l, "from_date"));
            int state = l.get("status_val").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("batch_name", batchName);
            o.addProperty("fromdate", from.format(shown));
            o.addProperty("todate", LocalDate.parse(str(l, "to_date")).format(shown));
            o.addProperty("status", states[state]);
            o.addProperty("reason", str(l, "reason"));
            o.addProperty("status_val", state);
            o.addProperty("month", from.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            list.add(o);
        }
        return list;
    }

    // ---------------------------------------------------------------- GK updates and vocabulary

    /** gk-updates.php: dateWise (date: the day's stories by heading), singlePost (postId: its share link and heading), headWise (headId: the heading's stories by day). */
    private JsonObject gkUpdates(Req req) {
        if (caller(req) == null) {
            return fail("Please log in again");
        }
        JsonObject gk = data.getAsJsonObject("gk_updates");
        switch (req.get("action")) {
            case "dateWise": {
                JsonArray heads = new JsonArray();
                for (JsonElement h : gk.getAsJsonArray("headings")) {
                    JsonArray stories = gkStories(str(h.getAsJsonObject(), "id"), req.get("date"));
                    if (stories.size() > 0) {
                        JsonObject head = new JsonObject();
                        head.addProperty("id", str(h.getAsJsonObject(), "id"));
                        head.addProperty("title", str(h.getAsJsonObject(), "title"));
                        head.add("gk_updates", stories);
                        heads.add(head);
                    }
                }
                if (heads.size() == 0) {
                    return fail("No GK updates for " + req.get("date"));
                }
                JsonObject o = ok("");
                o.add("gk_updates", heads);
                return o;
            }
            case "singlePost":
                for (JsonElement e : gk.getAsJsonArray("stories")) {
                    JsonObject st = e.getAsJsonObject();
                    if (str(st, "id").equals(req.get("postId"))) {
                        JsonObject post = new JsonObject();
                        post.addProperty("share_link", baseUrl() + "/gk/" + str(st, "id"));
                        post.addProperty("headId", str(st, "head_id"));
                        JsonObject o = ok("");
                        o.add("gk_updates", post);
                        return o;
                    }
                }
                return fail("This story is not available");
            case "headWise":
                for (JsonElement h : gk.getAsJsonArray("headings")) {
                    if (str(h.getAsJsonObject(), "id").equals(req.get("headId"))) {
                        JsonArray days = new JsonArray();
                        for (int ago = 0; ago <= 30; ago++) {
                            LocalDate day = gkToday().minusDays(ago);
                            JsonArray stories = gkStories(req.get("headId"), day.toString());
                            if (stories.size() > 0) {
                                JsonObject d = new JsonObject();
                                d.addProperty("id", day.toString());
                                d.addProperty("title", day.format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH)));
                                d.add("gk_updates", stories);
                                days.add(d);
                            }
                        }
                        JsonObject o = ok("");
                        o.addProperty("title", str(h.getAsJsonObject(), "title"));
                        o.add("gk_updates", days);
                        return o;
                    }
                }
                return fail("No such GK heading");
            default:
                return null;
        }
    }

    /** The stories of a heading dated on day (yyyy-MM-dd); a story's date is days_ago days before today. */
    private JsonArray gkStories(String headId, String day) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonObject("gk_updates").getAsJsonArray("stories")) {
            JsonObject st = e.getAsJsonObject();
            String date = gkToday().minusDays(st.get("days_ago").getAsLong()).toString();
            if (headId.equals(str(st, "head_id")) && date.equals(day)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", str(st, "id"));
                row.addProperty("title", str(st, "title"));
                row.addProperty("date", date);
                row.addProperty("logo", str(st, "logo"));
                list.add(row);
            }
        }
        return list;
    }

    /** A GK story's page (its share link /gk/<id>). */
    private void gkPage(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/gk/".length());
        String page = null;
        synchronized (this) {
            for (JsonElement e : data.getAsJsonObject("gk_updates").getAsJsonArray("stories")) {
                if (str(e.getAsJsonObject(), "id").equals(id)) {
                    page = "<html><body><h2>" + str(e.getAsJsonObject(), "title") + "</h2><p>" + str(e.getAsJsonObject(), "text") + "</p></body></html>";
                }
            }
        }
        if (page == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** api_init.php?api=vocket: getvocketlist (every word, A to Z), getvocket (id: the word's meaning as HTML). */
    private JsonObject apiInit(Req req) {
        if (!"vocket".equals(req.get("api"))) {
            return null;
        }
        if (caller(req) == null) {
            return fail("Please log in again");
        }
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("vocket_words")) {
            words.add(e.getAsJsonObject());
        }
        words.sort((a, b) -> str(a, "word").compareToIgnoreCase(str(b, "word")));
        if ("getvocketlist".equals(req.get("action"))) {
            JsonArray list = new JsonArray();
            for (JsonObject w : words) {
                JsonObject row = new JsonObject();
                row.addProperty("id", w.get("id").getAsInt());
                row.addProperty("word", str(w, "word"));
                list.add(row);
            }
            JsonObject o = ok("");
            o.add("data", list);
            return o;
        }
        if ("getvocket".equals(req.get("action"))) {
            for (JsonObject w : words) {
                if (str(w, "id").equals(req.get("id"))) {
                    JsonObject o = ok("");
                    o.addProperty("data", "<b>" + str(w, "word") + "</b>: " + str(w, "meaning"));
                    return o;
                }
            }
            return fail("This word is not available");
        }
        return null;
    }

    // ---------------------------------------------------------------- notifications and e-books

    /** get_all_notification (user_id = beta_id, current_page): the user's notifications, newest first, 5 a page. */
    private JsonObject allNotifications(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            if (a.str("beta_id").equals(str(e.getAsJsonObject(), "beta_id"))) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort((x, y) -> str(y, "curDate").compareTo(str(x, "curDate")));
        int pages = (mine.size() + 4) / 5;
        int page = req.get("current_page").matches("[0-9]{1,6}") ? Integer.parseInt(req.get("current_page")) : 0;
        if (page < 1 || page > pages) {
            return fail("No notifications");
        }
        JsonArray list = new JsonArray();
        for (JsonObject n : mine.subList((page - 1) * 5, Math.min(mine.size(), page * 5))) {
            list.add(notificationJson(n));
        }
        JsonObject o = ok("");
        o.addProperty("current_page", String.valueOf(page));
        o.addProperty("total_page", pages);
        o.add("data", list);
        return o;
    }

    /** get_notification_detail (user_id, notification_id, read_status): one of the user's notifications, stored with the read_status sent. */
    private JsonObject notificationDetail(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (a.str("beta_id").equals(str(n, "beta_id")) && str(n, "notification_id").equals(req.get("notification_id"))) {
                if (req.get("read_status").matches("[01]")) {
                    n.addProperty("read_status", req.get("read_status"));
                }
                JsonObject o = ok("");
                o.add("data", notificationJson(n));
                return o;
            }
        }
        return fail("This notification is not available");
    }

    /** A notification as the app reads it; a link on this server ("/...") gets its base URL. */
    private JsonObject notificationJson(JsonObject n) {
        JsonObject o = n.deepCopy();
        o.remove("beta_id");
        if (str(n, "link").startsWith("/")) {
            o.addProperty("link", baseUrl() + str(n, "link"));
        }
        return o;
    }

    /** mob_services_11.php get_ebook_sets (userid): the e-book sets of the caller's centre, each with its books as JSON text. */
    private JsonObject ebookSets(Req req) {
        Acc a = caller(req);
        if (a == null) {
            a = byId(req.get("userid"));
        }
        if (a == null) {
            return fail("Please log in again");
        }
        JsonArray sets = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("ebook_sets")) {
            JsonObject set = e.getAsJsonObject();
            if (a.str("client_id").equals(str(set, "client_id"))) {
                JsonArray books = new JsonArray();
                for (JsonElement b : set.getAsJsonArray("books")) {
                    JsonObject book = b.getAsJsonObject().deepCopy();
                    if (str(book, "book_link").startsWith("/")) {
                        book.addProperty("book_link", baseUrl() + str(book, "book_link"));
                    }
                    books.add(book);
                }
                JsonObject o = new JsonObject();
                o.addProperty("set_id", str(set, "set_id"));
                o.addProperty("set_name", str(set, "set_name"));
                o.addProperty("ebooks_list", books.toString());
                sets.add(o);
            }
        }
        if (sets.size() == 0) {
            return fail("No e-books are available for you yet");
        }
        JsonObject o = ok("");
        o.add("data", sets);
        return o;
    }

    // ---------------------------------------------------------------- category pages (api_init.php?api=category_)

    /** The page of a category of the caller's centre (data category_pages), or null. */
    private JsonObject categoryPage(Acc a, String categoryId) {
        for (JsonElement e : data.getAsJsonArray("category_pages")) {
            JsonObject page = e.getAsJsonObject();
            for (JsonElement c : data.getAsJsonArray("categories")) {
                if (str(page, "category_id").equals(categoryId) && categoryId.equals(str(c.getAsJsonObject(), "id"))
                        && a.str("client_id").equals(str(c.getAsJsonObject(), "client_id"))) {
                    return page;
                }
            }
        }
        return null;
    }

    /** The member of array name of o whose field key has this value, or null. */
    private static JsonObject find(JsonObject o, String name, String key, String value) {
        for (JsonElement e : o.getAsJsonArray(name)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A link of the data: a path ("/files/..") is on this server. */
    private String link(String path) {
        return path.startsWith("/") ? baseUrl() + path : path;
    }

    /** A test of test_papers as a test row: its size, time (seconds), sections and the caller's attempt. */
    private JsonObject testRow(Acc a, String testId, String topicName) {
        JsonObject paper = paper(testId) != null ? paper(testId) : JsonParser.parseString("{\"sections\": [], \"total_time_in_sec\": 0}").getAsJsonObject();
        JsonObject t = listTest(testId);
        int questions = 0;
        for (JsonElement section : paper.getAsJsonArray("sections")) {
            questions += section.getAsJsonObject().getAsJsonArray("questions").size();
        }
        String ttaken = ttakenOf(a.str("beta_id"), testId);
        JsonObject row = new JsonObject();
        row.addProperty("test_id", testId);
        row.addProperty("test_name", str(paper, "test_name"));
        row.addProperty("topic_name", topicName);
        row.addProperty("num_ques", questions);
        row.addProperty("total_time", paper.get("total_time_in_sec").getAsInt());
        row.addProperty("section_count", String.valueOf(paper.getAsJsonArray("sections").size()));
        row.addProperty("isMock", paper.has("isMock") ? paper.get("isMock").getAsInt() : 0);
        row.addProperty("ttaken_id", ttaken);
        row.addProperty("attempted", "0".equals(ttaken) ? 0 : 1);
        row.addProperty("attempted_time", "");
        row.addProperty("test_type", paper.has("test_type") ? paper.get("test_type").getAsInt() : 4);
        row.addProperty("locked", Integer.parseInt(strOr(t, "lock_type", "0")));
        row.addProperty("error_msg", "");
        row.addProperty("date", strOr(t, "available_from", today().toString()));
        row.addProperty("lang", Integer.parseInt(strOr(t, "lang", "1")));
        row.addProperty("q_ids", "");
        row.addProperty("offline_online", 1);
        row.addProperty("handle", Integer.parseInt(strOr(t, "handle", "1")));
        row.addProperty("is_header", 0);
        row.addProperty("mobile_site_url", link(str(t, "link")));
        row.addProperty("link", "");
        row.addProperty("is_challenge", 0);
        return row;
    }

    /** A topic row: its first test (or its study file, test_type 5) with the counts of its tests, PDFs and videos. */
    private JsonObject topicRow(Acc a, JsonObject topic) {
        JsonArray tests = topic.has("test_ids") ? topic.getAsJsonArray("test_ids") : new JsonArray();
        JsonObject row = testRow(a, tests.size() > 0 ? tests.get(0).getAsString() : "0", str(topic, "topic_name"));
        if (tests.size() == 0) {
            row.addProperty("test_id", "0");
            row.addProperty("test_name", str(topic, "topic_name"));
            row.addProperty("ttaken_id", "0");
            row.addProperty("attempted", 0);
        }
        if (topic.has("study_file")) {
            row.addProperty("test_type", 5);
            row.addProperty("link", link(FILES + str(topic, "study_file")));
        }
        row.addProperty("topic_id", topic.get("topic_id").getAsInt());
        row.addProperty("test_count", tests.size());
        row.addProperty("pdf_count", topic.has("pdfs") ? topic.getAsJsonArray("pdfs").size() : 0);
        row.addProperty("video_count", topic.has("videos") ? topic.getAsJsonArray("videos").size() : 0);
        row.addProperty("locked", topic.has("locked") ? topic.get("locked").getAsInt() : row.get("locked").getAsInt());
        row.addProperty("error_msg", str(topic, "error_msg"));
        return row;
    }

    private JsonArray subCats(Acc a, JsonObject level) {
        JsonArray list = new JsonArray();
        for (JsonElement e : level.getAsJsonArray("sub_cats")) {
            JsonObject sub = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("sub_id", str(sub, "sub_id"));
            o.addProperty("sub_cat_name", str(sub, "sub_cat_name"));
            o.addProperty("sub_cat_id", str(sub, "sub_id"));
            o.addProperty("refer_id", "0");
            o.addProperty("display_type", str(sub, "display_type"));
            JsonArray topics = new JsonArray();
            for (JsonElement t : sub.getAsJsonArray("topics")) {
                topics.add(topicRow(a, t.getAsJsonObject()));
            }
            o.add("topic_list", topics);
            JsonObject schedule = new JsonObject();
            schedule.add("schdule", sub.has("schedule") ? sub.get("schedule") : new JsonArray());
            o.addProperty("schduleHtml", sub.has("schedule") ? schedule.toString() : "");
            list.add(o);
        }
        return list;
    }

    private JsonObject freeTests(Acc a, JsonObject level) {
        JsonArray list = new JsonArray();
        for (JsonElement id : level.getAsJsonArray("free_test_ids")) {
            list.add(testRow(a, id.getAsString(), "Free test"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", list.size() > 0 ? 1 : 0);
        o.add("test_list", list);
        return o;
    }

    /**
     * get_exams_level (category_id): the category's rating and exam levels, each with its sub-categories (and their topics) and
     * free tests; with exam_level_id, that level's sub-categories and free tests only.
     */
    private JsonObject examLevels(Req req) {
        Acc a = caller(req);
        JsonObject page = a == null ? null : categoryPage(a, req.get("category_id"));
        if (page == null) {
            return fail(a == null ? "Please log in again" : "This category has no tests for you");
        }
        if (!req.get("exam_level_id").isEmpty()) {
            JsonObject level = find(page, "exam_levels", "exam_level_id", req.get("exam_level_id"));
            if (level == null) {
                return fail("No such exam level");
            }
            JsonObject o = ok("");
            o.addProperty("exam_level_id", str(level, "exam_level_id"));
            o.add("sub_cat", subCats(a, level));
            o.add("free_tests", freeTests(a, level));
            return o;
        }
        JsonArray levels = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("exam_levels")) {
            JsonObject level = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"exam_level_id", "exam_level_name", "exam_level_name_hindi"}) {
                o.addProperty(k, str(level, k));
            }
            o.add("sub_cat", subCats(a, level));
            o.add("free_tests", freeTests(a, level));
            levels.add(o);
        }
        JsonObject o = ok("");
        o.addProperty("rating", str(page, "rating"));
        o.add("exam_level", levels);
        return o;
    }

    /** The sub-category sub_id of exam level exam_level_id of the caller's category_id, or null. */
    private JsonObject subCat(Acc a, Req req, String subField) {
        return subCat(a, req.get("category_id"), req.get("exam_level_id"), req.get(subField));
    }

    /** The sub-category subId of exam level levelId of the caller's category categoryId, or null. */
    private JsonObject subCat(Acc a, String categoryId, String levelId, String subId) {
        JsonObject page = a == null ? null : categoryPage(a, categoryId);
        JsonObject level = page == null ? null : find(page, "exam_levels", "exam_level_id", levelId);
        return level == null ? null : find(level, "sub_cats", "sub_id", subId);
    }

    /** get_exams_level_topic (category_id, exam_level_id, sub_id): the topics of a sub-category and how to show them. */
    private JsonObject examLevelTopics(Req req) {
        Acc a = caller(req);
        JsonObject sub = subCat(a, req, "sub_id");
        if (sub == null) {
            return fail(a == null ? "Please log in again" : "No such sub-category");
        }
        JsonArray topics = new JsonArray();
        for (JsonElement t : sub.getAsJsonArray("topics")) {
            topics.add(topicRow(a, t.getAsJsonObject()));
        }
        JsonObject o = ok("");
        o.addProperty("display_type", str(sub, "display_type"));
        o.addProperty("id", str(sub, "sub_id"));
        o.add("topic_list", topics);
        return o;
    }

    /** test_list (category_id, exam_level_id, sub_cat_id, topic_id, feature_type 1 videos, 2 PDFs, 3 tests): one kind of a topic's items. */
    private JsonObject topicFeatureList(Req req) {
        Acc a = caller(req);
        JsonObject sub = subCat(a, req, "sub_cat_id");
        JsonObject topic = sub == null ? null : find(sub, "topics", "topic_id", req.get("topic_id"));
        String kind = req.get("feature_type").equals("1") ? "videos" : req.get("feature_type").equals("2") ? "pdfs" : "test_ids";
        if (topic == null || !topic.has(kind) || !List.of("1", "2", "3").contains(req.get("feature_type"))) {
            return fail(a == null ? "Please log in again" : "No record found.");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : topic.getAsJsonArray(kind)) {
            if (kind.equals("test_ids")) {
                list.add(testRow(a, e.getAsString(), str(topic, "topic_name")));
                continue;
            }
            JsonObject item = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("test_id", str(item, "id"));
            o.addProperty("test_name", str(item, "name"));
            o.addProperty("date", today().toString());
            o.addProperty(kind.equals("pdfs") ? "notes_link" : "video_link", kind.equals("pdfs") ? link(FILES + str(item, "file")) : link(str(item, "link")));
            o.addProperty("author_id", "0");
            o.addProperty("author_name", str(item, "author_name"));
            o.addProperty("locked", item.has("locked") ? item.get("locked").getAsInt() : 0);
            list.add(o);
        }
        JsonObject o = ok("");
        o.add(kind.equals("videos") ? "video_list" : kind.equals("pdfs") ? "notes_list" : "test_list", list);
        return o;
    }

    /** Whether a category page names this study file (a topic's study_file, a PDF's file or a video); counts its download. */
    private synchronized boolean studyFile(String name) {
        String pages = data.get("category_pages").toString();
        boolean known = pages.contains("\"" + name + "\"") || pages.contains(FILES + name + "\"");
        if (known) {
            downloads.merge(name, 1, Integer::sum);
        }
        return known;
    }

    // ---------------------------------------------------------------- data

    private JsonObject settings() {
        return data.getAsJsonObject("common_url");
    }

    private List<JsonObject> users() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("users")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> institutes() {
        List<JsonObject> list = new ArrayList<>();
        list.add(data.getAsJsonObject("centre"));
        for (JsonElement e : data.getAsJsonArray("institutes")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject institute(String clientId) {
        for (JsonObject inst : institutes()) {
            if (clientId.equals(str(inst, "client_id"))) {
                return inst;
            }
        }
        return null;
    }

    /** The user's accounts: the home one first, then one per entry of other_institutes. */
    private static List<Acc> accounts(JsonObject user) {
        List<Acc> list = new ArrayList<>();
        list.add(new Acc(user, null));
        if (user.has("other_institutes")) {
            for (JsonElement e : user.getAsJsonArray("other_institutes")) {
                list.add(new Acc(user, e.getAsJsonObject()));
            }
        }
        return list;
    }

    /** The account with this beta_id or user_id. */
    private Acc byId(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (JsonObject u : users()) {
            for (Acc a : accounts(u)) {
                if (id.equals(a.str("beta_id")) || id.equals(a.str("user_id"))) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The user whose user name, e-mail or mobile number is login. */
    private JsonObject userByLogin(String login) {
        for (JsonObject u : users()) {
            if (login.equalsIgnoreCase(str(u, "user_name")) || login.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return login.matches("\\+?[0-9 ]{5,}") ? userByPhone("", digits(login)) : null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users()) {
            if (email.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    /** The user with this mobile number (and this isd code, when one is given). */
    private JsonObject userByPhone(String isd, String number) {
        for (JsonObject u : users()) {
            boolean isdOk = digits(isd).isEmpty() || digits(isd).equals(digits(str(u, "isd_code")));
            if (!number.isEmpty() && number.equals(digits(str(u, "phone"))) && isdOk) {
                return u;
            }
        }
        return null;
    }

    /** Who is calling: the account its token decodes to (beta_id, user name or e-mail), else its user_id or beta_id field. */
    private Acc caller(Req req) {
        Acc a = byId(req.identity);
        if (a == null && req.identity != null && !req.identity.isEmpty()) {
            JsonObject u = userByLogin(req.identity);
            a = u == null ? null : new Acc(u, null);
        }
        if (a == null) {
            a = byId(req.get("user_id"));
        }
        if (a == null) {
            a = byId(req.get("beta_id"));
        }
        return a;
    }

    /** The centre a request is about: its client_id field, else the caller's, else the app's centre. */
    private String clientOf(Req req) {
        if (!req.get("client_id").isEmpty()) {
            return req.get("client_id");
        }
        Acc a = caller(req);
        return a != null ? a.str("client_id") : str(data.getAsJsonObject("centre"), "client_id");
    }

    /** An account as the app reads it: the institute's name, logo, colour and feature flags, then the user's and the link's fields. */
    private JsonObject accountJson(Acc a) {
        JsonObject o = new JsonObject();
        JsonObject inst = institute(a.str("client_id"));
        if (inst != null) {
            o.addProperty("center_name", str(inst, "center_name"));
            o.addProperty("center_logo", str(inst, "center_logo"));
            o.addProperty("colour", str(inst, "colour"));
            copyInto(inst.getAsJsonObject("features"), o);
        }
        copyInto(a.user, o);
        if (a.link != null) {
            copyInto(a.link, o);
        }
        for (String k : HIDDEN) {
            o.remove(k);
        }
        return o;
    }

    /** Adds a new student at the app's centre (not verified, no category yet). */
    private JsonObject newUser(String name, String email, String phone, String isd, String password, String userName) {
        long userId = 1000;
        long betaId = 500100;
        for (JsonObject u : users()) {
            userId = Math.max(userId, Long.parseLong(str(u, "user_id")));
            betaId = Math.max(betaId, Long.parseLong(str(u, "beta_id")));
        }
        do {
            userId++;
        } while (byId(String.valueOf(userId)) != null);
        do {
            betaId++;
        } while (byId(String.valueOf(betaId)) != null);
        JsonObject centre = data.getAsJsonObject("centre");
        JsonObject u = new JsonObject();
        u.addProperty("user_name", userName);
        u.addProperty("password", password);
        u.addProperty("name", name);
        u.addProperty("email", email);
        u.addProperty("phone", phone);
        u.addProperty("isd_code", isd);
        u.addProperty("user_id", String.valueOf(userId));
        u.addProperty("beta_id", String.valueOf(betaId));
        u.addProperty("client_id", str(centre, "client_id"));
        u.addProperty("user_type", 0);
        u.addProperty("cat_assigned", 0);
        u.addProperty("mobile_verification", 0);
        u.addProperty("course_assigned", 0);
        u.addProperty("assign_course", "0");
        u.addProperty("upload_sheets", 0);
        u.addProperty("colour", str(centre, "colour"));
        u.addProperty("profile_pic", "");
        u.add("enrolled_cat_ids", new JsonArray());
        u.add("social_ids", new JsonObject());
        data.getAsJsonArray("users").add(u);
        return u;
    }

    /** Keeps a code that was "sent" under every name the user can be looked up by (for lastOtp). */
    private void remember(String code, JsonObject user, String email) {
        if (email != null) {
            sentCodes.put(email.toLowerCase(), code);
        }
        if (user != null) {
            String phone = digits(str(user, "phone"));
            sentCodes.put(str(user, "user_name").toLowerCase(), code);
            sentCodes.put(str(user, "user_id"), code);
            if (!phone.isEmpty()) {
                sentCodes.put(phone, code);
                sentCodes.put(digits(str(user, "isd_code")) + phone, code);
            }
            if (email == null) {
                sentCodes.put(str(user, "email").toLowerCase(), code);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private String newCode() {
        return String.format("%04d", random.nextInt(10000));
    }

    static String str(JsonObject o, String name) {
        if (o == null || !o.has(name) || o.get(name).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(name);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field of o as str gives it, or def when o (or the field) is missing. */
    static String strOr(JsonObject o, String name, String def) {
        return o != null && o.has(name) ? str(o, name) : def;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static void copyInto(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    // ---------------------------------------------------------------- assigned courses

    private JsonObject assigned() {
        return data.getAsJsonObject("assigned_courses");
    }

    /** The course course_id if it is assigned to the caller, else null. */
    private JsonObject courseOf(Acc a, String courseId) {
        for (JsonElement e : assigned().getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "course_id").equals(courseId) && c.getAsJsonArray("beta_ids").contains(new JsonPrimitive(a.str("beta_id")))) {
                return c;
            }
        }
        return null;
    }

    /** 0 open, 1 upcoming (starts after today), 2 expired (ended before today). */
    private int courseStatus(JsonObject c) {
        String today = today().toString();
        return str(c, "from").compareTo(today) > 0 ? 1 : str(c, "to").compareTo(today) < 0 ? 2 : 0;
    }

    /** mob_services_11 get_course (userid): the courses assigned to the caller with their dates and status. */
    private JsonObject courses(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        JsonArray rows = new JsonArray();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
        for (JsonElement e : assigned().getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (courseOf(a, str(c, "course_id")) == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String k : new String[]{"course_id", "client_id", "cat_id", "course_name", "allow_type"}) {
                o.addProperty(k, str(c, k));
            }
            o.addProperty("date", LocalDate.parse(str(c, "from")).format(f) + " - " + LocalDate.parse(str(c, "to")).format(f));
            o.addProperty("status", courseStatus(c));
            rows.add(o);
        }
        if (rows.size() == 0) {
            return fail("No course has been assigned to you yet");
        }
        JsonObject o = ok("");
        o.add("data", rows);
        return o;
    }

    /** The topics of a sub-course with their test, note and video counts (as strings, TopicModel). */
    private JsonArray topicRows(String subCourseId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : assigned().getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "sub_course_id").equals(subCourseId)) {
                JsonObject o = new JsonObject();
                o.addProperty("topic_id", str(t, "topic_id"));
                o.addProperty("topic_name", str(t, "topic_name"));
                o.addProperty("sub_course_id", subCourseId);
                o.addProperty("test_count", String.valueOf(t.getAsJsonArray("test_ids").size()));
                o.addProperty("note_count", String.valueOf(t.getAsJsonArray("notes").size()));
                o.addProperty("video_count", String.valueOf(t.getAsJsonArray("videos").size()));
                rows.add(o);
            }
        }
        return rows;
    }

    /**
     * get_sub_course (course_id) of an open course of the caller: mob_services_11 answers data[] {sub_course_id, sub_course_name};
     * api_init.php assignedcourse_ answers subcourse[] with each one's topic_data.
     */
    private JsonObject subCourses(Req req) {
        Acc a = caller(req);
        JsonObject c = a == null ? null : courseOf(a, req.get("course_id"));
        if (c == null) {
            return fail("This course is not assigned to you");
        }
        if (courseStatus(c) != 0) {
            return fail(courseStatus(c) == 1 ? "This course has not started yet" : "This course has expired");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : assigned().getAsJsonArray("sub_courses")) {
            JsonObject sc = e.getAsJsonObject();
            if (str(sc, "course_id").equals(str(c, "course_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("sub_course_id", str(sc, "sub_course_id"));
                o.addProperty("sub_course_name", str(sc, "sub_course_name"));
                if (req.path.startsWith("/api/")) {
                    o.add("topic_data", topicRows(str(sc, "sub_course_id")));
                }
                rows.add(o);
            }
        }
        JsonObject o = ok("");
        o.add(req.path.startsWith("/api/") ? "subcourse" : "data", rows);
        return o;
    }

    /** The sub-course sub_course_id if its course is an open course of the caller. */
    private JsonObject openSubCourse(Acc a, String subCourseId) {
        for (JsonElement e : assigned().getAsJsonArray("sub_courses")) {
            JsonObject sc = e.getAsJsonObject();
            JsonObject c = a == null ? null : courseOf(a, str(sc, "course_id"));
            if (str(sc, "sub_course_id").equals(subCourseId) && c != null && courseStatus(c) == 0) {
                return sc;
            }
        }
        return null;
    }

    /** mob_services_11 get_topics (sub_course_id): the topics of a sub-course of an open course of the caller. */
    private JsonObject topics(Req req) {
        if (openSubCourse(caller(req), req.get("sub_course_id")) == null) {
            return fail("This course is not assigned to you");
        }
        JsonArray rows = topicRows(req.get("sub_course_id"));
        if (rows.size() == 0) {
            return fail("No topics have been added to this sub-course yet");
        }
        JsonObject o = ok("");
        o.add("data", rows);
        return o;
    }

    /** mob_services_11 get_topics_data (topicid, type 1 tests, 2 videos, 3 notes) of a topic of an open course of the caller. */
    private JsonObject topicsData(Req req) {
        Acc a = caller(req);
        JsonObject topic = null;
        for (JsonElement e : assigned().getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "topic_id").equals(req.get("topicid")) && openSubCourse(a, str(t, "sub_course_id")) != null) {
                topic = t;
            }
        }
        if (topic == null) {
            return fail("This course is not assigned to you");
        }
        JsonArray rows = new JsonArray();
        String type = req.get("type");
        if (type.equals("1")) {
            for (JsonElement id : topic.getAsJsonArray("test_ids")) {
                JsonObject t = test(id.getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("test_id", str(t, "test_id"));
                o.addProperty("test_name", str(t, "name"));
                o.addProperty("total_ques", str(t, "total_ques"));
                o.addProperty("time", String.valueOf(60 * Integer.parseInt(str(t, "total_time"))));
                o.addProperty("marks", str(t, "total_ques"));
                o.addProperty("ttakenid", ttakenOf(a.str("beta_id"), str(t, "test_id")));
                o.addProperty("cat_id", str(t, "category_id"));
                o.addProperty("cat_name", categoryName(str(t, "category_id")));
                o.addProperty("start_date", str(t, "available_from"));
                o.addProperty("attempted", ttakenOf(a.str("beta_id"), str(t, "test_id")).equals("0") ? 0 : 1);
                o.addProperty("isMock", t.get("is_mock").getAsInt());
                o.addProperty("lang", t.get("lang").getAsInt());
                for (String k : new String[]{"handle", "link", "is_header", "section_count"}) {
                    o.addProperty(k, str(t, k));
                }
                o.addProperty("analysis_link", str(t, "link"));
                rows.add(o);
            }
        } else if (type.equals("2") || type.equals("3")) {
            for (JsonElement e : topic.getAsJsonArray(type.equals("2") ? "videos" : "notes")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                String key = type.equals("2") ? "video_link" : "file_link";
                if (!str(o, key).startsWith("http")) {
                    o.addProperty(key, baseUrl() + COURSE_FILES + str(o, key));
                }
                rows.add(o);
            }
        } else {
            return fail("Unknown type");
        }
        JsonObject o = ok("");
        o.addProperty("type", type);
        o.add("data", rows);
        return o;
    }

    /** mob_services_11 study_material: the caller's materials, Upcoming before start_date, Expired after end_date, else Available (only these carry the link). */
    private JsonObject studyMaterial(Req req) {
        Acc a = caller(req);
        if (a == null) {
            return fail("Please log in again");
        }
        String today = today().toString();
        JsonArray rows = new JsonArray();
        for (JsonElement e : assigned().getAsJsonArray("study_material")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.getAsJsonArray("beta_ids").contains(new JsonPrimitive(a.str("beta_id")))) {
                continue;
            }
            String status = str(m, "start_date").compareTo(today) > 0 ? "Upcoming" : str(m, "end_date").compareTo(today) < 0 ? "Expired" : "Available";
            JsonObject o = new JsonObject();
            for (String k : new String[]{"material_name", "type", "start_date", "end_date"}) {
                o.addProperty(k, str(m, k));
            }
            o.addProperty("material_link", status.equals("Available") ? baseUrl() + COURSE_FILES + str(m, "file") : "");
            o.addProperty("status", status);
            rows.add(o);
        }
        if (rows.size() == 0) {
            return fail("No study material has been shared with you yet");
        }
        JsonObject o = ok("");
        o.add("data", rows);
        return o;
    }

    /** The note and video files the topics name (data.json assigned_courses.files: text content, or "bytes" long). */
    private void courseFile(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(COURSE_FILES.length());
            JsonObject files = assigned().getAsJsonObject("files");
            if (!files.has(name)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = files.get(name).getAsString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 0);
        o.addProperty("message", message);
        return o;
    }
}
