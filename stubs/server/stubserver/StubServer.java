/*
 * A stand-in for the app's backend server and for the Google Places web API, for running and
 * testing the app here. It is not the app's code. It listens on http://127.0.0.1:8765/ (the app's
 * api_base_url and google_api_base_url settings) and serves the REST endpoints that the app's
 * repositories call through network/RetrofitService.kt, plus the Places text search, details and
 * photo calls. Reference data comes from stubs/server/seed.json; users (with their FCM tokens),
 * listings, wish lists, payments and notifications are state kept in memory. Every answer is
 * computed from that state and the request; a wrong request gets 400/403/404 with a JSON body
 * {"message": "..."}.
 *
 * Start alone: mvn -B test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test
 * In tests: StubServer.startOnce() before the app, StubServer.reset() between tests.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class StubServer {
    public static final int PORT = 8765;
    private static final String RESET_KEY = "stubserver.reset";
    private static final Gson GSON = new Gson();
    private static final Map<String, byte[]> PNGS = new HashMap<>();
    private static final Set<String> PLAIN_USER_STATUSES = Set.of("Active", "Inactive", "Archived");
    private static volatile StubServer current;

    // Reference data, indexed from the seed.
    private final JsonObject seed;
    private final Map<String, JsonObject> mains = new LinkedHashMap<>(), subs = new LinkedHashMap<>(),
            cities = new LinkedHashMap<>(), vehicleTypes = new LinkedHashMap<>(), tags = new LinkedHashMap<>(),
            boostTypes = new LinkedHashMap<>(), rateCards = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(),
            reasons = new LinkedHashMap<>(), places = new LinkedHashMap<>();
    // State.
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), listings = new LinkedHashMap<>(),
            payments = new LinkedHashMap<>();
    private final Map<String, Set<String>> wishLists = new HashMap<>(), couponUses = new HashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private int seq = 5000;

    // ------------------------------------------------------------------ start, reset

    /** Starts the server on 127.0.0.1:8765 once per JVM, on daemon threads. */
    public static synchronized void startOnce() {
        if (System.getProperties().get(RESET_KEY) != null) return;
        current = new StubServer(loadSeed());
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
        } catch (BindException e) {
            System.err.println("StubServer: port " + PORT + " is taken; using the server already running there");
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(http::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Kept in the system properties so that reset() reaches it from any class loader.
        System.getProperties().put(RESET_KEY, (Runnable) () -> current = new StubServer(loadSeed()));
    }

    /** Drops all state and reloads the seed. */
    public static synchronized void reset() {
        Object r = System.getProperties().get(RESET_KEY);
        if (r instanceof Runnable) ((Runnable) r).run();
    }

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        if (System.getProperties().get(RESET_KEY) == null) throw new IllegalStateException("Port " + PORT + " is taken by another process");
        System.out.println("StubServer listening on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    private static JsonObject loadSeed() {
        Path path = Paths.get("stubs/server/seed.json");
        if (!Files.exists(path)) throw new IllegalStateException("Seed file not found: " + path.toAbsolutePath()
                + " (run from the project root)");
        try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : a(seed, "mainCategories")) {
            JsonObject m = e.getAsJsonObject();
            mains.put(s(m, "_id"), m);
            for (JsonElement se : a(m, "subcategories")) {
                JsonObject sc = se.getAsJsonObject().deepCopy();
                sc.addProperty("mainCategoryId", s(m, "_id"));
                subs.put(s(sc, "_id"), sc);
            }
        }
        index(cities, "cities", "location_id");
        index(vehicleTypes, "vehicleTypes", "_id");
        index(tags, "tags", "_id");
        index(boostTypes, "boostTypes", "type");
        index(rateCards, "rateCards", "_id");
        index(coupons, "coupons", "code");
        index(reasons, "reportReasons", "_id");
        index(places, "places", "place_id");
        index(users, "users", "firebaseId");
        Instant now = now();
        LocalDate today = LocalDate.now();
        for (JsonElement e : a(seed, "listings")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            String created = now.minus(l.has("createdDaysAgo") ? l.remove("createdDaysAgo").getAsLong() : 0, ChronoUnit.DAYS).toString();
            l.addProperty("createdAt", created);
            l.addProperty("listingOrderByDate", created);
            l.addProperty("expiryDate", l.has("expiresInDays") ? today.plusDays(l.remove("expiresInDays").getAsLong()).toString() : "");
            if (!l.has("userStatus")) l.addProperty("userStatus", "Active");
            if (!l.has("rating")) l.addProperty("rating", 0);
            l.addProperty("cityId", cityIdOf(l));
            JsonArray boosts = new JsonArray();
            for (JsonElement be : a(l, "boosts")) {
                JsonObject b = be.getAsJsonObject();
                boosts.add(obj("type", s(b, "type"), "subCategoryId", s(b, "subCategoryId"),
                        "startDate", today.minusDays(b.get("daysAgo").getAsLong()).toString(),
                        "expiryDate", today.plusDays(b.get("daysLeft").getAsLong()).toString()));
            }
            l.add("boosts", boosts);
            JsonArray logs = new JsonArray();
            logs.add(log(null, "PendingPayment", "Listing created", created));
            if (!"PendingPayment".equals(s(l, "status"))) logs.add(log("PendingPayment", s(l, "status"), "Payment received", created));
            l.add("logs", logs);
            listings.put(s(l, "_id"), l);
        }
        for (JsonElement e : a(seed, "notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("createdAt", now.minus(n.remove("daysAgo").getAsLong(), ChronoUnit.DAYS).toString());
            notifications.add(n);
        }
        JsonObject wl = o(seed, "wishLists");
        if (wl != null) for (String u : wl.keySet()) wishLists.put(u, new LinkedHashSet<>(strs(a(wl, u))));
    }

    private void index(Map<String, JsonObject> into, String key, String idField) {
        for (JsonElement e : a(seed, key)) into.put(s(e.getAsJsonObject(), idField), e.getAsJsonObject().deepCopy());
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req q = new Req(ex);
            StubServer s = current;
            Object res;
            synchronized (s) {
                res = s.route(q);
            }
            if (res instanceof byte[]) {
                out = (byte[]) res;
                type = "image/png";
            } else {
                out = GSON.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = GSON.toJson(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(obj("message", "Internal error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(Req q) {
        if (q.path.startsWith("images/") && "GET".equals(q.method)) return image(q.path.substring(7));
        switch (q.method + " " + q.path) {
            case "GET mobile/homepage": return home(q);
            case "GET mainCategory": return mainsOut();
            case "GET subCategory/byMainCategory": return subsOfMain(q.need("mainCategoryId"));
            case "GET subCategory/byId": return subOut(known(subs, q.need("subCategoryId"), "sub-category"));
            case "POST listings/find": return find(q);
            case "GET listings/byId": return byId(q);
            case "GET listings/byArea": return byArea(q);
            case "GET listings/status": return listingStatus(listing(q.need("listingId")));
            case "POST listings": return createListing(q.json());
            case "PUT listings": return updateListing(q.json());
            case "POST property/locations": return copies(cities.values());
            case "GET propertyCategory": return arr(subs.values().stream().map(this::subOut).collect(Collectors.toList()));
            case "GET property/recent": return recent();
            case "POST listingTags/byCategory": return tagsByCategory(q.json());
            case "GET vehicleType": return copies(vehicleTypes.values());
            case "GET user/userDetails": return userOut(known(users, q.need("firebaseId"), "user"));
            case "POST user": return saveUser(q.json());
            case "POST user/updateFirebaseToken": return updateToken(q.json());
            case "GET user/listings": return myListings(q.need("userId"));
            case "GET user/ads": return myAds(q.need("userId"));
            case "PUT mobile/updateAdStatus": return changeUserStatus(q.json(), "firebaseId", "adId");
            case "POST user/changeListingVisibility": return changeUserStatus(q.json(), "userId", "listingId");
            case "GET user/wishList": return wishList(q.need("userId"));
            case "POST user/wishList": return changeWishList(q.json(), true);
            case "POST user/wishListRemove": return changeWishList(q.json(), false);
            case "POST user/reportListing": return report(q.json());
            case "GET user/notificationLogsById": return notificationLogs(q.need("firebaseId"));
            case "GET payment/checkout": return checkout(q.need("listingId"), q.need("firebaseId"));
            case "POST payment/init": return initPayment(q.json());
            case "POST payment/uploadBankSlip": return uploadBankSlip(q.multipart());
            case "POST payment/complete": return completePayment(q.json());
            case "POST couponCode/validate": return validateCoupon(q.json());
            case "GET boost/options": return boostOptions(listing(q.need("listingId")));
            case "GET faq": return copies(a(seed, "faq"));
            case "GET mobile/reviewReasons": return copies(reasons.values());
            case "GET maps/api/place/textsearch/json": return placeSearch(q);
            case "GET maps/api/place/details/json": return placeDetails(q);
            case "GET maps/api/place/photo": return placePhoto(q);
            default: throw new Fail(404, "No endpoint " + q.method + " /" + q.path);
        }
    }

    // ------------------------------------------------------------------ home and categories

    private JsonObject home(Req q) {
        String userId = q.p("userId");
        JsonArray sliders = copies(a(seed, "sliders"));
        List<JsonElement> sorted = new ArrayList<>();
        sliders.forEach(sorted::add);
        sorted.sort(Comparator.comparingInt(e -> e.getAsJsonObject().get("order_by").getAsInt()));
        long unread = userId == null ? 0 : notifications.stream()
                .filter(n -> userId.equals(s(n, "firebaseId")) && !n.get("read_status").getAsBoolean()).count();
        return obj("categories", mainsOut(), "sliders", arr(sorted), "notificationCount", unread,
                "hotlineNumber", s(seed, "hotlineNumber"));
    }

    private JsonArray mainsOut() {
        JsonArray r = new JsonArray();
        for (JsonObject m : mains.values()) {
            JsonObject mo = mainShallow(s(m, "_id"));
            mo.add("subcategories", subsOfMain(s(m, "_id")));
            r.add(mo);
        }
        return r;
    }

    private JsonObject mainShallow(String id) {
        JsonObject m = mains.get(id).deepCopy();
        m.remove("subcategories");
        return m;
    }

    private JsonArray subsOfMain(String mainId) {
        known(mains, mainId, "main category");
        return arr(subs.values().stream().filter(sc -> mainId.equals(s(sc, "mainCategoryId"))).map(this::subOut).collect(Collectors.toList()));
    }

    private JsonObject subOut(JsonObject sc) {
        JsonObject r = sc.deepCopy();
        r.remove("mainCategoryId");
        r.add("mainCategory", mainShallow(s(sc, "mainCategoryId")));
        return r;
    }

    private JsonArray tagsByCategory(JsonObject body) {
        if (!body.has("subCategoryIds")) throw bad("Missing field: subCategoryIds");
        JsonArray r = new JsonArray();
        for (String id : strs(a(body, "subCategoryIds"))) {
            JsonObject sc = known(subs, id, "sub-category");
            r.add(obj("name", s(sc, "name"), "tags", arr(tags.values().stream()
                    .filter(t -> id.equals(s(t, "subCategory"))).map(this::tagOut).collect(Collectors.toList()))));
        }
        return r;
    }

    private JsonObject tagOut(JsonObject t) {
        JsonObject r = t.deepCopy();
        if (!r.has("highlight")) r.addProperty("highlight", false);
        r.addProperty("selected", false);
        return r;
    }

    // ------------------------------------------------------------------ listings: queries

    private JsonArray find(Req q) {
        int limit = intParam(q, "limit", 20), start = intParam(q, "start", 0);
        if (limit <= 0 || start < 0) throw bad("limit must be positive and start not negative");
        Double lat = num(q.p("lat"), "lat"), lng = num(q.p("lng"), "lng");
        List<String> tagIds = strs(a(q.json(), "tags"));
        Filter f = new Filter(q.p("mainCategoryId"), first(q.p("categoryId"), q.p("Id")), q.p("minPrice"), q.p("maxPrice"),
                q.p("cityId"), q.p("location"), q.p("vehicleTypeId"), q.p("query"), tagIds);
        List<JsonObject> hits = listings.values().stream().filter(this::isPublic).filter(f::matches)
                .sorted(Comparator.comparing((JsonObject l) -> activeBoost(l, f.sub, "Feature") == null)
                        .thenComparing((JsonObject l) -> s(l, "listingOrderByDate"), Comparator.reverseOrder()))
                .collect(Collectors.toList());
        List<JsonObject> page = hits.subList(Math.min(start, hits.size()), Math.min(start + limit, hits.size()));
        return arr(page.stream().map(l -> listingOut(l, lat, lng, q.p("userId"), f.sub)).collect(Collectors.toList()));
    }

    /** The older property API's recent list (HomeActivity): the newest public listings. */
    private JsonArray recent() {
        return arr(listings.values().stream().filter(this::isPublic)
                .sorted(Comparator.comparing((JsonObject l) -> s(l, "listingOrderByDate"), Comparator.reverseOrder()))
                .limit(10).map(l -> listingOut(l, null, null, null, null)).collect(Collectors.toList()));
    }

    private JsonArray byArea(Req q) {
        double lat = reqNum(q, "lat"), lng = reqNum(q, "lng");
        Double d = num(q.p("distance"), "distance");
        double radius = d == null || d <= 0 ? 1000 : d;
        Filter f = new Filter(q.p("mainCategoryId"), q.p("categoryId"), q.p("minPrice"), q.p("maxPrice"),
                q.p("cityId"), null, null, null, List.of());
        return arr(listings.values().stream().filter(this::isPublic).filter(f::matches)
                .filter(l -> distance(l, lat, lng) <= radius)
                .sorted(Comparator.comparingDouble(l -> distance(l, lat, lng)))
                .map(l -> listingOut(l, lat, lng, q.p("userId"), f.sub)).collect(Collectors.toList()));
    }

    private JsonObject byId(Req q) {
        JsonObject l = listing(q.need("id"));
        Double lat = num(q.p("lat"), "lat"), lng = num(q.p("lng"), "lng");
        String userId = q.p("userId");
        List<String> cats = strs(a(l, "categories"));
        Set<String> mainIds = cats.stream().map(c -> s(subs.get(c), "mainCategoryId")).collect(Collectors.toSet());
        List<JsonObject> related = listings.values().stream()
                .filter(o -> o != l && isPublic(o))
                .filter(o -> strs(a(o, "categories")).stream().anyMatch(c -> cats.contains(c) || mainIds.contains(s(subs.get(c), "mainCategoryId"))))
                .sorted(Comparator.comparing((JsonObject o) -> strs(a(o, "categories")).stream().noneMatch(cats::contains))
                        .thenComparingDouble(o -> lat == null || lng == null ? 0 : distance(o, lat, lng)))
                .limit(10).collect(Collectors.toList());
        return obj("listDetails", detailsOut(l, lat, lng, userId),
                "relatedListings", arr(related.stream().map(o -> listingOut(o, lat, lng, userId, null)).collect(Collectors.toList())));
    }

    private JsonObject listingStatus(JsonObject l) {
        JsonArray active = new JsonArray(), history = new JsonArray();
        for (JsonElement e : a(l, "boosts")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject out = obj("boostType", boostTypes.get(s(b, "type")).deepCopy(),
                    "category", subOut(subs.get(s(b, "subCategoryId"))), "expiryData", s(b, "expiryDate"));
            (isActive(b) ? active : history).add(out);
        }
        return obj("listing", listingOut(l, null, null, s(l, "userId"), null), "activeBoosts", active, "boostHistory", history);
    }

    private JsonArray myListings(String userId) {
        return arr(listings.values().stream()
                .filter(l -> userId.equals(s(l, "userId")) && !"Archived".equals(s(l, "userStatus")))
                .sorted(Comparator.comparing((JsonObject l) -> s(l, "createdAt")).reversed())
                .map(l -> listingOut(l, null, null, userId, null)).collect(Collectors.toList()));
    }

    private JsonArray myAds(String userId) {
        JsonArray r = new JsonArray();
        for (JsonObject l : listings.values()) {
            if (!userId.equals(s(l, "userId"))) continue;
            for (JsonElement e : a(l, "boosts")) {
                JsonObject b = e.getAsJsonObject();
                if (!isActive(b)) continue;
                JsonObject bt = boostTypes.get(s(b, "type"));
                r.add(obj("_id", s(l, "_id"), "name", s(l, "title"), "date", s(b, "startDate"), "type", typeOf(l),
                        "imageUrl", a(l, "imageUrls").size() > 0 ? a(l, "imageUrls").get(0).getAsString() : null,
                        "icon", s(bt, "icon"), "promotionType", s(bt, "type"),
                        "promotionArea", s(subs.get(s(b, "subCategoryId")), "name")));
            }
        }
        return r;
    }

    /** Filters of listings/find and listings/byArea, checked against the reference data. */
    private final class Filter {
        final String main, sub, city, location, vehicleType;
        final Double min, max;
        final List<String> tokens, tagIds;

        Filter(String main, String sub, String min, String max, String city, String location, String vehicleType,
               String query, List<String> tagIds) {
            if (main != null) known(mains, main, "main category");
            if (sub != null && known(subs, sub, "sub-category").has("genericCategory")
                    && subs.get(sub).get("genericCategory").getAsBoolean()) {
                if (main == null) main = s(subs.get(sub), "mainCategoryId");
                sub = null;
            }
            this.main = main;
            this.sub = sub;
            this.min = num(min, "minPrice");
            this.max = num(max, "maxPrice");
            this.city = city == null || "0".equals(city) ? null : s(known(cities, city, "city"), "location_id");
            this.location = location == null || "0".equals(location) ? null : s(known(cities, location, "city"), "location_id");
            boolean anyVehicle = vehicleType != null && known(vehicleTypes, vehicleType, "vehicle type").has("genericType")
                    && vehicleTypes.get(vehicleType).get("genericType").getAsBoolean();
            this.vehicleType = anyVehicle ? null : vehicleType;
            this.tokens = query == null ? List.of() : Arrays.stream(query.toLowerCase(Locale.ROOT).split("\\s+"))
                    .filter(t -> !t.isEmpty()).collect(Collectors.toList());
            for (String t : tagIds) known(tags, t, "tag");
            this.tagIds = tagIds;
        }

        boolean matches(JsonObject l) {
            List<String> cats = strs(a(l, "categories"));
            if (main != null && cats.stream().noneMatch(c -> main.equals(s(subs.get(c), "mainCategoryId")))) return false;
            if (sub != null && !cats.contains(sub)) return false;
            if (min != null || max != null) {
                boolean inRange = false;
                for (JsonElement r : a(l, "rental")) {
                    double p = r.getAsJsonObject().get("price").getAsDouble();
                    inRange |= (min == null || p >= min) && (max == null || p <= max);
                }
                if (!inRange) return false;
            }
            String lc = String.valueOf(l.get("cityId").getAsInt());
            if (city != null && !city.equals(lc)) return false;
            if (location != null && !location.equals(lc) && !strs(a(l, "route")).contains(location)) return false;
            if (vehicleType != null && !vehicleType.equals(s(l, "vehicleTypeId"))) return false;
            if (!strs(a(l, "tags")).containsAll(tagIds)) return false;
            String text = searchText(l);
            return tokens.stream().allMatch(text::contains);
        }
    }

    private String searchText(JsonObject l) {
        StringBuilder b = new StringBuilder();
        for (String k : List.of("title", "name", "description")) b.append(' ').append(s(l, k));
        for (String c : strs(a(l, "categories"))) b.append(' ').append(s(subs.get(c), "name"));
        for (String t : strs(a(l, "tags"))) b.append(' ').append(s(tags.get(t), "displayName"));
        JsonObject city = cities.get(String.valueOf(l.get("cityId").getAsInt()));
        if (city != null) b.append(' ').append(s(city, "name_en"));
        JsonObject ad = o(l, "address");
        if (ad != null) b.append(' ').append(s(ad, "street")).append(' ').append(s(ad, "city"));
        return b.toString().toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------------ listings: shapes

    /** A listing as model/Listing.kt reads it. */
    private JsonObject listingOut(JsonObject l, Double lat, Double lng, String userId, String subFilter) {
        JsonObject r = new JsonObject();
        copy(l, r, "_id", "address", "imageUrls", "title", "rating", "rental", "contactNumber", "listingOrderByDate",
                "expiryDate", "userStatus");
        r.add("category", categoriesOut(l));
        Double la = dbl(l, "lat"), ln = dbl(l, "lng");
        if (la != null && ln != null) {
            r.add("location", obj("lat", la, "lng", ln));
            r.addProperty("lat", la.toString());
            r.addProperty("lng", ln.toString());
            if (lat != null && lng != null) r.addProperty("distance", Math.round(distance(l, lat, lng)));
        }
        r.addProperty("__typeOfListing", typeOf(l));
        JsonObject boost = activeBoost(l, subFilter, null);
        JsonObject bt = boost == null ? null : boostTypes.get(s(boost, "type"));
        r.add("promotionStatus", bt == null ? obj("name", "Default") : obj("name", s(bt, "name"), "icon", s(bt, "icon"), "type", s(bt, "type")));
        if (bt != null) r.add("boostType", bt.deepCopy());
        r.addProperty("expirationStatus", expirationStatus(l));
        r.add("listingStatusLogs", a(l, "logs").deepCopy());
        r.addProperty("status", status(l));
        r.addProperty("new", isNew(l));
        r.addProperty("addedToWishList", userId != null && wish(userId).contains(s(l, "_id")));
        return r;
    }

    /** A listing as model/ListingDetails.kt reads it. */
    private JsonObject detailsOut(JsonObject l, Double lat, Double lng, String userId) {
        JsonObject r = new JsonObject();
        copy(l, r, "_id", "address", "title", "imageUrls", "contactNumber", "rating", "name", "listingOrderByDate",
                "userStatus", "rental", "description", "google_maps_url", "googlePlaceId", "website");
        r.add("category", categoriesOut(l));
        r.add("tags", arr(strs(a(l, "tags")).stream().map(t -> tagOut(tags.get(t))).collect(Collectors.toList())));
        r.addProperty("status", status(l));
        r.addProperty("__typeOfListing", typeOf(l));
        JsonObject boost = activeBoost(l, null, null);
        JsonObject bt = boost == null ? null : boostTypes.get(s(boost, "type"));
        r.add("promotionStatus", bt == null ? obj("name", "Default") : obj("name", s(bt, "name"), "icon", s(bt, "icon"), "type", s(bt, "type")));
        r.addProperty("expirydate", s(l, "expiryDate"));
        r.addProperty("expired", isExpired(l));
        r.add("route", arr(strs(a(l, "route")).stream().map(c -> cities.get(c).deepCopy()).collect(Collectors.toList())));
        JsonArray schedule = new JsonArray();
        for (JsonElement e : a(l, "schedule")) {
            JsonObject sm = e.getAsJsonObject();
            JsonObject so = obj("startTime", s(sm, "startTime"), "endTime", s(sm, "endTime"));
            if (s(sm, "startLocation") != null) so.add("startLocation", cities.get(s(sm, "startLocation")).deepCopy());
            if (s(sm, "endLocation") != null) so.add("endLocation", cities.get(s(sm, "endLocation")).deepCopy());
            schedule.add(so);
        }
        r.add("schedule", schedule);
        r.addProperty("user", s(l, "userId"));
        Double la = dbl(l, "lat"), ln = dbl(l, "lng");
        if (la != null && ln != null) {
            // The app writes and reads the coordinates as [lat, lng].
            r.add("location", obj("type", "Point", "coordinates", arr(List.of(new JsonPrimitive(la), new JsonPrimitive(ln)))));
            if (lat != null && lng != null) r.addProperty("distance", Math.round(distance(l, lat, lng)));
        }
        JsonObject city = cities.get(String.valueOf(l.get("cityId").getAsInt()));
        if (city != null && l.get("cityId").getAsInt() != 0) r.add("city", city.deepCopy());
        JsonArray emails = new JsonArray();
        if (s(l, "contactEmail") != null && !s(l, "contactEmail").isEmpty()) emails.add(s(l, "contactEmail"));
        r.add("contactEmail", emails);
        r.addProperty("new", isNew(l));
        r.addProperty("addedToWishList", userId != null && wish(userId).contains(s(l, "_id")));
        if (s(l, "vehicleTypeId") != null) r.addProperty("vehicleType", s(l, "vehicleTypeId"));
        return r;
    }

    /** A listing's categories, each sent with isEditable false: the listing form keeps them locked. */
    private JsonArray categoriesOut(JsonObject l) {
        return arr(strs(a(l, "categories")).stream().map(c -> {
            JsonObject sc = subOut(subs.get(c));
            sc.addProperty("isEditable", false);
            return sc;
        }).collect(Collectors.toList()));
    }

    private String typeOf(JsonObject l) {
        List<String> cats = strs(a(l, "categories"));
        return cats.isEmpty() ? "Listing" : s(mains.get(s(subs.get(cats.get(0)), "mainCategoryId")), "name");
    }

    private String status(JsonObject l) {
        String st = s(l, "status");
        return "Approved".equals(st) && isExpired(l) ? "Expired" : st;
    }

    private boolean isPublic(JsonObject l) {
        return "Approved".equals(status(l)) && "Active".equals(s(l, "userStatus"));
    }

    private static boolean isExpired(JsonObject l) {
        String e = s(l, "expiryDate");
        return e != null && !e.isEmpty() && LocalDate.parse(e).isBefore(LocalDate.now());
    }

    private static String expirationStatus(JsonObject l) {
        String e = s(l, "expiryDate");
        return e == null || e.isEmpty() ? "Not_Purchased" : isExpired(l) ? "Expired" : "Active";
    }

    private static boolean isNew(JsonObject l) {
        return Instant.parse(s(l, "createdAt")).isAfter(Instant.now().minus(7, ChronoUnit.DAYS));
    }

    private static boolean isActive(JsonObject boost) {
        return !LocalDate.parse(s(boost, "expiryDate")).isBefore(LocalDate.now());
    }

    /** The listing's active boost in the sub-category (any when null) of the type (Feature first when null). */
    private static JsonObject activeBoost(JsonObject l, String sub, String type) {
        JsonObject found = null;
        for (JsonElement e : a(l, "boosts")) {
            JsonObject b = e.getAsJsonObject();
            if (!isActive(b) || (sub != null && !sub.equals(s(b, "subCategoryId"))) || (type != null && !type.equals(s(b, "type")))) continue;
            if (found == null || "Feature".equals(s(b, "type"))) found = b;
        }
        return found;
    }

    private static double distance(JsonObject l, double lat, double lng) {
        Double la = dbl(l, "lat"), ln = dbl(l, "lng");
        if (la == null || ln == null) return Double.MAX_VALUE;
        double dLat = Math.toRadians(la - lat), dLng = Math.toRadians(ln - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    // ------------------------------------------------------------------ listings: changes

    private JsonObject createListing(JsonObject p) {
        String owner = need(p, "userId");
        JsonObject l = new JsonObject();
        String id = nextId("lst");
        l.addProperty("_id", id);
        l.addProperty("userId", owner);
        applyListingFields(l, p, true);
        String created = now().toString();
        l.addProperty("status", "PendingPayment");
        l.addProperty("userStatus", "Active");
        l.addProperty("expiryDate", "");
        l.addProperty("createdAt", created);
        l.addProperty("listingOrderByDate", created);
        l.addProperty("rating", 0);
        l.add("boosts", new JsonArray());
        JsonArray logs = new JsonArray();
        logs.add(log(null, "PendingPayment", "Listing created", created));
        l.add("logs", logs);
        listings.put(id, l);
        notify(owner, "Listing saved", "\"" + s(l, "title") + "\" is saved. Complete the payment to publish it.", "Listing_Status", id);
        return listingOut(l, null, null, owner, null);
    }

    private JsonObject updateListing(JsonObject p) {
        JsonObject l = listing(need(p, "listingId"));
        String who = s(p, "userId");
        if (who != null && !who.equals(s(l, "userId"))) throw new Fail(403, "Only the owner can edit this listing");
        applyListingFields(l, p, false);
        return listingOut(l, null, null, s(l, "userId"), null);
    }

    /** Copies the fields of CreateListingAdParamsModel into the stored listing, checking ids. */
    private void applyListingFields(JsonObject l, JsonObject p, boolean creating) {
        if (creating || p.has("title")) {
            if (s(p, "title") == null || s(p, "title").isBlank()) throw bad("Missing field: title");
        }
        List<String> cats = p.has("categories") ? strs(a(p, "categories")) : strs(a(l, "categories"));
        if (cats.isEmpty()) throw bad("A listing needs at least one category");
        for (String c : cats) knownBad(subs, c, "sub-category");
        for (String t : p.has("tags") ? strs(a(p, "tags")) : List.<String>of()) {
            if (!cats.contains(s(knownBad(tags, t, "tag"), "subCategory"))) throw bad("Tag " + t + " does not belong to the listing's categories");
        }
        if (s(p, "vehicleTypeId") != null) knownBad(vehicleTypes, s(p, "vehicleTypeId"), "vehicle type");
        for (String c : strs(a(p, "route"))) knownBad(cities, c, "city");
        for (JsonElement e : a(p, "schedule")) {
            for (String k : List.of("startLocation", "endLocation")) {
                String c = s(e.getAsJsonObject(), k);
                if (c != null) knownBad(cities, c, "city");
            }
        }
        for (JsonElement e : a(p, "rental")) {
            JsonElement price = e.getAsJsonObject().get("price");
            if (price == null || !price.isJsonPrimitive() || price.getAsDouble() < 0) throw bad("Every rental needs a price of 0 or more");
        }
        for (String k : List.of("title", "name", "description", "imageUrls", "address", "rental", "contactNumber",
                "contactEmail", "website", "google_maps_url", "googlePlaceId", "vehicleTypeId", "typeOfRental",
                "shareType", "schedule", "route", "tags", "categories", "locationId")) {
            if (p.has(k) && !p.get(k).isJsonNull()) l.add(k, p.get(k).deepCopy());
        }
        Double lat = dbl(p, "lat"), lng = dbl(p, "lang");
        JsonObject loc = o(p, "location");
        if ((lat == null || lng == null) && loc != null && a(loc, "coordinates").size() == 2) {
            lat = a(loc, "coordinates").get(0).getAsDouble();
            lng = a(loc, "coordinates").get(1).getAsDouble();
        }
        if (lat != null && lng != null) {
            l.addProperty("lat", lat);
            l.addProperty("lng", lng);
        }
        int city = cityIdOf(l);
        if (city != 0) knownBad(cities, String.valueOf(city), "city");
        l.addProperty("cityId", city);
    }

    private static int cityIdOf(JsonObject l) {
        JsonObject ad = o(l, "address");
        if (ad != null && ad.has("cityId") && ad.get("cityId").getAsInt() > 0) return ad.get("cityId").getAsInt();
        String loc = s(l, "locationId");
        try {
            return loc == null ? 0 : Integer.parseInt(loc.trim());
        } catch (NumberFormatException e) {
            throw bad("locationId is not a city id: " + loc);
        }
    }

    private JsonObject changeUserStatus(JsonObject p, String userKey, String listingKey) {
        String user = need(p, userKey), status = need(p, "status");
        if (!PLAIN_USER_STATUSES.contains(status)) throw bad("status must be one of " + PLAIN_USER_STATUSES);
        JsonObject l = ownListing(need(p, listingKey), user);
        l.addProperty("userStatus", status);
        return obj("status", status, "message", "Listing is now " + status);
    }

    private JsonObject setStatus(JsonObject l, String status, String note) {
        a(l, "logs").add(log(s(l, "status"), status, note, now().toString()));
        l.addProperty("status", status);
        return l;
    }

    // ------------------------------------------------------------------ users, wish lists, reports, notifications

    private JsonObject saveUser(JsonObject p) {
        String id = need(p, "firebaseId");
        JsonObject u = users.computeIfAbsent(id, k -> obj("firebaseId", k));
        for (String k : List.of("userName", "email", "phoneNumber", "firebaseToken")) if (s(p, k) != null) u.addProperty(k, s(p, k));
        if (s(p, "profileUrl") != null) u.addProperty("profileImageUrl", s(p, "profileUrl"));
        return userOut(u);
    }

    private static JsonObject userOut(JsonObject u) {
        return u.deepCopy();
    }

    private JsonObject updateToken(JsonObject p) {
        String id = need(p, "firebaseId"), token = need(p, "firebaseToken");
        if (users.containsKey(id)) users.get(id).addProperty("firebaseToken", token);
        return obj("message", "Token saved");
    }

    private Set<String> wish(String userId) {
        return wishLists.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private JsonArray wishList(String userId) {
        return arr(wish(userId).stream().filter(listings::containsKey)
                .map(id -> listingOut(listings.get(id), null, null, userId, null)).collect(Collectors.toList()));
    }

    private JsonObject changeWishList(JsonObject p, boolean add) {
        String userId = need(p, "userId");
        String id = s(listing(need(p, "listingId")), "_id");
        if (add) wish(userId).add(id);
        else wish(userId).remove(id);
        return obj("message", add ? "Added to the wish list" : "Removed from the wish list", "count", wish(userId).size());
    }

    private JsonObject report(JsonObject p) {
        listing(need(p, "listingId"));
        need(p, "userId");
        knownBad(reasons, need(p, "reviewReasonId"), "report reason");
        return obj("_id", nextId("rep"), "message", "Thank you. The listing was reported.");
    }

    /** The user's notifications, newest first; they count as read once fetched. */
    private JsonArray notificationLogs(String firebaseId) {
        List<JsonObject> mine = notifications.stream().filter(n -> firebaseId.equals(s(n, "firebaseId")))
                .sorted(Comparator.comparing((JsonObject n) -> s(n, "createdAt")).reversed()).collect(Collectors.toList());
        JsonArray r = new JsonArray();
        for (JsonObject n : mine) {
            JsonObject out = n.deepCopy();
            out.remove("firebaseId");
            r.add(out);
            n.addProperty("read_status", true);
        }
        return r;
    }

    private void notify(String firebaseId, String title, String body, String type, String listingId) {
        notifications.add(obj("firebaseId", firebaseId, "notificationTitle", title, "notificationBody", body,
                "notificationType", type, "listing_id", listingId, "read_status", false, "createdAt", now().toString()));
    }

    // ------------------------------------------------------------------ monetization

    private JsonObject checkout(String listingId, String firebaseId) {
        JsonObject l = ownListing(listingId, firebaseId);
        String st = status(l);
        boolean blocked = Set.of("PendingPaymentConfirmation", "Rejected", "Suspended").contains(st);
        JsonObject r = new JsonObject();
        if (!blocked) {
            String view = "Not_Purchased".equals(expirationStatus(l)) ? "Purchase" : "Renew";
            r.add("listingInfo", obj("viewType", view, "job", view, "rateCard", cardsOf(view, null, null)));
        }
        JsonArray options = new JsonArray();
        if (!blocked) for (String sub : strs(a(l, "categories"))) {
            JsonObject boost = activeBoost(l, sub, null);
            JsonObject opt = obj("category", subOut(subs.get(sub)));
            if (boost != null) {
                opt.addProperty("viewType", 0);
                opt.add("rateCardTypes", new JsonArray());
                opt.add("extendOptions", cardsOf("Boost", s(boost, "type"), sub));
            } else {
                opt.addProperty("viewType", 1);
                JsonArray types = new JsonArray();
                for (JsonObject bt : boostTypes.values()) {
                    types.add(obj("_id", s(bt, "type"), "name", s(bt, "name"), "icon", s(bt, "icon"),
                            "rateCardOptions", cardsOf("Boost", s(bt, "type"), sub)));
                }
                opt.add("rateCardTypes", types);
                opt.add("extendOptions", new JsonArray());
            }
            options.add(opt);
        }
        r.add("options", options);
        r.add("banners", copies(a(seed, "promoBanners")));
        return r;
    }

    /** Rate cards of a type as ui/monetization/checkout/RateCard.kt reads them; boost cards carry their sub-category in the id. */
    private JsonArray cardsOf(String type, String boostType, String sub) {
        JsonArray r = new JsonArray();
        for (JsonObject c : rateCards.values()) {
            if (!type.equals(s(c, "type")) || (boostType != null && !boostType.equals(s(c, "boostType")))) continue;
            r.add(cardOut(c, sub));
        }
        return r;
    }

    private JsonObject cardOut(JsonObject c, String sub) {
        JsonObject r = obj("_id", sub == null ? s(c, "_id") : s(c, "_id") + ":" + sub, "type", s(c, "type"),
                "price", c.get("price").getAsDouble(), "validTimeInDays", c.get("validTimeInDays").getAsInt(),
                "defaultForCategory", c.has("defaultForCategory") && c.get("defaultForCategory").getAsBoolean(), "selected", false);
        if (s(c, "boostType") != null) r.add("boostingType", boostTypes.get(s(c, "boostType")).deepCopy());
        return r;
    }

    /** Resolves rate card ids ("rc_x" or "rc_x:subCategoryId") to {card, sub} pairs. */
    private List<JsonObject[]> resolveCards(List<String> ids, JsonObject l) {
        List<JsonObject[]> r = new ArrayList<>();
        for (String id : ids) {
            String[] parts = id.split(":", 2);
            JsonObject c = knownBad(rateCards, parts[0], "rate card");
            JsonObject sub = null;
            if ("Boost".equals(s(c, "type"))) {
                if (parts.length < 2) throw bad("Boost rate card " + id + " names no category");
                sub = knownBad(subs, parts[1], "sub-category");
                if (l != null && !strs(a(l, "categories")).contains(parts[1])) throw bad("The listing is not in category " + parts[1]);
            }
            r.add(new JsonObject[]{c, sub});
        }
        return r;
    }

    private static double sum(List<JsonObject[]> cards) {
        return round2(cards.stream().mapToDouble(c -> c[0].get("price").getAsDouble()).sum());
    }

    /** Checks a coupon for the user and cards; the answer is shaped as model/ApplyCouponCodeResult.kt. */
    private JsonObject couponResult(String code, List<JsonObject[]> cards, String userId) {
        JsonObject c = coupons.values().stream().filter(x -> s(x, "code").equalsIgnoreCase(code)).findFirst().orElse(null);
        if (c == null) return obj("valid", false, "message", "Invalid coupon code", "code", code);
        String canonical = s(c, "code");
        if (LocalDate.parse(s(c, "validUntil")).isBefore(LocalDate.now()))
            return obj("valid", false, "message", "This coupon has expired", "code", canonical);
        if (c.has("oncePerUser") && c.get("oncePerUser").getAsBoolean() && couponUses.getOrDefault(canonical, Set.of()).contains(userId))
            return obj("valid", false, "message", "You have already used this coupon", "code", canonical);
        List<String> appliesTo = strs(a(c, "appliesTo"));
        double base = cards.stream().filter(x -> appliesTo.contains(s(x[0], "type"))).mapToDouble(x -> x[0].get("price").getAsDouble()).sum();
        if (base <= 0) return obj("valid", false, "message", "This coupon does not apply to the selected items", "code", canonical);
        double d = c.has("percent") ? base * c.get("percent").getAsDouble() / 100 : Math.min(base, c.get("amount").getAsDouble());
        if (c.has("maxDiscount")) d = Math.min(d, c.get("maxDiscount").getAsDouble());
        return obj("valid", true, "message", "Coupon applied: " + s(c, "description"), "discountedValue", round2(d), "code", canonical);
    }

    private JsonObject validateCoupon(JsonObject p) {
        String code = need(p, "code");
        JsonObject l = listing(need(p, "listingId"));
        return couponResult(code, resolveCards(strs(a(p, "rateCardIdArray")), l), s(p, "userId"));
    }

    private JsonObject boostOptions(JsonObject l) {
        JsonArray feature = new JsonArray();
        JsonObject topUp = null;
        for (JsonObject c : rateCards.values()) {
            if (!"Boost".equals(s(c, "type"))) continue;
            JsonObject bo = obj("title", s(boostTypes.get(s(c, "boostType")), "name") + " " + s(c, "validTimeInDays") + " days",
                    "price", c.get("price").getAsDouble(), "validTimeInDays", c.get("validTimeInDays").getAsInt());
            if ("Feature".equals(s(c, "boostType"))) feature.add(bo);
            else if (topUp == null) topUp = bo;
        }
        return obj("topUpOption", topUp, "featureOptions", feature);
    }

    private JsonObject initPayment(JsonObject p) {
        String firebaseId = need(p, "firebaseId");
        JsonObject l = ownListing(need(p, "listingId"), firebaseId);
        if (!p.has("amount")) throw bad("Missing field: amount");
        double amount = p.get("amount").getAsDouble();
        List<String> ids = strs(a(p, "rateCardIds"));
        if (ids.isEmpty()) throw bad("Choose at least one item to pay for");
        List<JsonObject[]> cards = resolveCards(ids, l);
        boolean purchased = !"Not_Purchased".equals(expirationStatus(l));
        if ("PendingPaymentConfirmation".equals(status(l))) throw bad("A bank payment for this listing is waiting for confirmation");
        for (JsonObject[] c : cards) {
            if ("Purchase".equals(s(c[0], "type")) && purchased) throw bad("The listing is already purchased; choose a renewal");
            if ("Renew".equals(s(c[0], "type")) && !purchased) throw bad("The listing has not been purchased yet");
        }
        if (!purchased && cards.stream().noneMatch(c -> "Purchase".equals(s(c[0], "type")))) throw bad("A listing fee is required before boosting");
        double total = sum(cards);
        String code = s(p, "couponCode");
        if (code != null) {
            JsonObject cr = couponResult(code, cards, firebaseId);
            if (!cr.get("valid").getAsBoolean()) throw bad(s(cr, "message"));
            total = round2(Math.max(0, total - cr.get("discountedValue").getAsDouble()));
            code = s(cr, "code");
        }
        if (Math.abs(amount - total) > 0.01) throw bad("Amount " + amount + " does not match the total " + total);
        JsonObject pay = obj("_id", nextId("pay"), "listingId", s(l, "_id"), "firebaseId", firebaseId, "amount", total,
                "couponCode", code, "rateCardIds", arr(ids.stream().map(JsonPrimitive::new).collect(Collectors.toList())),
                "status", "Initiated");
        payments.put(s(pay, "_id"), pay);
        return obj("_id", s(pay, "_id"), "listingId", s(l, "_id"), "shouldOpenPaymentGateway", total > 0);
    }

    private JsonObject openPayment(String id, String listingId) {
        JsonObject pay = payments.get(id);
        if (pay == null) throw new Fail(404, "Unknown payment request: " + id);
        if (listingId != null && !listingId.equals(s(pay, "listingId"))) throw bad("The payment request is for another listing");
        if (!"Initiated".equals(s(pay, "status"))) throw bad("The payment request is already " + s(pay, "status"));
        return pay;
    }

    private JsonObject completePayment(JsonObject p) {
        JsonObject pay = openPayment(need(p, "paymentRequestId"), s(p, "listingId"));
        if (pay.get("amount").getAsDouble() > 0 && s(p, "paymentNo") == null) throw bad("No payment was made for this request");
        JsonObject l = listings.get(s(pay, "listingId"));
        LocalDate today = LocalDate.now();
        for (JsonObject[] c : resolveCards(strs(a(pay, "rateCardIds")), l)) {
            int days = c[0].get("validTimeInDays").getAsInt();
            String type = s(c[0], "type");
            if ("Purchase".equals(type) || "Renew".equals(type)) {
                LocalDate from = isExpired(l) || s(l, "expiryDate").isEmpty() ? today : LocalDate.parse(s(l, "expiryDate"));
                l.addProperty("expiryDate", from.plusDays(days).toString());
                if (!"Approved".equals(s(l, "status"))) setStatus(l, "Approved", type + " paid");
                else if ("Renew".equals(type)) a(l, "logs").add(log("Approved", "Approved", "Renewed for " + days + " days", now().toString()));
            } else {
                String sub = s(c[1], "_id");
                JsonObject running = activeBoost(l, sub, s(c[0], "boostType"));
                if (running != null) {
                    running.addProperty("expiryDate", LocalDate.parse(s(running, "expiryDate")).plusDays(days).toString());
                } else {
                    a(l, "boosts").add(obj("type", s(c[0], "boostType"), "subCategoryId", sub,
                            "startDate", today.toString(), "expiryDate", today.plusDays(days).toString()));
                }
                if ("TopUp".equals(s(c[0], "boostType"))) l.addProperty("listingOrderByDate", now().toString());
            }
        }
        if (s(pay, "couponCode") != null) couponUses.computeIfAbsent(s(pay, "couponCode"), k -> new LinkedHashSet<>()).add(s(pay, "firebaseId"));
        pay.addProperty("status", "Completed");
        notify(s(l, "userId"), "Payment received", "Your payment for \"" + s(l, "title") + "\" is complete.", "Listing_Status", s(l, "_id"));
        return obj("_id", s(pay, "_id"), "listingId", s(l, "_id"), "amount", pay.get("amount").getAsDouble(), "status", "Completed");
    }

    private JsonObject uploadBankSlip(Map<String, byte[]> parts) {
        String payId = partText(parts, "paymentRequestId"), listingId = partText(parts, "listingId");
        JsonObject pay = openPayment(payId, listingId);
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) throw bad("Missing part: file");
        JsonObject l = listings.get(s(pay, "listingId"));
        pay.addProperty("status", "PendingConfirmation");
        if ("PendingPayment".equals(s(l, "status"))) setStatus(l, "PendingPaymentConfirmation", "Bank slip uploaded");
        notify(s(l, "userId"), "Bank slip received", "We will confirm your payment for \"" + s(l, "title") + "\" soon.", "Listing_Status", s(l, "_id"));
        return obj("_id", nextId("slip"), "paymentRequestId", payId, "listingId", s(l, "_id"), "status", "PendingConfirmation");
    }

    private static String partText(Map<String, byte[]> parts, String name) {
        byte[] v = parts.get(name);
        if (v == null || v.length == 0) throw bad("Missing part: " + name);
        return new String(v, StandardCharsets.UTF_8).trim();
    }

    // ------------------------------------------------------------------ Places

    private void needKey(Req q) {
        // The Places web service itself answers a missing key with status REQUEST_DENIED in an
        // HTTP 200 response, and puts the text under error_message; this stub answers with 403 and
        // puts it under message.
        if (q.p("key") == null) throw new Fail(403, obj("status", "REQUEST_DENIED", "message", "Missing parameter: key"));
    }

    private JsonObject placeSearch(Req q) {
        needKey(q);
        // Only query and key are read here, so location, radius, type and pagetoken make no
        // difference. The real text search can also return an error status such as INVALID_REQUEST
        // inside a 200 response with error_message, where this stub uses 400 and message.
        String query = q.p("query");
        if (query == null) throw new Fail(400, obj("status", "INVALID_REQUEST", "message", "Missing parameter: query"));
        List<String> tokens = Arrays.stream(query.toLowerCase(Locale.ROOT).split("[\\s,]+")).filter(t -> !t.isEmpty()).collect(Collectors.toList());
        JsonArray results = new JsonArray();
        for (JsonObject pl : places.values()) {
            String text = (s(pl, "name") + " " + s(pl, "formatted_address")).toLowerCase(Locale.ROOT);
            // A place matches only when every token appears in its name or address, and all
            // matches come back in seed order. The real text search ranks results by relevance and
            // returns at most 20 per page, with a next_page_token for more.
            if (tokens.stream().allMatch(text::contains)) {
                results.add(obj("place_id", s(pl, "place_id"), "name", s(pl, "name"), "formatted_address", s(pl, "formatted_address"),
                        "geometry", geometry(pl)));
            }
        }
        return obj("status", results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results);
    }

    private JsonObject placeDetails(Req q) {
        needKey(q);
        // Any fields parameter is ignored, so the same fixed set of result fields comes back every
        // time; the real details call returns only the fields asked for when that parameter is
        // given.
        String id = q.p("place_id");
        if (id == null) throw new Fail(400, obj("status", "INVALID_REQUEST", "message", "Missing parameter: place_id"));
        JsonObject pl = places.get(id);
        // The real details call reports an unknown place_id through its status field inside an
        // HTTP 200 response, not with a 404.
        if (pl == null) throw new Fail(404, obj("status", "NOT_FOUND", "message", "Unknown place_id: " + id));
        JsonArray photos = new JsonArray();
        // Every photo is reported as 64 by 64 with no html_attributions; the real service gives
        // each photo's actual size and its attributions.
        for (String ref : strs(a(pl, "photos"))) photos.add(obj("photo_reference", ref, "width", 64, "height", 64));
        JsonArray comps = new JsonArray();
        for (JsonElement e : a(pl, "address_components")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            // short_name always repeats long_name here, whereas the real service gives abbreviated
            // forms where they exist.
            c.addProperty("short_name", s(c, "long_name"));
            comps.add(c);
        }
        return obj("status", "OK", "result", obj("place_id", id, "name", s(pl, "name"), "formatted_address", s(pl, "formatted_address"),
                "website", s(pl, "website"), "photos", photos, "address_components", comps, "geometry", geometry(pl)));
    }

    /**
     * The real Place Photo call needs maxwidth or maxheight and answers with a redirect to the
     * image. This stub ignores both size parameters and returns the 64x64 PNG body directly, with
     * a 200 response.
     */
    private byte[] placePhoto(Req q) {
        needKey(q);
        String ref = q.p("photo_reference");
        if (ref == null) throw new Fail(400, obj("status", "INVALID_REQUEST", "message", "Missing parameter: photo_reference"));
        if (places.values().stream().noneMatch(pl -> strs(a(pl, "photos")).contains(ref))) throw new Fail(404, "Unknown photo_reference: " + ref);
        return png(ref);
    }

    private static JsonObject geometry(JsonObject pl) {
        // Only location is returned; the real geometry also carries a viewport.
        return obj("location", obj("lat", pl.get("lat").getAsDouble(), "lng", pl.get("lng").getAsDouble()));
    }

    // ------------------------------------------------------------------ images

    private static byte[] image(String file) {
        if (!file.endsWith(".png") || file.length() <= 4 || file.contains("/")) throw new Fail(404, "No image " + file);
        return png(file.substring(0, file.length() - 4));
    }

    /** A 64x64 solid PNG, in the colour a name ends with ("-rrggbb") or one derived from the name. */
    private static byte[] png(String name) {
        synchronized (PNGS) {
            return PNGS.computeIfAbsent(name, n -> {
                Matcher m = Pattern.compile("([0-9a-fA-F]{6})$").matcher(n);
                int rgb = m.find() ? Integer.parseInt(m.group(1), 16)
                        : java.awt.Color.HSBtoRGB((n.hashCode() & 0xffff) / 65535f, 0.55f, 0.8f) & 0xffffff;
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    ImageIO.write(img, "png", bos);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return bos.toByteArray();
            });
        }
    }

    // ------------------------------------------------------------------ lookups and helpers

    private JsonObject listing(String id) {
        return known(listings, id, "listing");
    }

    private JsonObject ownListing(String id, String userId) {
        JsonObject l = listing(id);
        if (!userId.equals(s(l, "userId"))) throw new Fail(403, "Listing " + id + " belongs to another user");
        return l;
    }

    /** An id named in the URL: unknown gives 404. */
    private static JsonObject known(Map<String, JsonObject> map, String id, String what) {
        JsonObject v = map.get(id);
        if (v == null) throw new Fail(404, "Unknown " + what + ": " + id);
        return v;
    }

    /** An id inside a request body: unknown gives 400. */
    private static JsonObject knownBad(Map<String, JsonObject> map, String id, String what) {
        JsonObject v = map.get(id);
        if (v == null) throw bad("Unknown " + what + ": " + id);
        return v;
    }

    private String nextId(String prefix) {
        return prefix + "_" + (++seq);
    }

    private static JsonObject log(String previous, String currentStatus, String note, String at) {
        return obj("previousStatus", previous, "currentStatus", currentStatus, "note", note, "createdAt", at);
    }

    private static Instant now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String first(String a, String b) {
        return a != null ? a : b;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Double dbl(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    static JsonArray a(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static List<String> strs(JsonArray arr) {
        List<String> r = new ArrayList<>();
        for (JsonElement e : arr) if (!e.isJsonNull()) r.add(e.getAsString());
        return r;
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray r = new JsonArray();
        items.forEach(r::add);
        return r;
    }

    static JsonArray copies(Iterable<? extends JsonElement> items) {
        JsonArray r = new JsonArray();
        for (JsonElement e : items) r.add(e.deepCopy());
        return r;
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k).deepCopy());
    }

    /** An object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) continue;
            if (v instanceof JsonElement) r.add(k, (JsonElement) v);
            else if (v instanceof Number) r.addProperty(k, (Number) v);
            else if (v instanceof Boolean) r.addProperty(k, (Boolean) v);
            else r.addProperty(k, v.toString());
        }
        return r;
    }

    static String need(JsonObject body, String k) {
        String v = s(body, k);
        if (v == null || v.isBlank()) throw bad("Missing field: " + k);
        return v;
    }

    static Double num(String v, String name) {
        if (v == null) return null;
        try {
            return Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw bad("Parameter " + name + " is not a number: " + v);
        }
    }

    static double reqNum(Req q, String name) {
        return num(q.need(name), name);
    }

    static int intParam(Req q, String name, int dflt) {
        Double v = num(q.p(name), name);
        return v == null ? dflt : v.intValue();
    }

    static Fail bad(String message) {
        return new Fail(400, message);
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        Fail(int status, String message) {
            this(status, obj("message", message));
        }

        Fail(int status, JsonObject body) {
            super(s(body, "message"));
            this.status = status;
            if (!body.has("message")) body.addProperty("message", "Request failed");
            this.body = body;
        }
    }

    /** One request: method, path without the leading slash, decoded query, raw body. */
    static final class Req {
        final String method, path, contentType;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().getPath();
            path = p.replaceAll("^/+", "").replaceAll("/+$", "");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                query.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            body = ex.getRequestBody().readAllBytes();
        }

        /** A query value; blank and "null" count as absent. */
        String p(String k) {
            String v = query.get(k);
            return v == null || v.isBlank() || "null".equals(v) ? null : v;
        }

        String need(String k) {
            String v = p(k);
            if (v == null) throw bad("Missing parameter: " + k);
            return v;
        }

        JsonObject json() {
            if (body.length == 0) throw bad("Missing JSON body");
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!e.isJsonObject()) throw bad("The body must be a JSON object");
                return e.getAsJsonObject();
            } catch (JsonSyntaxException e) {
                throw bad("Malformed JSON: " + e.getMessage());
            }
        }

        /** The parts of a multipart/form-data body by name. */
        Map<String, byte[]> multipart() {
            String type = contentType == null ? "" : contentType;
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!type.startsWith("multipart/") || !m.find()) throw bad("Expected a multipart/form-data body");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            Map<String, byte[]> parts = new HashMap<>();
            for (String part : all.split(Pattern.quote("--" + m.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (!name.find()) continue;
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
            return parts;
        }
    }
}
