/*
 * Test helpers for the case screens, built on AppTest. One helper logs in, opens CaseIndexActivity
 * and waits until its region text is filled; the others read the state the tests check. They read
 * views, reach private fields by reflection (a screen's mediaPlayer, a fragment presenter's
 * service), query Robolectric shadows for vibration, battery and location, and read the files
 * recorded in the server's state. recordCalls swaps the presenter's service for a dynamic proxy
 * that logs matching calls and forwards every call to the real service.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.telvenia.zdstob.base.BaseMvpFragment;
import cn.telvenia.zdstob.base.BasePresenter;
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.activity.RoomActivity;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Shared steps of the case-screen tests. */
public abstract class AdjusterTest extends AppTest {

    /** The case screen after login, once the staff's region has loaded. */
    protected CaseIndexActivity openCases(String account, String password) throws Exception {
        // Permissions are granted and the session is stored before CaseIndexActivity is built, so
        // the screen starts with a logged-in session.
        grantStartPermissions();
        loginAs(account, password);
        CaseIndexActivity activity = launch(CaseIndexActivity.class, new Intent()).get();
        // The region view is filled after the activity is set up; waitFor steps the main looper
        // until it has text, or fails after ten seconds.
        waitFor("the staff's region", () -> !text(activity.findViewById(R.id.tv_region)).isEmpty());
        return activity;
    }

    protected static String text(View view) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id was not found.
        return ((TextView) view).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The screen's ringtone player. */
    protected static MediaPlayer player(Activity screen) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a screen whose field is
            // declared in a superclass fails with an AssertionError.
            Field player = screen.getClass().getDeclaredField("mediaPlayer");
            player.setAccessible(true);
            return (MediaPlayer) player.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static boolean vibrating(Activity screen) {
        // Asks the Robolectric shadow of the system vibrator, which records whether a vibration is
        // ongoing.
        return shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    protected void battery(int percent) {
        // Sets the capacity that BatteryManager reports; for example, 15 makes the app read a
        // battery at 15 percent.
        shadowOf((BatteryManager) app().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /** A GPS fix, as the location provider reports it. */
    protected Location gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // setTime stamps the fix with the current clock; simulateLocation then hands it to the
        // listeners registered with the shadowed LocationManager.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return fix;
    }

    /** The files registered with the case on the stand-in, oldest first. */
    protected static List<JSONObject> files(String caseId) {
        // Reads the whole files array on each call and keeps the entries whose caseId matches, in
        // the array's order; each element is cast to JSONObject.
        return server.state().getJSONArray("files").stream().map(o -> (JSONObject) o)
                .filter(f -> caseId.equals(f.getString("caseId"))).collect(Collectors.toList());
    }

    protected static void assertRoom(Intent started, String caseId, String registNo) {
        // Checks only the target class and the two extras; any other extras on the intent are not
        // compared.
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(caseId, started.getStringExtra("caseId"));
        assertEquals(registNo, started.getStringExtra("registNo"));
    }

    /** The row view at position, laid out so it exists. */
    protected static View row(RecyclerView list, int position) {
        // Measuring and laying out a tall 480x4000 area makes the RecyclerView bind rows that a
        // normal screen would not fit; a position beyond that area still yields null and throws
        // here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view of type cls under root. */
    protected static <T extends View> T find(View root, Class<T> cls) {
        List<View> all = new ArrayList<>();
        all.add(root);
        // Breadth-first walk: children are appended to the list as it is scanned, so views are
        // visited level by level, and the match nearest the root (root itself included) is
        // returned.
        for (int i = 0; i < all.size(); i++) {
            if (cls.isInstance(all.get(i))) return cls.cast(all.get(i));
            if (all.get(i) instanceof ViewGroup)
                for (int c = 0; c < ((ViewGroup) all.get(i)).getChildCount(); c++) all.add(((ViewGroup) all.get(i)).getChildAt(c));
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    protected static <F extends Fragment> F fragment(FragmentManager manager, Class<F> cls) {
        for (Fragment f : manager.getFragments()) {
            // Depth-first search: a direct match wins; otherwise the child manager of an added
            // fragment is searched, and fragments that are not added are skipped.
            F found = cls.isInstance(f) ? cls.cast(f) : f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Notes each call of the fragment presenter's service whose name starts with prefix, with its last argument. */
    protected static List<String> recordCalls(Fragment fragment, String prefix) throws Exception {
        // presenter is declared on BaseMvpFragment, so the field is read from that class rather
        // than from the fragment's own class.
        Field presenterField = BaseMvpFragment.class.getDeclaredField("presenter");
        presenterField.setAccessible(true);
        BasePresenter<?, ?> presenter = (BasePresenter<?, ?>) presenterField.get(fragment);
        Object real = presenter.getService();
        // A CopyOnWriteArrayList lets calls be added from request threads while the test reads the
        // list on the main thread.
        List<String> calls = new CopyOnWriteArrayList<>();
        Field service = BasePresenter.class.getDeclaredField("service");
        service.setAccessible(true);
        // The proxy implements only the interfaces declared directly by the real service's class,
        // so the field's type must be one of them.
        service.set(presenter, Proxy.newProxyInstance(real.getClass().getClassLoader(), real.getClass().getInterfaces(),
                (proxy, method, args) -> {
                    // With prefix "get", a call getCase(token, "c1") is recorded as "getCase c1".
                    if (method.getName().startsWith(prefix)) calls.add(method.getName() + " " + args[args.length - 1]);
                    // Every call, matching or not, is forwarded to the real service and returns
                    // its result.
                    return method.invoke(real, args);
                }));
        return calls;
    }
}
