/*
 * Drives the app end to end from its launcher intent: the splash screen, a login with typed
 * credentials, the case screen, and a search that fills the case list. After each step it checks
 * which activity was started next and launches that one itself, because Robolectric records
 * started activities without creating them. Each screen reached is laid out at 480x800 and saved
 * as a numbered PNG under target/screens.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in its host as a person would use it, against the backend stand-in: the launcher
 * (MyApplication, then SplashActivity), a login as a seeded adjuster, the case screen and a
 * search; each screen it reaches is drawn to target/screens/. Not part of the test run:
 * `mvn test -Dtest=AppRun`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTest {
    /**
     * Counter that prefixes screenshot names, so the files sort in the order taken: 1-splash,
     * 2-login, 3-cases, 4-search.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        grantStartPermissions();
        // The launcher intent from the package manager starts the app at whichever activity its
        // manifest marks as launcher, not at a named class.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = launch(loadClass(launcher), launcher).get();
        draw(splash, "splash");
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = launch(LoginActivity.class, next).get();
        ((EditText) login.findViewById(R.id.edit_account)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.edit_password)).setText("Adjuster#2024");
        draw(login, "login");
        // The click starts the app's login request; nextStarted then steps the looper until the
        // app starts its next activity.
        login.findViewById(R.id.btn_login).performClick();
        next = nextStarted();
        assertEquals(CaseIndexActivity.class.getName(), next.getComponent().getClassName());

        CaseIndexActivity cases = launch(CaseIndexActivity.class, next).get();
        waitFor("the staff's region", () -> !text(cases, R.id.tv_region).isEmpty());
        draw(cases, "cases");
        ((EditText) cases.findViewById(R.id.edit_casenum_full)).setText("京a12345");
        cases.findViewById(R.id.btn_search_full).performClick();
        RecyclerView list = cases.findViewById(R.id.myRecyclerView);
        // The adapter fills only after the search response arrives; waiting for at least one row
        // means the screenshot shows results.
        waitFor("search results", () -> list.getAdapter().getItemCount() > 0);
        draw(cases, "search");
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> loadClass(Intent intent) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Unlike the AdjusterTest helper, a missing view yields an empty string, so waitFor keeps
        // polling instead of throwing.
        return view == null ? "" : ((android.widget.TextView) view).getText().toString();
    }

    /** Draws the activity's window as a 480x800 screen. */
    private void draw(Activity activity, String name) throws Exception {
        // Running pending main-looper tasks first lets posted UI updates land before the frame is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the size whatever the device configuration, so every screenshot is
        // 480x800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class is what makes this draw real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // below throws.
        dir.mkdirs();
        // Quality 100 has no effect for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(new File(dir, (++shot) + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
