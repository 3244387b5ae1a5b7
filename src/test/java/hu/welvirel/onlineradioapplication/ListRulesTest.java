/*
 * Tests the manager rules that the list jobs rely on, calling the managers directly with no
 * activity. radios() loads four fixed stations into the RadioManager_ singleton so ordering,
 * search, likes and wraparound start from known data. Other tests cover per-station server memory
 * tied to a subscription and a setting, popups filtered by start count and app version, and
 * NetworkManager's fallback to the cached .data file and to the text key. NetworkManager's private
 * BASE_URL is redirected by reflection to make the server unreachable.
 */
package hu.welvirel.onlineradioapplication;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.ListState;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.OrderState;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.MyGoogleBilling;
import hu.welvirel.onlineradioapplication.util.JSONParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules jobs 1-5 rest on: RadioManager, NotificationPopupManager, NetworkManager. */
public class ListRulesTest extends AppTest {

    /**
     * The JSON uses single quotes and bare keys, which JSONParser reads. Radio Uno has two servers
     * (11, 12) and the others one each. The r_listen values 120, 340, 45 and 95 decide the
     * popularity orders, and the lower-case "azul FM" checks that name sorting ignores case.
     */
    private static final String STATIONS = "[{rid:'1',r_name:'Radio Uno',r_listen:120,servers:[{rsu_id:'11'},{rsu_id:'12'}]},"
            + "{rid:'2',r_name:'Onda Sur',r_listen:340,servers:[{rsu_id:'21'}]},"
            + "{rid:'3',r_name:'Ñandú Clásica',r_listen:45,servers:[{rsu_id:'31'}]},"
            + "{rid:'5',r_name:'azul FM',r_listen:95,servers:[{rsu_id:'51'}]}]";

    private RadioManager radios() {
        RadioManager rm = RadioManager_.getInstance_(app);
        // A new mutable list replaces the singleton's stations on each call.
        rm.setRadioStationList(new ArrayList<>(Arrays.asList(new JSONParser().readValue(STATIONS, RadioStation[].class))));
        return rm;
    }

    @Test
    public void radioManagerOrdersSearchesAndWrapsAround() {
        RadioManager rm = radios();
        // The rows follow OrderState's declaration order. Row 0 keeps the given order. Row 1 is by
        // name with case ignored, so azul comes first. Row 2 is the reverse. Row 3, POP_ASC, is by
        // r_listen rising: 45, 95, 120, 340. Row 4 is by r_listen falling.
        String[][] expected = {
                {"Radio Uno", "Onda Sur", "Ñandú Clásica", "azul FM"},
                {"azul FM", "Onda Sur", "Radio Uno", "Ñandú Clásica"},
                {"Ñandú Clásica", "Radio Uno", "Onda Sur", "azul FM"},
                {"Ñandú Clásica", "azul FM", "Radio Uno", "Onda Sur"},
                {"Onda Sur", "Radio Uno", "azul FM", "Ñandú Clásica"}};
        for (OrderState order : OrderState.values()) {
            rm.orderRadioStations(order);
            assertEquals(order.name(), Arrays.asList(expected[order.ordinal()]), names(rm.getOrderedRadioStationList()));
        }
        rm.likeActionStation(rm.getStationByID("1"));
        rm.likeActionStation(rm.getStationByID("2"));
        rm.orderRadioStations(OrderState.LETTER_ASC);
        // The liked list keeps the current order, so under LETTER_ASC Onda Sur comes before Radio
        // Uno.
        assertEquals(Arrays.asList("Onda Sur", "Radio Uno"), names(rm.getOrderedLikedRadioStationList()));

        // The query is trimmed and compared without case or accents, so " NANDÚ " finds Ñandú
        // Clásica.
        rm.filterSearchStations(" NANDÚ ");
        assertEquals(Arrays.asList("Ñandú Clásica"), names(rm.getOrderedSearchRadioStationList()));
        rm.orderRadioStations(OrderState.POP_ASC);
        rm.filterSearchStations("A");
        // Every name contains an "a", so all four match, and the result keeps the POP_ASC order of
        // row 3.
        assertEquals(Arrays.asList(expected[3]), names(rm.getOrderedSearchRadioStationList()));
        rm.filterSearchStations("clasica");
        assertEquals("3", rm.searchRadioStation("clásica").getRid());
        assertNull(rm.searchRadioStation("rock"));

        rm.orderRadioStations(OrderState.LETTER_ASC);
        rm.setActualStation(rm.getStationByID("3"));
        // Wraparound: under LETTER_ASC Ñandú Clásica is last, so +1 goes to the first station,
        // azul FM. From azul FM, -1 goes back to the last.
        assertEquals("azul FM", rm.getPrevNextStation(1).getR_name());
        rm.setActualStation(rm.getStationByID("5"));
        assertEquals("Ñandú Clásica", rm.getPrevNextStation(-1).getR_name());
        rm.setActualStation(rm.getStationByID("1"));
        // The liked list is Onda Sur, Radio Uno. From Radio Uno, +1 wraps to Onda Sur.
        assertEquals("Onda Sur", rm.getPrevNextStation(1, ListState.LIKE).getR_name());
        assertEquals("Ñandú Clásica", rm.getPrevNextStation(1, ListState.SEARCH).getR_name());
        rm.filterSearchStations("zzz");
        // With no search match, the next station is the same as in the full list, where Radio Uno
        // is followed by Ñandú Clásica.
        assertEquals("Ñandú Clásica", rm.getPrevNextStation(1, ListState.SEARCH).getR_name());
    }

