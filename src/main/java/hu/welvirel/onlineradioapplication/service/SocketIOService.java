/*
 * Keeps at most one Socket.IO connection that streams now-playing metadata for the selected
 * station. initMediaDataSocketService first tears down any previous socket, then builds connection
 * options from the station key and a port taken from the cached app config. It attaches header,
 * error and song listeners and connects last. Each song message is rebroadcast as an intent,
 * parsed, pushed into the media session metadata and, when it differs from the queue head,
 * prepended to the audio service's playlist. disconnectSocket only disconnects the current socket.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.AppConfig;
import hu.welvirel.onlineradioapplication.model.NowPlayingSongDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.util.JSONParser;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Az Android alkalmazásban a SocketIO (SIO) kapcsolat biztosítása.
 */
public class SocketIOService {

    // SIO
    private Socket socket;
    /**
     * Owning audio service; it supplies the network manager, the last-song state, the playlist and
     * the media session, and it sends the broadcasts.
     */
    private BackgroundAudioService audioService;

    public SocketIOService(BackgroundAudioService audioService) {
        this.audioService = audioService;
    }
    /**
     * A rádió meta adatainak fogadása SocketIO kapcsolaton keresztül.
     */
    public void initMediaDataSocketService(RadioStation actualRadio, String selectedQuality, MyMediaSessionService mediaSessionService, RadioManager radioManager, PlayerManager playerManager, Context appContext) {
        try {
            // A null station, or an id that parses to zero or below, means there is nothing to
            // listen to, so only the old socket is shut down. A non-numeric id throws
            // NumberFormatException, which the URISyntaxException catch below does not handle, so
            // it reaches the caller.
            if (actualRadio == null || Integer.parseInt(actualRadio.getSt_id()) < 1) {
                audioService.setLastSongDetail(null);
                if (socket != null) {
                    socket.close();
                    socket.io().off();
                    socket.disconnect();
                }
                return;
            }
            /* Rádió URL összeállítása. */
            String radioKey = actualRadio.getR_urlname() + ((!selectedQuality.equals("")) ? "/" + selectedQuality : "");
            /* Port lekérdezése a rendszertől. */
            AppConfig config = audioService.networkManager.getAppConfigFromCache();
            // Falls back to port 8000 when no app config is cached yet.
            int port = 8000;
            if (config != null) {
                port = config.getSocketPort();
            }
            /* SocketIO beállítása, hitelesítések és adatok biztosítása a rendszer és .WS számára. */
            IO.Options opts = new IO.Options();
            opts.forceNew = true;
            opts.reconnection = false;
            // The radio key names the channel. last-update is always sent as 0.
            opts.query = "radio=" + radioKey + "&" + "last-update=" + 0;
            opts.transports = new String[]{"websocket", "polling"};
            opts.port = port;
            opts.path = "/socket.io";
            opts.upgrade = true;
            opts.secure = true;
            opts.rememberUpgrade = false;
            if (socket != null) {
                socket.close();
                socket.io().off();
                socket.disconnect();
            }
            // The base address comes from the radio.songfeed.url system property, falling back to
            // a built-in default, with the port appended after a colon.
            socket = IO.socket(System.getProperty("radio.songfeed.url", "https://songfeed.example") + ":" + port, opts);
            // The new socket is closed and its manager listeners cleared before fresh listeners
            // are registered; it is opened only by connect() at the end.
            socket.close();
            socket.io().off();
            // Runs for every transport the manager creates, websocket or polling. It adds a
            // Referer built from NetworkManager.REFERER plus the station's URL name, and a fixed
            // cookie, to the handshake headers.
            socket.io().on(Manager.EVENT_TRANSPORT, args -> {
                Transport transport = (Transport) args[0];
                transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Map<String, List<String>> requestHeaders;
                        requestHeaders = (Map<String, List<String>>) args[0];
                        requestHeaders.put("Referer", Arrays.asList(NetworkManager.REFERER + "/" + actualRadio.getR_urlname()));
                        requestHeaders.put("Cookie", Arrays.asList("c=1"));
                    }
                });
            });
            socket.on(Socket.EVENT_ERROR, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e("EVENT_ERROR", args[0].toString());
                }
            });
            socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e("EVENT_CONNECT_ERROR", args[0].toString());
                }
            });
            /* SocketIO esemény implementálása, annak érdekében, hogy fogadjuk a Radio meta adatot. */
            socket.on("new-song-" + radioKey, args -> {
                try {
                    String data = (String) args[0];
                    Intent i = new Intent();
                    i.setAction("radio.metadata.action");
                    // The raw JSON is forwarded unchanged, so receivers of this action parse it
                    // themselves.
                    i.putExtra("now_playing", data);
                    /* Az új meta adat továbbküldése broadcastként. */
                    audioService.sendBroadcast(i);
                    JSONParser jsonParser = new JSONParser();
                    NowPlayingSongDetails songDetails = jsonParser.readValue(data, NowPlayingSongDetails.class);
                    mediaSessionService.initMediaSessionMetadata(songDetails.getNow_playing(), radioManager, playerManager, appContext);
                    SongDetails song = songDetails.getNow_playing();
                    // This combined string doubles as the duplicate check against the queue head.
                    String title = song.getTime() + " - " + song.getArtist() + " - " + song.getTrack();
                    audioService.setLastSongDetail(song);
                    List<MediaSessionCompat.QueueItem> queue = audioService.getPlaylist();
                    String imgUrl = song.getImageUrl();
                    // A song is prepended only when the queue already has an item and the head
                    // title differs. An empty queue never gets its first item here, and a repeated
                    // message for the same song is ignored.
                    if (queue.size() > 0 && !queue.get(0).getDescription().getTitle().equals(title)) {
                        MediaDescriptionCompat descriptionCompat = new MediaDescriptionCompat.Builder().setMediaId("1").setTitle(title).setIconUri(Uri.parse(imgUrl)).build();
                        // The queue id is computed before insertion, so a queue of 3 items gives
                        // the new head id 4.
                        queue.add(0, new MediaSessionCompat.QueueItem(descriptionCompat, queue.size() + 1));
                        audioService.getMediaSessionService().mMediaSessionCompat.setQueue(queue);
                        audioService.setPlaylist(queue);
                    }

                } catch (Exception e) {
                    // Parse failures and missing fields are only logged; the socket keeps
                    // listening for the next song.
                    Log.e("K", "EMIT ERROR ", e);
                }
            });
            // Connecting after every listener is registered means the first song event cannot
            // arrive unhandled.
            socket.connect();
        } catch (URISyntaxException e) {
            Log.e("L", "SOCKET ERR " + e.toString());
        }

    }
    /**
     * A SocketIO kapcsolat bontása.
     */
    public void disconnectSocket() {
        // Only disconnects; listeners stay attached, and the next initMediaDataSocketService call
        // closes and replaces this socket.
        if (socket != null) {
            socket.disconnect();
        }
    }
}
