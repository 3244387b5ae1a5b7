package hu.welvirel.onlineradioapplication;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;

import static org.junit.Assert.assertEquals;

/** Job 16: deep links (DEEPLINKRADIO, DEEPLINKRADIO_ID) and the alarm's RADIO, at launch and as new intents. */
public class DeepLinkTest extends UiSteps {

    /** The app's screen is closed and its process ends: the next launch starts with nothing loaded. */
    private void newProcess() throws Exception {
        // The screen is closed before the process state is reset, so no open activity holds state
        // from the old process.
        tearDown();
        resetProcess();
    }

    private static String panelStation(MainActivity_ a) {
        return ((TextView) a.findViewById(R.id.playerStationName)).getText().toString();
    }

    @Test
    public void linksAndNewIntentsPlayTheirStation() throws Exception {
        // Without this first run the deep link below would start with no station list to match
        // against.
        launch(null); // the app runs once and keeps its stations in its cache
        newProcess();

        int before = streams("5");
        // The link names the station by its slug; "azul-fm" must resolve to station 5.
        MainActivity_ a = launch(new Intent().putExtra("DEEPLINKRADIO", "azul-fm"));
        waitForStation(a, "5", before);
        assertEquals("Azul FM", panelStation(a));
        newProcess();

        before = streams("3");
        a = launch(new Intent().putExtra("RADIO", "3"));
        waitForStation(a, "3", before);

        before = streams("2");
        // Sent to the running activity, not a new launch, so the switch from station 3 happens in
        // place.
        controller.newIntent(new Intent().putExtra("DEEPLINKRADIO_ID", "2"));
        assertEquals("Onda Sur", panelStation(a)); // before any song data can redraw it
        waitForStation(a, "2", before);

        // A slug matching no station must leave the current station playing.
        controller.newIntent(new Intent().putExtra("DEEPLINKRADIO", "no-such-radio"));
        idleFor(500);
        // Half a second with no switch away from station 2 counts as ignoring the link.
        assertEquals("2", actualRid());
    }
}
