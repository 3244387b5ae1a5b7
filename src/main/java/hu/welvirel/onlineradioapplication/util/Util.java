/*
 * Static helpers shared across the app. They convert between dp and pixels, recolour NumberPicker
 * and TimePicker widgets through reflection, format durations and byte counts, derive an hourly
 * rotating API key, and do small validation and conversion jobs. updateSettings copies a server
 * user response into shared preferences, a hidden order file and the billing state; when the
 * response status is false it calls logout instead. Both methods read the stored subscription flag
 * through BillingFactory and post every UI change with runOnUiThread.
 */
package hu.welvirel.onlineradioapplication.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.ArraySet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioListFragment;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.service.BillingFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Ez az osztály tartalmaz egy halom használati metódsut, és függvyényt
 */
public class Util {
    public static float convertDpToPixel(float dp) {
        // Uses the system display metrics rather than a context; 2 dp at density 2.0 gives 4 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
    public static float convertPixelsToDp(float px, Context context){
        // Divides by densityDpi/160: at 320 dpi the factor is 2, so 100 px becomes 50 dp.
        return px / ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
    public static void setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        try {
            // Reads a private framework field. If it is missing the error is logged, and the
            // EditText colouring below still runs.
            Field selectorWheelPaintField = numberPicker.getClass()
                    .getDeclaredField("mSelectorWheelPaint");
            selectorWheelPaintField.setAccessible(true);
            ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
        } catch (NoSuchFieldException e) {
            Log.e("s", e.toString());
        } catch (IllegalAccessException e) {
            Log.e("s", e.toString());
        } catch (IllegalArgumentException e) {
            Log.e("s", e.toString());
        }

        // The editable centre text is a child EditText, which the wheel paint does not cover, so
        // it is coloured separately.
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText){
                ((EditText) child).setTextColor(color);
            }
        }
        numberPicker.invalidate();
    }
    public static void setNumberPickerTextColor(TimePicker timePicker, int color)
    {
        try {
            // Same approach for TimePicker, but reflection failures are swallowed without logging.
            Field selectorWheelPaintField = timePicker.getClass()
                    .getDeclaredField("mSelectorWheelPaint");
            selectorWheelPaintField.setAccessible(true);
            ((Paint) selectorWheelPaintField.get(timePicker)).setColor(color);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        }

        final int count = timePicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = timePicker.getChildAt(i);
            if (child instanceof EditText){
                ((EditText) child).setTextColor(color);
            }
        }
        timePicker.invalidate();
    }
    public static void setDividerColor(NumberPicker picker, int color) {

        // Scans only fields declared directly on NumberPicker and stops at the first match; if no
        // field matches, nothing changes.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    Log.e("s", e.toString());
                } catch (Resources.NotFoundException e) {
                    Log.e("s", e.toString());
                } catch (IllegalAccessException e) {
                    Log.e("s", e.toString());
                }
                break;

            }
        }

    }
    public static void setDividerColor(TimePicker picker, int color) {

        // Same divider lookup on TimePicker's own declared fields.
        java.lang.reflect.Field[] pickerFields = TimePicker.class
                .getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

    }
    @SuppressLint("DefaultLocale")
    public static String getAudioTime(int time){
        String hours;
        String minutes;
        String seconds;
        try{
            // The multiplication is done in int before widening to long, so inputs above 2,147,483
            // seconds wrap.
            long songTime = time * 1000;
            // Trace for 3725 s: hours "1", the remaining 125000 ms gives minutes "2", padded to
            // "02", then seconds "05", so the result is "1:02:05".
            hours = String.valueOf(TimeUnit.MILLISECONDS.toHours(songTime));
            songTime =  songTime - TimeUnit.HOURS.toMillis((Long.valueOf(hours)));
            minutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(songTime));
            if (minutes.equals(0)) {
                minutes = "00";
            } else if (minutes.length() < 2) {
                minutes = "0" + minutes;
            }
            songTime =  songTime - TimeUnit.MINUTES.toMillis((Long.valueOf(minutes)));
            seconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(songTime));
            // A negative input leaves negative seconds, which are shown as "00".
            if(seconds.startsWith("-")){
                seconds = "00";
            }else if(seconds.length() < 2){
                seconds = "0" + seconds;
            }
            // Hours appear only when non-zero, so 125 s returns "02:05".
            if(Long.valueOf(hours) > 0){ //hours exist
                return  Long.valueOf(hours)+":"+minutes+":"+seconds;
            }


        }
        catch (Exception e){
            e.printStackTrace();
            // Callers get null, not a string, if any step fails.
            return null;
        }
        return  minutes+":"+seconds;
    }
    @SuppressLint("DefaultLocale")
    public static String getAudioDuration(File file){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Converts milliseconds to whole seconds. A missing duration makes parseInt throw, and
            // the method falls through to "00:00".
            int seconds = Integer.parseInt(duration)/1000;
            return getAudioTime(seconds);

        }catch (Exception e){
        }finally {
            // Release runs on both the success and the failure path.
            try { retriever.release(); } catch (Exception e) {}
        }

        return "00:00";
    }
    public static String humanReadableByteCountSI(long bytes) {
        // Values within ±999 are printed as plain bytes with no decimal.
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // The threshold is 999,950 rather than 1,000,000 so that one-decimal rounding never prints
        // 1000.0. For 1,234,567 one division gives 1234 with 'M', formatted as "1.2 MB"; 999,999
        // becomes "1.0 MB".
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }

    @SuppressLint("DefaultLocale")
    public static String secondToTime(long sec) {
        // Hours are not capped at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
        long hours = sec / 3600, remainder = sec % 3600, minutes = remainder / 60, seconds = remainder % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /** Óránként változó API kulcs előállítása SHA-512 hash alapján */
    public static String generateApiKey() {
        // Hour granularity in a fixed time zone makes the key change once per hour, the same for
        // every device regardless of locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH");
        formatter.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));


        String key = "API_KEY_SALT_PLACEHOLDER_" + formatter.format(new Date()) + "%";
        String hashtext = null;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();

            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // 0x0a becomes "0a"; the 64-byte digest yields 128 hex characters.
                String hex = Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
                hexString.append(hex);
            }

            hashtext = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If SHA-512 is unavailable the result is "a_null".
        return ("a_" + hashtext);
    }

    public static boolean NotNullOrEmpty(String txt){
        // The literal text "null" also counts as empty.
        return txt!= null && !txt.equals("") && !txt.equals("null");
    }
    public static boolean validateEmail(EditText etxt){
        String email = etxt.getText().toString();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Entries that do not parse as integers after trimming are dropped: {" 3", "x", "7"} yields
     * [3,7], in the set's iteration order.
     */
    public static String transferArray(Set<String> set ){
        List<Number> out = new ArrayList<>();
        for(String it : set){
            try {
                out.add(Integer.parseInt(it.trim()));
            }catch (Exception ignore){}
        }
        Gson gson = new Gson();
        String json = gson.toJson(out);
        Log.d("ArrayOut", json);
        return  json;
    }
    public static void updateSettings(Activity activity, UserResponse request, NetworkManager networkManager){



        SharedPreferences sp = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences liked = activity.getSharedPreferences("likedRadios", Context.MODE_MULTI_PROCESS);

        // The whole response is stored as JSON under "User" before the status check, so a failed
        // status is saved too.
        sp.edit().putString("User", new Gson().toJson(request)).apply();// Save settings

        if(!request.isStatus()){
            logout(activity, networkManager, false);
            FirebaseAuth.getInstance().signOut();
            return;
        }
        BillingFactory instance = BillingFactory.getInstance(activity);
        // When the stored subscription is active, the server subscription handling at the end is
        // skipped.
        boolean otherID = BillingFactory.getStoredSubInfo(activity,networkManager).getStatus();

        String order = request.getUser().getSettings().getOrder();
        InputStream is = new ByteArrayInputStream(order.getBytes(StandardCharsets.UTF_8));
        // The order string is written to a hidden file named ".defaultOrderBy" in the app's files
        // directory.
        networkManager.saveFile(is, activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/." + "defaultOrderBy");
        String isFav = request.getUser().getSettings().getFavOn();// Handle favSelected
        sp.edit().putBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY,isFav.equals("1")).apply();

        // Save order
        activity.runOnUiThread(() -> {
            if(activity instanceof MainActivity){
                RadioListFragment frg = ((MainActivity) activity).getListFragment();
                if(frg != null){
                    // The order must be numeric; parseInt on anything else throws on the UI
                    // thread.
                    frg.updateOrder(Integer.parseInt(request.getUser().getSettings().getOrder()));
                }
            }
        });
        /* endOrder */

        // handle saveLiked
        Set<String> set = convertStringListToSet(request.getUser().getSettings().getFav());
        // A null favourites list stores an empty set, and duplicate ids collapse.
        liked.edit().putStringSet("LIKED_STATIONS", set).apply();

        String quality = request.getUser().getSettings().getSqualityOn();// Save Station quality
        sp.edit().putBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, quality.equals("1")).apply();


        // Applies only without a stored subscription. A toast is shown when the restricted area is
        // enabled but the server reports no subscription; then the server's subscription is handed
        // to billing and the player is reset.
        if(!otherID) {
            if (instance.allowRestrictedArea() && request.getUser().getSubscription() == null) {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, networkManager.getLocalized("app-subscription-end-or-die"), Toast.LENGTH_LONG).show();
                });
            }

            instance.handleOtherSub(request.getUser().getSubscription());

            if(activity instanceof MainActivity){
                activity.runOnUiThread(() -> ((MainActivity) activity).resetPlayerFragment());
            }
        }

    }

    public static void logout(Activity activity, NetworkManager networkManager, boolean silent){
        BillingFactory instance = BillingFactory.getInstance(activity);
        boolean isSub = BillingFactory.getStoredSubInfo(activity,networkManager).getStatus();

        if(!isSub) {
            // Without a stored subscription an enabled restricted area is revoked by passing null,
            // the user is notified and the player is reset.
            if (instance.allowRestrictedArea()) {
                instance.handleOtherSub(null);
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, networkManager.getLocalized("app-subscription-end-or-die"), Toast.LENGTH_LONG).show();
                });
                if(activity instanceof MainActivity){
                    activity.runOnUiThread(() -> ((MainActivity) activity).resetPlayerFragment());
                }
            }
        }
        // The token is cleared whatever the subscription state.
        activity.getSharedPreferences("radio.sheredprefs",  Context.MODE_MULTI_PROCESS).edit().putString("TOKEN", null).apply();

        // silent suppresses only the connection-failure toast, not the subscription toast above.
        if(!silent)
            activity.runOnUiThread(() -> Toast.makeText(activity, networkManager.getLocalized("app-connection-fail"), Toast.LENGTH_LONG).show());
    }
    public static Set<String> convertStringListToSet(List<String> list){
        // A null list yields an empty set instead of throwing.
        Set<String> result = new ArraySet<>();
        if(list != null)
            result.addAll(list);
        return result;
    }
    public static String extractQualityPhoto(Uri url){
        // URLs containing "graph" get a height=500 parameter appended; all others are returned as
        // is.
        if(url.toString().contains("graph")){
            return url.toString()+"?height=500";
        }
        return url.toString();
    }
}
