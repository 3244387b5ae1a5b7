package hu.welvirel.onlineradioapplication;

import android.content.Intent;

import org.junit.Test;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;

import static org.junit.Assert.assertEquals;

/** Job 16: deep links (DEEPLINKRADIO, DEEPLINKRADIO_ID) and the alarm's RADIO, at launch and as new intents. */
public class DeepLinkTest extends UiSteps {

    @Test
    public void linksAndNewIntentsPlayTheirStation() {
        launch(null); // the app runs and has its stations; its screen is closed
        controller.pause().stop().destroy();
        service.destroy();

        int before = streams("5");
        MainActivity_ a = launch(new Intent().putExtra("DEEPLINKRADIO", "azul-fm"));
        waitForStation(a, "5", before);

        before = streams("2");
        controller.newIntent(new Intent().putExtra("DEEPLINKRADIO_ID", "2"));
        waitForStation(a, "2", before);

        before = streams("3");
        controller.newIntent(new Intent().putExtra("RADIO", "3"));
        waitForStation(a, "3", before);

        controller.newIntent(new Intent().putExtra("DEEPLINKRADIO", "no-such-radio"));
        idleFor(500);
        assertEquals("3", actualRid());
    }
}
