/*
 * Runs the station-list jobs end to end on a launched MainActivity_, driving it with clicks,
 * reflection and Robolectric shadows. The tests check list rows, dialogs, preferences and the
 * app's files (.data, .defaultOrderBy). Rows are read by binding fresh view holders from the
 * list's own adapter, so the checks do not depend on which rows are laid out. restart ends the
 * activity and service and resets the process, so the next launch sees only stored files and
 * preferences. signIn authenticates through NetworkManager and returns the user id from the stored
 * user. RadioManager_, NetworkManager_ and PlayerManager_ are singletons reached through
 * getInstance_ and share their state with the running activity.
 */
package hu.welvirel.onlineradioapplication;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.AuthBody;
import hu.welvirel.onlineradioapplication.model.SubInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-5: start and start-up popup, the station list, ordering, favourites, search. */
public class ListJobsTest extends AppTest {

    /**
     * Covers the popup on each start: none on the first, the welcome-back dialog on the second,
     * PlayerManager's popup once the start counter has been set high, and the subscription dialog
     * in its place when the launch carries SUBSRIPTION_STARTED.
     */
    @Test
    public void startLoadsStationsAndShowsOneStartPopup() throws Exception {
        launch(null);
        idleFor(2500);
        // First start: the server's popup is for the second visit, no rating (1 % 30), gameLayer 0.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(PlayerManager_.getInstance_(app).getPopup());
        // A non-empty .data file shows that the first successful load cached the server's answer.
        assertTrue(new File(app.getFilesDir(), ".data").length() > 0);

        restart(null);
        waitUntil(() -> "¡Bienvenido de nuevo!".equals(dialogText(R.id.dialog_box_title)), 10000);

        // 29 is written to the stored start counter just before a restart, and that restart brings
        // up PlayerManager's popup.
        app.getSharedPreferences("likedRadios", 0).edit().putLong("starts", 29).commit();
        restart(null);
        waitUntil(() -> PlayerManager_.getInstance_(app).getPopup() != null, 10000);
        assertTrue(PlayerManager_.getInstance_(app).getPopup().isShowing());

        restart(new Intent().putExtra("SUBSRIPTION_STARTED", true));
        waitUntil(() -> "Suscripción".equals(dialogText(R.id.dialog_box_title)), 10000);
        // With the subscription dialog shown, PlayerManager's popup stays unset.
        assertNull(PlayerManager_.getInstance_(app).getPopup());
    }

