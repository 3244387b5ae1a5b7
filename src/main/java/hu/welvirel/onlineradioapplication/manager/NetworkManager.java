/*
 * Talks to the radio backend over HTTP with OkHttp, turns its JSON replies into model objects
 * passed to callbacks, and keeps a few files and preferences on the device. Calls must run in
 * order: setContext first, then init, which builds the base URLs, opens shared preferences and
 * downloads the translation dictionary. Most requests go through createRequestAuthHeaders, which
 * adds a referer and a cookie carrying the token that saveUser stores after login. Every request
 * is synchronous and runs its callback on the calling thread; failures usually end in an empty
 * list, empty map or null rather than an exception. Station replies and the dictionary are written
 * to hidden files in the app's files directory and read back through readFile by
 * getRadioStationsFromCache, getAppConfigFromCache and getLocalized.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.model.AppConfig;
import hu.welvirel.onlineradioapplication.model.AuthBody;
import hu.welvirel.onlineradioapplication.model.DictionaryData;
import hu.welvirel.onlineradioapplication.model.LyricsResponse;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioProgram;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.RadioStationResponse;
import hu.welvirel.onlineradioapplication.model.ShazamData;
import hu.welvirel.onlineradioapplication.model.ShazamResponse;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.model.WebcamData;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Callback2;
import hu.welvirel.onlineradioapplication.util.JSONParser;
import hu.welvirel.onlineradioapplication.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkManager {
    /**
     * Set in init to the bare domain and sent as the Referer header on every request built by
     * createRequestAuthHeaders; null until init has run.
     */
    public static String REFERER;
    /**
     * Shared-preferences key under which saveUser stores the user as Gson JSON.
     */
    public static String USER_KEY = "userData";

    /**
     * Paths in this group and the next are joined either to BASE_URL (domain plus API_PATH) or
     * directly to MAIN_DOMAIN, depending on the method, so moving a path between bases changes the
     * final URL.
     */
    private final String RADIO_STATIONS = "/get-radios";
    private final String RADIO_SONG = "/get-song";
    private final String RADIO_PROGRAM = "/get-radio-program-guide";
    private final String RADIO_PODCAST = "/get-podcasts";
    private final String RADIO_SONG_LIST = "/get-radio-list-songs";

    private final String DICTIONARY = "/get-dictionary";
    private final String LYRICS = "/my-lyrics";
    private final String SHAZAM = "/my-shazam";
    private final String WEBCAM = "/get-webcam";
    private final String EMAIL = "/send-email";
    private final String API_PATH = "/radio-api";
    private final String USER_AUTH = "/user/method/auth";
    private final String USER_SYNC = "/user/method/sync-app";
    private final String USER_SYNC_EXTRA = "/user/method/sync-app-extra";
    private final String USER_SETTING_SAVE = "/user/method/save-settings";
    /**
     * Language code picked out of each dictionary entry by getLocalized.
     */
    private static final String LANG = "es";
    /**
     * Read once when the class loads, so the system property must be set before NetworkManager is
     * first used; otherwise the built-in default domain is used.
     */
    private static final String MAIN_DOMAIN = System.getProperty("radio.api.url", "https://streamhub.example");
    /**
     * One client shared by every request, with 30-second connect, write and read timeouts.
     */
    private OkHttpClient client;
    /**
     * Lazily created by getInstance; getInstance does not call init.
     */
    protected static NetworkManager instance;
    private SharedPreferences sharedPreferences;
    String pattern;
    /**
     * Shared "yyyy-MM-dd" formatter for the date fields sent by songs, getPodcasts and
     * getPrograms.
     */
    SimpleDateFormat simpleDateFormat;
    Map<String, Map> getSongsCache;

    /**
     * Domain plus API_PATH, built in init; null before init, so requests built earlier would get a
     * URL starting with "null".
     */
    private String BASE_URL;
    /**
     * Domain with dots turned into underscores and the scheme removed, built in init.
     */
    public static String BASE_PATH;

    Context context;
    /**
     * Must be called before init, because init, the file helpers and getIpAddress all read this
     * context.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * Fills the shared preferences, BASE_URL, REFERER and BASE_PATH, then downloads the dictionary
     * synchronously, so it blocks until that request finishes or times out.
     */
    protected void init() {

        String mainDomain = MAIN_DOMAIN;
        Log.e("K", "K " + mainDomain + ", es_AR");
        // Opens the same preferences file that saveUser writes and getToken reads.
        sharedPreferences = context.getSharedPreferences("radio.sheredprefs", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        BASE_URL = mainDomain + API_PATH;
        REFERER = mainDomain;
        BASE_PATH = mainDomain.replace(".", "_").replace("https://", "");

        // The empty callback ignores the result, since loadDataFromNetwork reports only
        // completion.
        loadDataFromNetwork(new Callback<Boolean>() {
            @Override
            public void handle(Boolean aBoolean) {

            }
        });
    }

    /**
     * Creates the instance on first call and hands back that same object afterwards.
     */
    public static NetworkManager getInstance() {
        if(instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Sets up only the HTTP client and date formatter; everything that needs a context is left to
     * init.
     */
    public NetworkManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        pattern = "yyyy-MM-dd";
        simpleDateFormat = new SimpleDateFormat(pattern);
        getSongsCache = new HashMap<>();
    }

    /**
     * Defaults to a live request, falling back to the cache on failure.
     */
    public void getRadioStations(Callback2<List<RadioStation>, List<NotificationPopup>> callback) {
        getRadioStations(callback, false);
    }

    /**
     * With cache true, skips the network and reads the saved file; otherwise it posts to the
     * stations endpoint and falls back to the saved file when the reply has no radios or anything
     * throws.
     */
    public void getRadioStations(Callback2<List<RadioStation>, List<NotificationPopup>> callback, Boolean cache) {
        try {
            String json = "";

            if(cache == false) {
                // The time field uses this fixed time zone and hour precision, so its value
                // changes once an hour whatever the device's zone.
                final SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd_HH");
                s.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));
                java.util.Date currentTime = new java.util.Date();

                String url = BASE_URL + RADIO_STATIONS;
                FormBody.Builder formBuilder = new FormBody.Builder().add("ver", "andr1339");

                formBuilder.add("sec-key", Util.generateApiKey());
                formBuilder.add("time", s.format(currentTime));

                // Auth headers are added before the URL and body; createRequestAuthHeaders only
                // adds headers, so this order is not required.
                Request.Builder requestBuilder = createRequestAuthHeaders(new Request.Builder());
                requestBuilder.url(url);
                requestBuilder.post(formBuilder.build());
                Request request = requestBuilder.build();
                Response response = client.newCall(request).execute();
                json = response.body().string();
                JSONParser parser = new JSONParser();
                RadioStationResponse stationResponse = parser.readValue(json, RadioStationResponse.class);
                List<NotificationPopup> notiPopups;
                // An empty radio list is treated as a failed reply: nothing is saved and the
                // cached stations are used instead, so a good cache is never overwritten by an
                // empty one.
                if (!stationResponse.getRadios().isEmpty()) {
                    notiPopups = new ArrayList<>();
                    if(!stationResponse.getNotipopups().isEmpty()) {
                        notiPopups = stationResponse.getNotipopups();
                    }
                } else {
                    // The return skips saving the reply, which would otherwise replace the cache.
                    getRadioStationsFromCache(callback);
                    return;
                }
                // Cache the response for offline use
                saveFile(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), context.getFilesDir().getAbsolutePath() + "/.data");
                // Popups reach the caller only from a live reply; the cache path always hands over
                // an empty popup list.
                callback.handle(stationResponse.getRadios(), notiPopups);

            } else {
                // The cache flag skips the network entirely.
                getRadioStationsFromCache(callback);
            }

        } catch (Exception e) {
            // Network, parse and file errors all land here, so callers get cached stations rather
            // than an exception.
            getRadioStationsFromCache(callback);
        }
    }

    /**
     * Parses the file written by getRadioStations; when it is missing or empty, it reports to the
     * admin and hands the callback an immutable empty station list.
     */
    public void getRadioStationsFromCache(Callback2<List<RadioStation>, List<NotificationPopup>> callback) {
        // ".data" has no "/." in it, so readFile resolves it to the files directory plus "/.data",
        // the same path getRadioStations writes.
        String json = readFile(".data");
        RadioStationResponse stationResponse = null;
        if(!json.equals("")) {
            JSONParser parser = new JSONParser();
            stationResponse = parser.readValue(json, RadioStationResponse.class);
        } else {
            sendLogToAdmin(new Exception("FATAL ERR - Empty Station Cache FILE! Application Closed!"));
        }

        // Popups are not restored from the cache; the caller always gets an empty list here.
        List<NotificationPopup> notiPopups = new ArrayList<>();
        if(stationResponse != null) {
            callback.handle(stationResponse.getRadios(), notiPopups);
        } else {
            callback.handle(Collections.emptyList(), notiPopups);
        }
    }

    /**
     * Reads the app configuration saved inside the cached station reply, so it reflects the last
     * reply that had radios.
     */
    public AppConfig getAppConfigFromCache() {
        String json = readFile(".data");
        RadioStationResponse stationResponse = null;
        if(!json.equals("")) {
            JSONParser parser = new JSONParser();
            stationResponse = parser.readValue(json, RadioStationResponse.class);
        } else {
            sendLogToAdmin(new Exception("FATAL ERR - Empty AppConfig Cache FILE! Application Closed!"));
        }

        // A fresh default AppConfig is returned only when no cached reply could be read.
        AppConfig appconfig = new AppConfig();
        if(stationResponse != null) {
            return stationResponse.getAppconfig();
        } else {
            return appconfig;
        }
    }

    /**
     * Plain form: fetches the current song list with no date or song filter.
     */
    public void songs(RadioStation radioStation, StreamServer server, Callback<List<SongDetails>> callback) {
        songs(radioStation, server, null, null, callback);
    }
    /**
     * Without filterDate, sends a GET for the live list; with filterDate, posts rid, hash and
     * date, plus rs_id when filterSongId is not empty. Non-empty results come as a modifiable
     * LinkedList, other outcomes as an immutable empty list.
     */
    public void songs(RadioStation radioStation, StreamServer server, java.util.Date filterDate, String filterSongId, Callback<List<SongDetails>> callback) {
        MyLog.addMessage("GET SONGS!");
        try {
            // Integer.parseInt throws on non-numeric ids, which the catch turns into an empty
            // list, the same outcome as a zero id.
            if(radioStation == null || Integer.parseInt(radioStation.getSt_id()) == 0 || Integer.parseInt(radioStation.getR_yvideo()) == 0 || server == null) {
                callback.handle(Collections.emptyList());
                return;
            }

            // An empty hash leaves the hash segment out of the URL below.
            String rsu_hash = server.getRsu_hash();

            String url = MAIN_DOMAIN + RADIO_SONG;

            Request.Builder requestBuilder = createRequestAuthHeaders(new Request.Builder());
            Request request = null;

            if(filterDate == null) {
                // Example: urlname "x" with hash "" gives MAIN_DOMAIN + "/get-song/x"; with hash
                // "h1" it gives "/get-song/x/h1".
                url += "/" + radioStation.getR_urlname() + (!rsu_hash.equals("") ? "/" + rsu_hash : "");

                requestBuilder.url(url);
                requestBuilder.get();

                request = requestBuilder.build();
            } else {
                // Compares whole days in the device's default time zone, ignoring the time of day.
                final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");
                java.util.Date currentTime = new java.util.Date();

                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("rid", radioStation.getRid())
                        .add("hash", rsu_hash);

                // The date field uses the shared "yyyy-MM-dd" formatter, while the same-day check
                // below uses its own "yyyy/MM/dd" one; both only compare or send the calendar day.
                formBuilder.add("date", simpleDateFormat.format(filterDate));
                // filterSongId must not be null when filterDate is given; a null reaches the catch
                // and yields an empty list.
                if(!filterSongId.equals("")) {
                    formBuilder.add("rs_id", filterSongId);
                } else {
                    // Only a filter date on today's date gets the station and hash segments added;
                    // any other day posts to the bare song path.
                    if (dayFormat.format(currentTime).equals(dayFormat.format(filterDate))) {
                        url += "/" + radioStation.getR_urlname() + (!rsu_hash.equals("") ? "/" + rsu_hash : "");
                    }
                }

                requestBuilder.url(url);
                requestBuilder.post(formBuilder.build());

                request = requestBuilder.build();
            }

            Response response = client.newCall(request).execute();
            JSONParser parser = new JSONParser();
            String responseString = response.body().string();
            SongDetails[] responseSd = parser.readValue(responseString, SongDetails[].class);
            if (responseSd.length > 0) {
                // Copied into a LinkedList because Arrays.asList is fixed-size, which lets the
                // caller add or remove songs.
                List<SongDetails> songList = new LinkedList<>(Arrays.asList(responseSd));
                callback.handle(songList);
            } else {
                // Collections.emptyList is immutable, so callers must not add to an empty result.
                callback.handle(Collections.emptyList());
            }
        } catch (Exception e) {
            // Any failure, including a parse error or a null reply, ends here with an empty list.
            Log.e("KL","Not isset currentSong function!", e);
            callback.handle(Collections.emptyList());
        }
    }

    /**
     * Posts to the podcast endpoint with the station id and optional date and "to" fields;
     * filterDate and to are each added only when non-null.
     */
    public void getPodcasts(final RadioStation radioStation, java.util.Date filterDate, String to, Callback<List<PodcastDetails>> callback) {
        try {
            // Stations whose archive flag is not 1 go straight to the catch and get an empty list
            // without a request.
            if(radioStation.getArchiveOn() != 1) {
                throw new Exception("Not isset currentSong function!");
            }
                String url = BASE_URL + RADIO_PODCAST;
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("rid", radioStation.getRid());
                formBuilder.add("sec-key", Util.generateApiKey());
                if(filterDate != null) {
                    formBuilder.add("date", simpleDateFormat.format(filterDate));
                }

                if(to != null) {
                    formBuilder.add("to", to);
                }


                Request.Builder requestBuilder = createRequestAuthHeaders(new Request.Builder());
                requestBuilder.url(url);
                requestBuilder.post(formBuilder.build());
                Request request = requestBuilder.build();
                Response response = client.newCall(request).execute();
                JSONParser parser = new JSONParser();
                String responseString = response.body().string();

                PodcastDetails[] responsePd = parser.readValue(responseString, PodcastDetails[].class);
                // A non-empty reply is also stored on the station; an empty or failed reply leaves
                // any earlier podcasts on the station unchanged.
                if (responsePd != null && responsePd.length > 0) {
                    List<PodcastDetails> podcastList = new LinkedList<>(Arrays.asList(responsePd));
                    radioStation.setPodcasts(podcastList);
                    callback.handle(podcastList);
                } else {
                    callback.handle(Collections.emptyList());
                }

        } catch (Exception e) {
            Log.e("K","Podcast getter ERR: ", e);
            callback.handle(Collections.emptyList());
        }
    }

    /**
     * Builds the request before the try, so a null station throws to the caller; only request and
     * parse failures become a null callback value.
     */
    public void getWebcam(RadioStation radioStation, Callback<WebcamData> callback) {
        String url = MAIN_DOMAIN + WEBCAM + "/" + radioStation.getR_urlname();
        Request.Builder requestBuilder = createRequestAuthHeaders(new Request.Builder());
        requestBuilder.url(url);
        requestBuilder.get();
        Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            JSONParser parser = new JSONParser();
            WebcamData responseWcd = parser.readValue(response.body().string(), WebcamData.class);
            callback.handle(responseWcd);
        } catch (Exception e) {
            // Null means the webcam data could not be fetched or parsed.
            callback.handle(null);
        }
    }

    /**
     * Posts the song id to the lyrics endpoint and hands over the parsed reply, or null on a
     * request or parse failure; form building happens outside the try.
     */
    public void getLyrics(String rsid, Callback<LyricsResponse> callback) {
        String url = BASE_URL + LYRICS;
        FormBody.Builder formBuilder = new FormBody.Builder().add("sec-key", Util.generateApiKey())
                                                             .add("rsid", rsid);
        Request.Builder requestBuilder = createRequestAuthHeaders(new Request.Builder());
        requestBuilder.url(url);
        requestBuilder.post(formBuilder.build());
        Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            JSONParser parser = new JSONParser();
            String responseStr = response.body().string();
            LyricsResponse lyricsResponse = parser.readValue(responseStr, LyricsResponse.class);
            callback.handle(lyricsResponse);
        } catch (Exception e) {
            callback.handle(null);
        }
    }

    /**
     * Posts the station id and stream server id; the callback gets the data only when the reply's
     * status is 1.
     */
    public void getShazam(RadioStation radioStation, StreamServer server, Callback<ShazamData> callback) {
        String url = BASE_URL + SHAZAM;
        FormBody.Builder formBuilder = new FormBody.Builder().add("sec-key", Util.generateApiKey())
                                                                    .add("rid", radioStation.getRid())
                                                                .add("rsu_id", server.getRsu_id());
        Request.Builder requestBuilder = createRequestAuthHeaders(new Request.Builder());
        requestBuilder.url(url);
        requestBuilder.post(formBuilder.build());
        Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            JSONParser parser = new JSONParser();
            ShazamResponse sr = parser.readValue(response.body().string(), ShazamResponse.class);
            // Any status other than 1 is treated as "no result" and reported as null, the same as
            // a failure.
            if(sr.getStatus() == 1) {
                callback.handle(sr.getData());
            } else {
                callback.handle(null);
            }
        } catch (Exception e) {
            callback.handle(null);
        }
    }

    /**
     * Fetches the now-playing map for all stations as an untyped map parsed from JSON.
     */
    public void getNowPlaying(Callback<Map<String, Map<String, Object>>> callback) {
        String url = BASE_URL + RADIO_SONG_LIST;

        Request.Builder requestBuilder = createRequestAuthHeaders(new Request.Builder());
        Request request = null;
        requestBuilder.url(url);
        requestBuilder.get();
        request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            JSONParser parser = new JSONParser();
            String responseString = response.body().string();
            // An empty body and an empty parsed map both become an immutable empty map.
            if(responseString != null && !responseString.equals("")) {
                Map responseMapped = parser.readValue(responseString, Map.class);
                if(responseMapped != null && responseMapped.size() > 0) {
                    callback.handle(responseMapped);
                } else {
                    callback.handle(Collections.emptyMap());
                }
            } else {
                callback.handle(Collections.emptyMap());
            }
        } catch (IOException e) {
            callback.handle(Collections.emptyMap());
        }
    }

    /**
     * Posts the station id, the day and type "1" to the program-guide path on MAIN_DOMAIN;
     * filterDate is required, since formatting null throws and ends in an empty list.
     */
    public void getPrograms(final RadioStation radioStation, java.util.Date filterDate, Callback<List<RadioProgram>> callback) {
        MyLog.addMessage("GET Programs!");
        try {
                FormBody formBody = new FormBody.Builder()
                        .add("rid", radioStation.getRid())
                        .add("date", simpleDateFormat.format(filterDate))
                        .add("type", "1").build();
                Request.Builder requestBuilder = createRequestAuthHeaders(new Request.Builder());
            Request request = null;
            // This path sits on MAIN_DOMAIN, not BASE_URL.
            requestBuilder.url(MAIN_DOMAIN + RADIO_PROGRAM);
            requestBuilder.post(formBody);

            request = requestBuilder.build();
            Response response = client.newCall(request).execute();
            JSONParser parser = new JSONParser();
            String responseString = response.body().string();

            if(responseString != null && !responseString.equals("")) {
                RadioProgram[] responseProgram = parser.readValue(responseString, RadioProgram[].class);
                if(responseProgram.length > 0) {
                    List<RadioProgram> programList = new LinkedList<>(Arrays.asList(responseProgram));
                    callback.handle(programList);
                } else {
                    callback.handle(Collections.emptyList());
                }
            } else {
                callback.handle(Collections.emptyList());
            }

        } catch (Exception e) {
            callback.handle(Collections.emptyList());
        }
    }

    /**
     * Adds the referer, an AJAX marker header and a cookie; needs init to have run, because it
     * reads REFERER and the shared preferences.
     */
    private Request.Builder createRequestAuthHeaders(Request.Builder builder) {
        builder.addHeader("Referer", REFERER);
        builder.addHeader("x-requested-with", "XMLHttpRequest");
        // With a saved token the cookie becomes "s=1;mor-token=<token>"; without one it is just
        // "s=1".
        if(getToken() != null) {
            builder.addHeader("Cookie", "s=1;mor-token="+ getToken());
        } else {
            builder.addHeader("Cookie", "s=1");
        }
        return builder;
    }

    /**
     * Fire-and-forget form with a callback that ignores the result.
     */
    public void sendEmail(String text) {
        sendEmail(text, new Callback<Boolean>() {
            @Override
            public void handle(Boolean aBoolean) {

            }
        });
    }

    /**
     * Posts the text with a fixed subject and version to the email endpoint; the callback gets
     * null on success and on failure, so it only signals that the call ended.
     */
    public void sendEmail(String text, Callback<Boolean> callback) {
        String url = BASE_URL + EMAIL;
        FormBody formBody = new FormBody.Builder()
                .add("subject", "app subject: Andorid|es_AR|spec|1339")
                .add("sec-key", Util.generateApiKey())
                .add("ver", "andr1339")
                .add("msg", text).build();
        Request.Builder requestBuilder = createRequestAuthHeaders(new Request.Builder());
        requestBuilder.url(url);
        requestBuilder.post(formBody);
        try {
            Response response = client.newCall(requestBuilder.build()).execute();
            // The body is not needed, so the response is closed at once to free the connection.
            response.close();
            callback.handle(null);
            Log.e("E", "EMAIL: " + response);
        } catch (Exception e) {
            Log.e("VERSION","error", e);
            callback.handle(null);
        }
    }

    /**
     * Posts the account fields to the auth path on MAIN_DOMAIN and hands back the Gson-parsed
     * UserResponse, or null; it stores nothing, since saving the user and token is saveUser's job.
     */
    public void authenticate(AuthBody authbody, Callback<UserResponse> callback) {
        FormBody formBody;

        try {
            // Building the form is in its own try: a failure here, such as a required field being
            // null, reports null and sends no request. Only token and oauthTokenSecret are swapped
            // for "" when null.
            formBody = new FormBody.Builder()
                    .add("info[email]", authbody.getEmail())
                    .add("info[first_name]", authbody.getFirst_name())
                    .add("info[last_name]", authbody.getLast_name())
                    .add("info[provider]", authbody.getProvider())
                    .add("info[source]", authbody.getSource())
                    .add("info[token]", authbody.getToken() != null ? authbody.getToken() : "")
                    .add("info[oauthTokenSecret]", authbody.getOauthTokenSecret() != null ? authbody.getOauthTokenSecret() : "")
                    .add("info[uuid]", authbody.getUuid())
                    .add("info[subcription]", new Gson().toJson(authbody.getSubInfo()))
                    .add("info[fav]", (Util.transferArray(authbody.getFav())))
                    .add("info[fav-on]", (authbody.isFavSelected() ? "1" : "0"))
                    .add("info[order]", String.valueOf(authbody.getOrder()))
                    .add("info[squality-on]", (!authbody.isSquality_on() ? "0" : "1"))
                    .add("ver", "andr1339")
                    .build();
        } catch (Exception e) {
            MyLog.addMessage("authenticate ERR", e);
            callback.handle(null);
            return;
        }

        Log.d("fav list : ", new Gson().toJson(authbody.getFav()));

        Request request = createRequestAuthHeaders(new Request.Builder())
                .url(MAIN_DOMAIN + USER_AUTH)
                .post(formBody).build();
        try {
            Response response = client.newCall(request).execute();
            String responseStr = response.body().string();
            Log.d("LoginResponse", responseStr);
            // A non-empty body is parsed with Gson; an empty body gives null.
            if(responseStr != null && !responseStr.equals("")) {
                    callback.handle(new Gson().fromJson(responseStr, UserResponse.class));
            } else {
                callback.handle(null);
            }
        } catch (Exception e) {
            callback.handle(null);
        }
    }

    /**
     * Posts the uuid and subscription JSON to the sync path; does nothing at all, callback
     * included, when no token is saved.
     */
    public void syncSettings(String uuid, SubInfo subInfo, Callback<UserResponse> callback) {
        // Returns without calling the callback, so a caller waiting on it is never notified.
        if(getToken() == null) return;

        FormBody formBody = new FormBody.Builder()
                .add("info[uuid]", uuid)
                .add("info[subcription]", new Gson().toJson(subInfo))
                .add("info[source]", "a").build();
        Request request = createRequestAuthHeaders(new Request.Builder())
                .url(MAIN_DOMAIN + USER_SYNC).post(formBody).build();
        try {
            Response response = client.newCall(request).execute();
            String responseStr = response.body().string();
            Log.d("SettingsResponse", responseStr);
            // The request is sent even with a null callback; only the result handling is skipped.
            if(callback == null) return;
            if(!responseStr.equals("")) {
                callback.handle(new Gson().fromJson(responseStr, UserResponse.class));
            } else {
                callback.handle(null);
            }
        } catch (Exception e) {
            if(callback != null)
                callback.handle(null);
        }
    }

    /**
     * Same as the three-argument form but adds the radio id and uses the extra sync path; it has
     * no token check, so it also runs before login with only the "s=1" cookie.
     */
    public void syncSettings(String uuid, SubInfo subInfo, String radio_id, Callback<UserResponse> callback) {
        FormBody formBody = new FormBody.Builder()
                .add("info[uuid]", uuid)
                .add("info[subcription]", new Gson().toJson(subInfo))
                .add("info[source]", "a")
                .add("info[rid]", radio_id).build();
        Request request = createRequestAuthHeaders(new Request.Builder()).url(MAIN_DOMAIN + USER_SYNC_EXTRA).post(formBody).build();
        try {
            Response response = client.newCall(request).execute();
            String responseStr = response.body().string();
            Log.d("SettingsResponse", responseStr);
            if(callback == null) return;
            if(!responseStr.equals("")) {
                callback.handle(new Gson().fromJson(responseStr, UserResponse.class));
            } else {
                callback.handle(null);
            }
        } catch (Exception e) {
            if(callback != null)
                callback.handle(null);
        }
    }

    /**
     * Posts every map entry as a form field to the settings path; with no token it returns without
     * calling the callback.
     */
    public void saveSetting(Map<String, String> params,Callback<Boolean> callback) {
        if(getToken() == null) return;
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Each key becomes one form field; a null value would fail in FormBody before the try and
        // reach the caller.
        for (String key: params.keySet()){
            formBuilder.add(key, params.get(key));
        }
        FormBody formBody = formBuilder.build();
        Request request = createRequestAuthHeaders(new Request.Builder())
                .url(MAIN_DOMAIN + USER_SETTING_SAVE).post(formBody).build();
        try {
            // Reports true whenever any HTTP response arrives, whatever its status; only an
            // IOException reports false.
            client.newCall(request).execute().close();
            if(callback != null)
                callback.handle(true);
        } catch (IOException e) {
            if(callback != null)
                callback.handle(false);
            e.printStackTrace();
        }
    }

    /**
     * Sends the exception with no extra text.
     */
    public void sendLogToAdmin(Exception e) {
        sendLogToAdmin(e, "");
    }

    /**
     * Runs on a new thread so it can be called from any thread, including the main one; the caller
     * gets no result.
     */
    public void sendLogToAdmin(final Exception e, String text) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = BASE_URL + EMAIL;

                    // The message starts with a fixed app tag line, then the extra text, then the
                    // stack trace when an exception is given.
                    String msg = "app subject: Andorid|es_AR|spec|1339" + "\r\nextraMsg ->" + text + "\r\n";
                    // A null exception still sends the report, just without a stack trace.
                    if(e != null) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        msg += sw.toString();
                    }
                    Log.e("K", "NM MANAGER: " + msg);
                    // Same endpoint as sendEmail but with subject "APP ERR" and an isDebug field
                    // of "false".
                    FormBody formBody = new FormBody.Builder()
                            .add("subject", "APP ERR")
                            .add("sec-key", Util.generateApiKey())
                            .add("isDebug", String.valueOf(false))
                            .add("ver", "andr1339")
                            .add("msg", msg).build();
                    Request request = createRequestAuthHeaders(new Request.Builder()).url(url).post(formBody).build();

                    // The inner catch covers the request; the outer one covers building the
                    // message and form, so neither can end the thread with an uncaught exception.
                    try {
                        Response response = client.newCall(request).execute();
                        Log.e("K","sendLogToAdmin Response - " + response.body().string());
                    } catch (Exception ex) {
                        Log.e("VERSION","error" + ex.toString());
                    }
                } catch (Exception ex) {
                    Log.e("sendLogToAdmin ERR",ex.toString());
                }
            }
        });
        thread.start();
    }

    /**
     * Downloads the dictionary and overwrites the saved ".dictionary" file; the callback gets null
     * on success and on failure.
     */
    public void loadDataFromNetwork(Callback<Boolean> callback) {
        String url = BASE_URL + DICTIONARY;

        FormBody formBody = new FormBody.Builder()
                .add("sec-key", Util.generateApiKey()).build();
        // Unlike the other requests this one has no referer or cookie headers.
        Request request = new Request.Builder()
                .url(url)
                .post(formBody).build();

        try {
            Response response = client.newCall(request).execute();
            // A failed request leaves the previous dictionary file in place for getLocalized.
            saveFile(new ByteArrayInputStream(response.body().string().getBytes(StandardCharsets.UTF_8)), context.getFilesDir().getAbsolutePath() + "/.dictionary");
            callback.handle(null);
        } catch (Exception e) {
            Log.d("VERSION","error", e);
            callback.handle(null);
        }
    }

    /**
     * Looks up a translation without any placeholder replacement.
     */
    public String getLocalized(String key) {
        return getLocalized(key, null);
    }

    /**
     * Reads and parses the dictionary file on every call, picks the LANG entry for the key and
     * applies plain text replacements; returns the key itself when the lookup fails.
     */
    public String getLocalized(String key, Map<String, String> replaceArray) {
        // Parsing happens outside the try, so only failures in the lookup and replacement fall
        // back to the key.
        String json = readFile(".dictionary");
        JSONParser parser = new JSONParser();
        DictionaryData dd = parser.readValue(json, DictionaryData.class);
        String result = key;
        try {
            // Each dictionary value is a map from language code to text; a missing key makes the
            // cast yield null and the get throw, which lands in the catch.
            result = ((Map) dd.getDictionary().get(key)).get(LANG).toString();
            if (replaceArray != null) {
                // Replacements are literal and applied in map iteration order; for example "Hi
                // {n}" with {"{n}" → "X"} gives "Hi X".
                for (Map.Entry<String, String> entry : replaceArray.entrySet()) {
                    result = result.replace(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e ) {
            // Fall back to the key itself when no translation is available
            result = key;
        }
        return result;
    }

    /**
     * Returns the file's text with every line ending normalized to '\n', or "" when the file does
     * not exist.
     */
    public String readFile(String fileName) {
        StringBuilder text = new StringBuilder();
        try {
            File file=null;
            String txtFile = "";
            // Names containing "/." are treated as full paths, others as relative to the files dir
            if(fileName.indexOf("/.") > -1) {
                txtFile = fileName;
            } else {
                txtFile = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            }
            file = new File(txtFile);
            // A missing file returns "" without logging, which the cache readers treat as "no
            // data".
            if(!file.exists())
                return "";
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                // A newline is appended after every line, so non-empty results always end with
                // '\n'.
                text.append(line).append('\n');
            }
            br.close();
        } catch (Exception e) {
            Log.e("K","READ FILE FAIL! (" + fileName + "), C: " + context + ", " + e.toString());
        }
        return text.toString();
    }

    /**
     * Copies the stream into the file at path, replacing any earlier content; the input stream is
     * left open for the caller.
     */
    public void saveFile(InputStream input, String path) {
        try {
            File file = new File(path);
            // Copies in 2048-byte chunks until read returns -1.
            byte data[] = new byte[2048];
            int count;
            FileOutputStream output = new FileOutputStream(file);
            BufferedOutputStream out = new BufferedOutputStream(output);
            while ((count = input.read(data, 0, 2048)) != -1) {
                out.write(data, 0, count);
            }
            // Errors are only printed; the caller is not told, and a failure partway through can
            // leave a partly written file.
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs a full GET on the given URL and passes back only the response headers; on failure
     * the callback is not called at all.
     */
    public void getMediaMetaDataHeader(String url, Callback<Headers> callback) {
        Request request = new Request.Builder()
                .url(url).get()
                .build();
        try {
            Response response = client.newCall(request).execute();
            // The body is closed unread; the headers stay available on the response object after
            // closing.
            response.close();
            callback.handle(response.headers());
        } catch (Exception e) {
            Log.e("k", "ERR: ", e);
        }
    }

    /**
     * Returns the device's Wi-Fi IPv4 address as dotted text; needs the context set by setContext.
     */
    public String getIpAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return Formatter.formatIpAddress(ip);
    }

    /**
     * Returns the SHA-512 digest of the string as 128 lowercase hex characters, or null if the
     * algorithm is unavailable.
     */
    public static String generateSha512(String passwordToHash) {
        String generatedPassword = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] bytes = md.digest(passwordToHash.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 makes every byte print as three hex digits, and substring(1) keeps
                // the last two; example: byte 0x0a gives 266, "10a", then "0a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            generatedPassword = sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return generatedPassword;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or "" if the algorithm is
     * unavailable.
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] bytes = digest.digest();
            int len = bytes.length;
            // Two hex characters per byte, so the capacity is twice the digest length.
            StringBuilder sb = new StringBuilder(len << 1);
            for (byte b : bytes) {
                // High nibble first, then low; example: byte 0xa5 gives 'a' then '5'.
                sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stores the user JSON and a derived login token; once saved, createRequestAuthHeaders sends
     * the token and the token-gated sync and settings calls start sending.
     */
    public void saveUser(UserResponse user, String ip) {
        sharedPreferences.edit().putString(USER_KEY, new Gson().toJson(user)).apply();
        String token = "";
        // Token: salted SHA-512 of e-mail and last login, followed by the user id and the MD5 of the given value
        token = generateSha512("<TOKEN_SALT>" + user.getUser().getU_email() + "-" + user.getUser().getU_last_login());
        // The token is 128 hex characters, then "a", the user id, "c", and 32 hex characters; it
        // changes whenever the last-login value changes.
        token += "a" + user.getUser().getU_id() + "c" + NetworkManager.md5(ip);
        // Written in a separate edit, so the user JSON and the token are not saved atomically
        // together.
        sharedPreferences.edit().putString("TOKEN", token).apply();
    }

    /**
     * Null until saveUser has run.
     */
    private String getToken() {
        return sharedPreferences.getString("TOKEN", null);
    }

}
