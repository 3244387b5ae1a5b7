/*
 * Pins helpers with worked values. JSONParser.readValue must give null rather than throw for null,
 * blank, truncated or wrongly shaped JSON, and when reading into a Map it keeps whole numbers as
 * Long and fractions as Double. Util's time, array, size and key helpers are checked at their
 * edges.
 */
package hu.welvirel.onlineradioapplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import hu.welvirel.onlineradioapplication.model.NowPlayingSongDetails;
import hu.welvirel.onlineradioapplication.util.JSONParser;
import hu.welvirel.onlineradioapplication.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules: JSONParser on bad input and Map numbers; Util's time, array, size and key helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void jsonParserGivesNullForBadInputAndKeepsIntegersInMaps() {
        JSONParser p = new JSONParser();
        // "[1,2]" is well-formed JSON but an array where an object is expected, so it also counts
        // as bad input.
        for (String bad : new String[]{null, "", "  ", "{\"now_playing\": ", "[1,2]"}) {
            assertNull(bad, p.readValue(bad, NowPlayingSongDetails.class));
        }
        Map<?, ?> m = p.readValue("{\"1\":{\"type\":\"1\",\"listeners\":340,\"share\":0.5}}", Map.class);
        Map<?, ?> radio = (Map<?, ?>) m.get("1");
        // A JSON 340 comes back as Long 340L, so code reading such a map has to convert through
        // Number rather than cast to Integer.
        assertEquals(340L, radio.get("listeners"));
        assertEquals(0.5, radio.get("share"));
        assertEquals("1", radio.get("type"));
    }

    @Test
    public void timeHelpers() {
        assertEquals("00:00:00", Util.secondToTime(0));
        assertEquals("01:01:01", Util.secondToTime(3661));
        // Hours do not wrap at 24: 90061 s is 25 h 1 min 1 s.
        assertEquals("25:01:01", Util.secondToTime(90061));
        assertEquals("00:00", Util.getAudioTime(0));
        assertEquals("00:59", Util.getAudioTime(59));
        assertEquals("10:05", Util.getAudioTime(605));
        // getAudioTime leaves out the hour field below one hour and does not pad it: 3725 s is 1 h
        // 2 min 5 s.
        assertEquals("1:02:05", Util.getAudioTime(3725));
    }

    @Test
    public void arraySizeAndKeyHelpers() {
        // Entries are trimmed (" 5" gives 5), the non-numeric "x" is dropped, and the set's order
        // is kept.
        assertEquals("[3,5]", Util.transferArray(new LinkedHashSet<>(Arrays.asList("3", " 5", "x"))));
        assertEquals("[]", Util.transferArray(new LinkedHashSet<>()));
        assertTrue(Util.convertStringListToSet(null).isEmpty());
        assertEquals(2, Util.convertStringListToSet(Arrays.asList("3", "5", "3")).size());

        assertEquals("999 B", Util.humanReadableByteCountSI(999));
        assertEquals("1.0 kB", Util.humanReadableByteCountSI(1000));
        // 999949 B is 999.949 kB and rounds down to 999.9; 999950 would round to 1000.0 kB, so it
        // moves up to the MB unit instead.
        assertEquals("999.9 kB", Util.humanReadableByteCountSI(999_949));
        assertEquals("1.0 MB", Util.humanReadableByteCountSI(999_950));
        assertEquals("1.5 MB", Util.humanReadableByteCountSI(1_500_000));
        assertEquals("-1.5 kB", Util.humanReadableByteCountSI(-1500));

        String key = Util.generateApiKey();
        // The key is "a_" followed by 128 lowercase hex characters.
        assertTrue(key, key.matches("a_[0-9a-f]{128}"));
    }
}