    @Test
    public void lotteryDialogFollowsGameLayerAndIsShownOnce() throws Exception {
        MainActivity_ activity = launch(null);
        idleFor(2500);
        File data = new File(app.getFilesDir(), ".data");
        activity.showLotteryDialog();
        idleFor(200);
        assertNull(ShadowDialog.getLatestDialog());
        String json = new String(java.nio.file.Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // The cached JSON is rewritten through the app's own saveFile, with gameLayer 0 switched
        // to 1.
        NetworkManager_.getInstance_(app).saveFile(new ByteArrayInputStream(
                json.replace("\"gameLayer\":0", "\"gameLayer\":1").getBytes(StandardCharsets.UTF_8)), data.getPath());
        activity.showLotteryDialog();
        idleFor(200);
        Dialog lottery = ShadowDialog.getLatestDialog();
        assertEquals("Sorteo", dialogText(R.id.dialog_box_title));
        lottery.findViewById(R.id.dialog_box_cancel).performClick();
        idleFor(200);
        assertTrue(app.getSharedPreferences("settings", 0).getBoolean("lotteryBought", false));
        activity.showLotteryDialog();
        idleFor(200);
        // Identity, not equality: if the latest dialog is still the same object, the third call
        // created no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() == lottery);
    }

    @Test
    public void listShowsStationsProgrammesAndRefreshes() throws Exception {
        MainActivity_ activity = launch(null);
        // A fresh install has no cached copy, so the list starts empty.
        assertTrue(ShadowToast.showedToast("NO INTERNET CONNECTION!"));
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // 0 is View.VISIBLE. Row 3's song line becomes visible only once the programme data has
        // arrived.
        waitUntil(() -> row(list, 3).findViewById(R.id.radioStationSong).getVisibility() == 0, 10000);
        assertEquals(Arrays.asList("Radio Uno", "Onda Sur", "Ñandú Clásica", "Noticias 24", "Azul FM"), names(list));
        View uno = row(list, 0);
        assertTrue(text(uno, R.id.radioStationSong).matches("(Los Pájaros|Marta Ríos|Banda Norte) - .+"));
        // Music stations get music_icon and the news station gets sound_icon, shown by comparing
        // rows 0 and 3.
        assertEquals(R.drawable.music_icon, resOf(uno.findViewById(R.id.typeIndicator)));
        View news = row(list, 3);
        assertEquals("Boletín informativo", text(news, R.id.radioStationSong));
        assertEquals(R.drawable.sound_icon, resOf(news.findViewById(R.id.typeIndicator)));
        waitUntil(() -> ((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioImage)).getDrawable() != null, 10000);

        RadioManager radios = RadioManager_.getInstance_(app);
        // Clearing the manager's list and notifying the adapter empties the list without any
        // network call.
        radios.getRadioStationList().clear();
        list.getAdapter().notifyDataSetChanged();
        assertEquals(0, stationCount(activity));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // The refresh listener is taken from SwipeRefreshLayout's private mListener and called
        // directly, as a swipe would. The app's listener itself must set the spinner, which the
        // next line checks.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        waitUntil(() -> stationCount(activity) == 5 && !swipe.isRefreshing(), 10000);
    }

    @Test
    public void orderDialogReordersKeepsAndSendsTheOrder() throws Exception {
        MainActivity_ activity = launch(null);
        // nanoTime makes the e-mail unique, so each run signs in a new account and the server log
        // line carries its own u_id.
        int userId = signIn("order-" + System.nanoTime() + "@example.com");
        activity.findViewById(R.id.settings).performClick();
        idleFor(500);
        activity.findViewById(R.id.order_radios).performClick();
        idleFor(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nombre (A-Z)", shadowOf(dialog).getAdapter().getItem(1).toString());
        // Item 1, "Nombre (A-Z)", sorts by name. It is stored as "1" both in .defaultOrderBy and
        // in the order sent to the server for this user.
        shadowOf(dialog).clickOnItem(1);
        idleFor(200);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        assertEquals(Arrays.asList("Azul FM", "Noticias 24", "Onda Sur", "Radio Uno", "Ñandú Clásica"), names(list));
        assertEquals("1", NetworkManager_.getInstance_(app).readFile(".defaultOrderBy").trim());
        waitUntil(() -> serverLog().contains("{\"u_id\":" + userId + ",\"order\":\"1\"}"), 10000);

        // The next start lists the server's stations (not the older cached copy) in the kept order.
        File data = new File(app.getFilesDir(), ".data");
        String json = new String(java.nio.file.Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // The cached copy is given a different name. After the restart the list still shows "Azul
        // FM", so the server's list wins over the cache, and the stored order still applies.
        java.nio.file.Files.write(data.toPath(), json.replace("Azul FM", "Azul Viejo").getBytes(StandardCharsets.UTF_8));
        restart(null);
        RecyclerView again = controller.get().findViewById(R.id.my_recycler_view);
        idleFor(1000);
        assertEquals(Arrays.asList("Azul FM", "Noticias 24", "Onda Sur", "Radio Uno", "Ñandú Clásica"), names(again));
    }

    @Test
    public void likeFromPlayerAndMediaSessionAndLikedList() throws Exception {
        MainActivity_ activity = launch(null);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        idleFor(300);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settled(activity);
        RadioManager radios = RadioManager_.getInstance_(app);
        assertEquals("Onda Sur", radios.getActualStation().getR_name());

        ImageView like = activity.findViewById(R.id.playerLikeButton);
        like.performClick();
        // The liked set holds rids as strings; Onda Sur is "2".
        assertEquals(new HashSet<>(Arrays.asList("2")), radios.getLikedStations());
        // The like keeps the start counter stored beside it.
        assertEquals(1, app.getSharedPreferences("likedRadios", 0).getLong("starts", 0));
        assertEquals(R.drawable.sziv_full, resOf(like));
        activity.findViewById(R.id.liked).performClick();
        // With the liked filter on, only liked stations are listed.
        assertEquals(Arrays.asList("Onda Sur"), names(list));

        // The favourite action of the playback service's media session, as the system hands it over.
        Object session = service.get().getMediaSessionService().mMediaSessionCompat.getMediaSession();
        java.lang.reflect.Field stub = MediaSession.class.getDeclaredField("mCbStub");
        stub.setAccessible(true);
        Object callbacks = stub.get(session);
        for (java.lang.reflect.Method m : callbacks.getClass().getMethods()) {
            if (m.getName().equals("onCustomAction")) {
                // Only the action string "custom.action.favorite" selects the favourite toggle.
                // Every method of the stub named onCustomAction is called with these arguments.
                m.invoke(callbacks, "com.example.car", 1, 1000, "custom.action.favorite", null);
            }
        }
        waitUntil(() -> radios.getLikedStations().isEmpty(), 5000);
        // The first click turns the liked filter off, so all 5 stations show. The second turns it
        // back on, and with no likes left the list is empty.
        activity.findViewById(R.id.liked).performClick();
        assertEquals(5, stationCount(activity));
        activity.findViewById(R.id.liked).performClick();
        assertEquals(0, stationCount(activity));
    }

    @Test
    public void searchByTypingAndByVoice() {
        MainActivity_ activity = launch(null);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        activity.findViewById(R.id.search).performClick();
        idleFor(700);
        EditText field = activity.findViewById(R.id.searchEditText);
        field.setText("nandu");
        // "nandu" finds "Ñandú Clásica", so search ignores case and accents.
        assertEquals(Arrays.asList("Ñandú Clásica"), names(list));
        field.setText("");
        assertEquals(5, stationCount(activity));

        // RECORD_AUDIO is granted first, so the microphone click goes straight to the recognizer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone sits by the search field, whose text the recognizer fills.
        assertTrue(activity.findViewById(R.id.voiceSearch).isShown());
        activity.findViewById(R.id.voiceSearch).performClick();
        idleFor(100);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("onda sur")));
        // The recognizer's results are fed in through its shadow. The first result fills the
        // search field, which then filters the list.
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals("onda sur", field.getText().toString());
        assertEquals(Arrays.asList("Onda Sur"), names(list));
        // One station whose name is what was said: it plays.
        settled(activity);
        assertEquals("Onda Sur", RadioManager_.getInstance_(app).getActualStation().getR_name());
    }

    /** Waits until a picked station is on the player and its podcast list has loaded. */
    private static void settled(MainActivity_ activity) {
        // Both conditions are needed: a station can already be set while its podcast shimmer is
        // still showing.
        waitUntil(() -> RadioManager_.getInstance_(activity).getActualStation() != null
                && activity.findViewById(R.id.podcastShimmer).getVisibility() == View.GONE, 10000);
    }

    /** The app started again in a new process, with the same files and preferences. */
    private void restart(Intent extras) throws Exception {
        // Activity and service are torn down in lifecycle order, and the idle lets their pending
        // work finish before resetProcess clears in-memory state.
        controller.pause().stop().destroy();
        service.destroy();
        idleFor(300);
        resetProcess();
        launch(extras);
    }

    /** Signs an account in as the settings' login row does: user/method/auth, then the token. */
    private int signIn(String email) throws Exception {
        NetworkManager nm = NetworkManager_.getInstance_(app);
        // The callback saves the answer together with the address, and the token appears in
        // "radio.sheredprefs" only after that asynchronous save.
        nm.authenticate(new AuthBody(email, "Test", "", "password", "a", "uid-" + email, null, "inst",
                new SubInfo(), new HashSet<>(), false, 0, false), r -> nm.saveUser(r, "127.0.0.1"));
        android.content.SharedPreferences prefs = app.getSharedPreferences("radio.sheredprefs", Context.MODE_PRIVATE);
        waitUntil(() -> prefs.getString("TOKEN", null) != null, 10000);
        // u_id is read from the user JSON stored under USER_KEY, at user.u_id.
        return new JSONObject(prefs.getString(NetworkManager.USER_KEY, null)).getJSONObject("user").getInt("u_id");
    }

    /** The row the list shows at position i, bound by the list's own adapter. */
    private static View row(RecyclerView list, int i) {
        // The holder is created and bound outside the RecyclerView, so any position can be read,
        // including one not on screen.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.radioStationTitle));
        }
        return names;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int resOf(ImageView v) {
        // Works only for drawables created from a resource id, which Robolectric's shadow records.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when no dialog exists or the newest has been dismissed, so waitUntil keeps
        // polling until a dialog shows.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(id)).getText().toString();
    }
}
