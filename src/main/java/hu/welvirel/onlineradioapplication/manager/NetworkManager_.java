/*
 * Makes NetworkManager a process-wide singleton and moves its request methods onto a background
 * executor. getInstance_ builds one instance bound to the application context. It points the
 * parent's static instance at that object and runs the parent's init, and later calls return the
 * same object. Each overridden request wraps the matching parent method in a BackgroundExecutor
 * task, so results reach callers only through the callback they passed in. A throwable raised
 * inside a task goes to the default uncaught-exception handler, not to the caller.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;

import hu.welvirel.onlineradioapplication.model.AuthBody;
import hu.welvirel.onlineradioapplication.model.LyricsResponse;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioProgram;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.ShazamData;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.model.WebcamData;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Callback2;

import org.androidannotations.api.BackgroundExecutor;

import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * With a private constructor and final class, getInstance_ is the only way to get an object.
 */
public final class NetworkManager_ extends NetworkManager {

    /**
     * Read and written only inside the synchronized getInstance_, under the class lock.
     */
    private static NetworkManager_ instance_;

    private NetworkManager_() {
    }

    /**
     * Synchronized so two threads racing on the first call get the same object. The context must
     * be non-null on that first call. Later calls never read it.
     */
    public static synchronized NetworkManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new NetworkManager_();
            // Only the application context is kept, so the singleton never holds on to an
            // activity.
            instance_.init_(context.getApplicationContext());
        }
        return instance_;
    }

    private void init_(Context context) {
        // The context is stored before instance is published and before init runs, so both already
        // see it.
        setContext(context);
        // NetworkManager.getInstance() hands out this same object; a bare instance it may have
        // made before has no context and no base URL, so it is always replaced.
        instance = this;
        // init starts the dictionary download, which runs on the background executor below.
        init();
    }

    // Each blocking OkHttp call below is moved to the background executor, as @Background did:
    // the callers return at once and get their callback later on a worker thread.

    @Override
    public void getRadioStations(final Callback2<List<RadioStation>, List<NotificationPopup>> callback, final Boolean cache) {
        // The task is queued with zero delay. It captures the final parameters and reads them only
        // when it runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // NetworkManager_.super reaches the parent's blocking code. Calling the
                    // override again would only queue another task.
                    NetworkManager_.super.getRadioStations(callback, cache);
                } catch (final Throwable e) {
                    // Passing the throwable on keeps the failure from being lost inside the
                    // executor. If it is thrown before the parent reaches the callback, that
                    // callback is never called.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getRadioStationsFromCache(final Callback2<List<RadioStation>, List<NotificationPopup>> callback) {
        // Even the cache read is queued, so its result also arrives later through the callback,
        // never before this method returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getRadioStationsFromCache(callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void songs(final RadioStation radioStation, final StreamServer server, final Date filterDate, final String filterSongId, final Callback<List<SongDetails>> callback) {
        // filterDate is captured by reference, so a change to that Date made before the task runs
        // reaches the request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.songs(radioStation, server, filterDate, filterSongId, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPodcasts(final RadioStation radioStation, final Date filterDate, final String to, final Callback<List<PodcastDetails>> callback) {
        // Like songs, filterDate and to are read only when the task runs, not when getPodcasts is
        // called.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getPodcasts(radioStation, filterDate, to, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getWebcam(final RadioStation radioStation, final Callback<WebcamData> callback) {
        // Each call queues its own task, so two quick calls make two separate requests.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getWebcam(radioStation, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getLyrics(final String rsid, final Callback<LyricsResponse> callback) {
        // rsid is passed to the parent unchanged when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getLyrics(rsid, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getShazam(final RadioStation radioStation, final StreamServer server, final Callback<ShazamData> callback) {
        // The station and server are read when the task runs, not when getShazam is called.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getShazam(radioStation, server, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getNowPlaying(final Callback<Map<String, Map<String, Object>>> callback) {
        // The callback is the only input; the map it gets comes from the parent's implementation.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getNowPlaying(callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPrograms(final RadioStation radioStation, final Date filterDate, final Callback<List<RadioProgram>> callback) {
        // Like songs, the date is captured by reference and read when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getPrograms(radioStation, filterDate, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sendEmail(final String text, final Callback<Boolean> callback) {
        // sendEmail returns before anything is sent; success or failure is known only from the
        // Boolean callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.sendEmail(text, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void authenticate(final AuthBody authbody, final Callback<UserResponse> callback) {
        // authbody is captured as given and read only inside the parent's method when the task
        // runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.authenticate(authbody, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void syncSettings(final String uuid, final SubInfo subInfo, final Callback<UserResponse> callback) {
        // The three-argument overload forwards to the matching parent overload, not to the
        // four-argument one below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.syncSettings(uuid, subInfo, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void syncSettings(final String uuid, final SubInfo subInfo, final String radio_id, final Callback<UserResponse> callback) {
        // The radio_id overload is queued as its own task, independent of the three-argument
        // overload above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.syncSettings(uuid, subInfo, radio_id, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void saveSetting(final Map<String, String> params, final Callback<Boolean> callback) {
        // The params map is shared with the caller, not copied, so edits made before the task runs
        // reach the request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.saveSetting(params, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadDataFromNetwork(final Callback<Boolean> callback) {
        // loadDataFromNetwork returns at once; its Boolean callback is the only sign of when
        // loading ends.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.loadDataFromNetwork(callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getMediaMetaDataHeader(final String url, final Callback<Headers> callback) {
        // The callback gets OkHttp Headers for the url; like every method here, this one returns
        // before any request is made.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getMediaMetaDataHeader(url, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
