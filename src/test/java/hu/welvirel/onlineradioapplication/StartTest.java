/*
 * Launches the main activity, allows half a second for the server's list to bind, and checks that
 * it shows five stations with "Radio Uno" first.
 */
package hu.welvirel.onlineradioapplication;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void startListsTheServersStations() {
        MainActivity_ activity = launch(null);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        idleFor(500);
        assertEquals(5, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioStationTitle);
        assertEquals("Radio Uno", first.getText().toString());
    }
}
