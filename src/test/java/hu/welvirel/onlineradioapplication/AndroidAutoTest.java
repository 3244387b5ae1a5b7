/*
 * Plays the part of the car's projection app, reaching the playback service through a media
 * browser and controller. A browser that calls itself the car's package gets a root of the app's
 * package plus AAUTO. That root lists every station, or, after a like, a favourites folder and an
 * all-stations folder. Any other package gets its own package name as root and no children. The
 * tests play by media id and by search, send the custom server and favourite actions, and step
 * back with previous, checking the server's stream and save requests as they go.
 */
package hu.welvirel.onlineradioapplication;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Android Auto (job 17): the car's projection app browses and drives the playback service. */
@Config(shadows = PlaybackShadows.Track.class)
public class AndroidAutoTest extends SessionAppTest {
    /**
     * Package name of the projection app; connect maps it to this process's uid so a caller check
     * by uid finds it.
     */
    static final String GEARHEAD = "com.google.android.projection.gearhead";

    MediaBrowserCompat car;
    /**
     * Controller on the session of the latest connection; state() and the transport calls go
     * through it.
     */
    MediaControllerCompat controls;

    @After
    public void leaveCar() throws Exception {
        if (car != null) car.disconnect();
        // The service keeps "played from the car" in a static flag; later tests start from the phone.
        Field f = BackgroundAudioService.class.getDeclaredField("isAAuto");
        f.setAccessible(true);
        f.set(null, false);
    }

    /** Connects to the playback service as a browser of the given package, as the car's app does. */
    MediaBrowserCompat connect(String pkg) throws Exception {
        // Both package names are mapped to this uid, since the browser client runs in the test
        // process.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName(), GEARHEAD);
        // The browser reports pkg as its caller's package.
        Context client = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return pkg;
            }
        };
        // A test that did not launch the activity still needs the service created and bindable.
        if (service == null) bindableService();
        // An array, so the anonymous callback class can set the flag.
        boolean[] connected = {false};
        MediaBrowserCompat browser = new MediaBrowserCompat(client, new ComponentName(app, BackgroundAudioService_.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        connected[0] = true;
                    }
                }, null);
        browser.connect();
        waitUntil(() -> connected[0], 10000);
        // Built on the browser's session token, so controls drive the same service the car
        // browses.
        controls = new MediaControllerCompat(app, browser.getSessionToken());
        return browser;
    }

    /** "id:title" of what the car lists under parentId (empty when the service sends none). */
    List<String> browse(String parentId) {
        List<String> titles = new ArrayList<>();
        boolean[] done = {false};
        // onError also ends the wait, so a refused parent gives an empty list instead of a
        // timeout.
        car.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaItem> children) {
                for (MediaItem item : children) titles.add(item.getMediaId() + ":" + item.getDescription().getTitle());
                done[0] = true;
            }

            @Override
            public void onError(String id) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0], 10000);
        // Each browse is a one-off load: the subscription is dropped once the children are in.
        car.unsubscribe(parentId);
        return titles;
    }

    int state() {
        PlaybackStateCompat s = controls.getPlaybackState();
        // -1 stands for no playback state published yet.
        return s == null ? -1 : s.getState();
    }

    /**
     * before is the count taken ahead of the play call, so only a new request for path, with the
     * session playing, ends the wait of up to 20 s.
     */
    void waitForStream(String path, int before) {
        waitUntil(() -> seen(path) > before && state() == PlaybackStateCompat.STATE_PLAYING, 20000);
    }

    @Test
    public void carBrowsesPlaysAndLikesStations() throws Exception {
        car = connect(GEARHEAD);
        // The car's root id is the app's package name with AAUTO appended.
        assertEquals(app.getPackageName() + "AAUTO", car.getRoot());
        // Nothing liked yet: the root lists every station of the server.
        assertEquals("[1:Radio Uno, 2:Onda Sur, 3:Ñandú Clásica, 4:Noticias 24, 5:Azul FM]", browse(car.getRoot()).toString());

        int streams = seen("/stream/2/21.wav");
        controls.getTransportControls().playFromMediaId("2", null);
        waitForStream("/stream/2/21.wav", streams);
        // The server action leaves the station playing.
        controls.getTransportControls().sendCustomAction("custom.action.server", null);
        idleFor(300);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        // Liked from the car while signed out: kept on the device only.
        int saved = seen("\"fav\"");
        controls.getTransportControls().sendCustomAction("custom.action.favorite", null);
        idleFor(500);
        // After the first like, the root holds two folders instead of the station list.
        assertEquals("[favoriteAAUTO:Tus radios favoritas, allAAUTO:Todas las radios]", browse(car.getRoot()).toString());
        assertEquals("[2:Onda Sur]", browse("favoriteAAUTO").toString());
        assertEquals(5, browse("allAAUTO").size());
        // The count of fav saves is unchanged, so the like made no server request.
        assertEquals(saved, seen("\"fav\""));
    }

    @Test
    public void previousInTheCarStaysInTheBrowsedList() throws Exception {
        car = connect(GEARHEAD);
        browse(car.getRoot());
        for (String rid : new String[]{"2", "5"}) {
            controls.getTransportControls().playFromMediaId(rid, null);
            idleFor(300);
            controls.getTransportControls().sendCustomAction("custom.action.favorite", null);
            idleFor(300);
        }
        assertEquals("[2:Onda Sur, 5:Azul FM]", browse("favoriteAAUTO").toString());
        // The last list browsed is the favourites, so previous from 5 goes to 2.
        controls.getTransportControls().skipToPrevious();
        waitUntil(() -> "2".equals(RadioManager_.getInstance_(app).getActualStation().getRid()), 5000);
        browse("allAAUTO");
        // Now the full list was browsed last, so previous from 2 goes to 1.
        controls.getTransportControls().skipToPrevious();
        waitUntil(() -> "1".equals(RadioManager_.getInstance_(app).getActualStation().getRid()), 5000);
    }

    @Test
    public void onlyTheCarGetsTheBrowsingTree() throws Exception {
        car = connect(app.getPackageName());
        assertEquals(app.getPackageName(), car.getRoot());
        // Any other package gets a root with no children.
        assertTrue(browse(car.getRoot()).isEmpty());
    }

    @Test
    public void signedInCarPlaysFromSearchAndSavesTheLike() throws Exception {
        MainActivity_ activity = launch(null);
        String email = "car" + System.nanoTime() + "@example.com";
        openSettings(activity, false);
        signIn(activity, email);

        car = connect(GEARHEAD);
        int streams = seen("/stream/3/31.wav");
        // The search term without the accent finds station 3, Ñandú Clásica.
        controls.getTransportControls().playFromSearch("nandu", null);
        waitForStream("/stream/3/31.wav", streams);
        assertEquals("Radios encontradas: nandu", ShadowToast.getTextOfLatestToast());

        int liked = seen("\"fav\":\"[3]\"");
        controls.getTransportControls().sendCustomAction("custom.action.favorite", null);
        // Signed in, the like is saved on the server as a fav list holding station 3.
        waitUntil(() -> seen("\"fav\":\"[3]\"") > liked, 10000);

        // A search with no station: said so, nothing else is streamed.
        int all = seen("/stream/");
        controls.getTransportControls().playFromSearch("zzz", null);
        idleFor(2000); // also lets the phone's podcast list finish its loading animation
        assertEquals("Sin resultados Radios encontradas: zzz", ShadowToast.getTextOfLatestToast());
        // The failed search added no request under /stream/.
        assertEquals(all, seen("/stream/"));
    }
}
