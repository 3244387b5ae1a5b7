package hu.welvirel.onlineradioapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;

/**
 * The app's start (README): Robolectric hosts it, the stand-in server serves it. It starts the
 * app from its launcher intent, waits for the station list, prints it and saves a picture of the
 * screen as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Passing null adds no extras. launch returns once the list has rows, not once the rows
        // are filled.
        MainActivity_ activity = launch(null);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Until every row shows its programme and its image.
        waitUntil(() -> {
            // Only the rows that are laid out are checked, not every item of the adapter.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.radioStationSong)).getText().length() == 0
                        || ((ImageView) row.findViewById(R.id.radioImage)).getDrawable() == null) return false;
            }
            return true;
        }, 20000);
        System.out.println("Stations listed:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.radioStationTitle)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.radioStationSong)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view, so the picture follows the w360dp-h640dp
        // qualifier above.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the run's working directory. If target does not exist,
        // FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