    @Test
    public void serverIsRememberedPerStationOnlyForSubscribersWithTheSetting() {
        RadioManager rm = radios();
        NetworkManager nm = NetworkManager_.getInstance_(app);
        RadioStation uno = rm.getStationByID("1");
        RadioStation onda = rm.getStationByID("2");
        app.getSharedPreferences("settings", 0).edit().putBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, true).commit();
        // The setting alone is not enough: without a subscription, returning to Radio Uno gives
        // server 11, not the 12 that was picked.
        assertEquals("11", replay(rm, uno, onda, 1));

        // A purchase is handed to the billing client and checked through a throwaway Activity. The
        // wait lasts until allowRestrictedArea grants the subscriber rules.
        BillingClient.givePurchaseForTest(MyGoogleBilling.SUB_MONTH);
        MyGoogleBilling.getInstance().checkSubscriptionActive(Robolectric.buildActivity(Activity.class).create().get());
        waitUntil(() -> BillingFactory.allowRestrictedArea(app, nm), 5000);
        assertEquals("12", replay(rm, uno, onda, 1));
        assertEquals("11", replay(rm, uno, onda, 0));
        // setNextServerAndReturn cycles through Radio Uno's two servers, 12, 11, 12, and stores
        // each as the station's server.
        assertEquals("12", rm.setNextServerAndReturn().getRsu_id());
        assertEquals("11", rm.setNextServerAndReturn().getRsu_id());
        assertEquals("12", rm.setNextServerAndReturn().getRsu_id());
        rm.setActualStation(onda);
        assertEquals("21", rm.getActualServer().getRsu_id());
        rm.setActualStation(uno);
        // The server kept for Radio Uno (12) survives a switch to Onda Sur and back.
        assertEquals("12", rm.getActualServer().getRsu_id());

