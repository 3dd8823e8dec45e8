/*
 * Opens the group-case tab through the settings button on the case index, checks its version
 * label, pages from five rows to the last page, and opens a room whose intent carries isTuanCai
 * set to true.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.telvenia.zdstob.casesearch.TuanCaiCaseFragment;
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;

import java.time.Duration;

import org.junit.Test;

public class GroupCasesTest extends AdjusterTest {

    @Test
    public void groupCasesPageAndOpenTheRoom() throws Exception {
        CaseIndexActivity activity = openCases("zhangwei", "Adjuster#2024");
        activity.findViewById(R.id.setting).performClick();
        // Runs the tab switch before the clock is advanced for the tab's first refresh.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // its first refresh
        View tab = fragment(activity.getSupportFragmentManager(), TuanCaiCaseFragment.class).getView();
        assertEquals("版本：1.0.0", text(tab.findViewById(R.id.tv_version)));
        RecyclerView list = tab.findViewById(R.id.my_recyclerview);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 5);
        row(list, 4);
        // 7 rows = 5 from page 1 + 1 from the last page + 1 footer.
        waitFor("page 2, the last, and its footer", () -> list.getAdapter().getItemCount() == 7);

        battery(90);
        row(list, 1).performClick();
        Intent room = nextStarted();
        assertRoom(room, "T0502", "520240400000002002");
        // The default is false, so only an explicit true extra passes.
        assertTrue(room.getBooleanExtra("isTuanCai", false));
    }
}