        app.getSharedPreferences("settings", 0).edit().putBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, false).commit();
        // With the setting off, the station's first server is used again even for a subscriber.
        rm.setActualStation(uno);
        assertEquals("11", rm.getActualServer().getRsu_id());
    }

    /** Plays station a on the given server, then b, then a again: a's server then. */
    private static String replay(RadioManager rm, RadioStation a, RadioStation b, int server) {
        rm.setActualStation(a);
        rm.setActualServer(a.getServers().get(server));
        rm.setActualStation(b);
        rm.setActualStation(a);
        return rm.getActualServer().getRsu_id();
    }

    @Test
    public void notificationPopupsFollowTokenVersionAndVisitFilters() {
        NotificationPopupManager popups = NotificationPopupManager_.getInstance_(app);
        RadioManager rm = RadioManager_.getInstance_(app);
        assertEquals(1, rm.getStarts());
        popups.setNotificationPopups(Arrays.asList(new JSONParser().readValue("[{np_token:'old',np_app_version:'1338'},"
                + "{np_token:'third',np_app_visit:'3'},{np_token:'ver2',np_app_ver_visit:'2'},"
                + "{np_token:'now',np_app_version:'1339',np_app_visit:'1'}]", NotificationPopup[].class)));
        List<String> shown = new ArrayList<>();
        for (int start = 1; start <= 4; start++) {
            // showPopup returns true for each popup it shows, so every popup due at one start is
            // recorded before increaseStarts moves to the next.
            while (popups.showPopup()) {
                shown.add(start + ":" + newest(shown));
            }
            rm.increaseStarts();
        }
        assertEquals(Arrays.asList("1:now", "2:ver2", "3:third"), shown);
    }

    private String newest(List<String> shownBefore) {
        // Shown tokens accumulate in the "showd_noti_popup" set of "visit_counters". Removing the
        // ones already recorded leaves exactly the popup just shown.
        HashSet<String> tokens = new HashSet<>(app.getSharedPreferences("visit_counters", 0)
                .getStringSet("showd_noti_popup", Collections.emptySet()));
        for (String s : shownBefore) {
            // substring(2) drops the "n:" prefix, which is two characters only because starts stay
            // at a single digit, 1 to 4.
            tokens.remove(s.substring(2));
        }
        assertEquals(1, tokens.size());
        return tokens.iterator().next();
    }

    @Test
    public void stationsComeFromTheCacheWhenTheServerFailsAndTextsFallBackToTheKey() throws Exception {
        NetworkManager nm = NetworkManager_.getInstance_(app);
        // The wait lasts until the dictionary loads. A missing key comes back unchanged, and
        // "{actSong}" in a text is replaced from the map.
        waitUntil(() -> nm.getLocalized("app-ok").equals("Aceptar"), 10000);
        assertEquals("app-no-such-text", nm.getLocalized("app-no-such-text"));
        Map<String, String> song = new HashMap<>();
        song.put("{actSong}", "Luna del sur");
        assertTrue(nm.getLocalized("app-shazam-dialog-txt", song).contains("Luna del sur"));

        // A server load gives 5 stations and 1 popup and writes the .data cache that the next step
        // relies on.
        List<Object> got = load(nm, false);
        assertEquals(5, ((List<?>) got.get(0)).size());
        assertEquals(1, ((List<?>) got.get(1)).size());
        assertTrue(new File(app.getFilesDir(), ".data").length() > 0);

        int closed;
        // The port is bound and released at once, so connections to it fail, and BASE_URL is
        // pointed there through reflection.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Field base = NetworkManager.class.getDeclaredField("BASE_URL");
        base.setAccessible(true);
        base.set(nm, "http://127.0.0.1:" + closed + "/radio-api");
        got = load(nm, false);
        assertEquals("Radio Uno", ((List<RadioStation>) got.get(0)).get(0).getR_name());
        assertEquals(5, ((List<?>) got.get(0)).size());
        // With the server unreachable, the stations come from .data in their cached order, with no
        // popups.
        assertTrue(((List<?>) got.get(1)).isEmpty());

        assertTrue(new File(app.getFilesDir(), ".data").delete());
        // With neither the server nor .data available, the station list is empty. Deleting
        // .dictionary makes texts fall back to their keys.
        assertTrue(((List<?>) load(nm, true).get(0)).isEmpty());
        assertTrue(new File(app.getFilesDir(), ".dictionary").delete());
        assertEquals("app-ok", nm.getLocalized("app-ok"));
    }

    private static List<Object> load(NetworkManager nm, boolean cache) {
        // A synchronized list, because the callback can run on another thread. The callback adds
        // the stations first and the popups second.
        List<Object> got = Collections.synchronizedList(new ArrayList<>());
        nm.getRadioStations((stations, popups) -> {
            got.add(stations);
            got.add(popups);
        }, cache);
        // The wait lasts until both parts arrive, for up to 10 s.
        waitUntil(() -> got.size() == 2, 10000);
        return got;
    }

    private static List<String> names(List<RadioStation> list) {
        List<String> names = new ArrayList<>();
        for (RadioStation s : list) {
            names.add(s.getR_name());
        }
        return names;
    }
}
