/*
 * Exercises the search tab of the case index: choosing a region from a dialog, searching by case
 * number within it, opening a room after the low-battery question, and the signal badge driven by
 * the RTC engine's last-mile quality. A second test records the fragment's "search" calls to check
 * how the full search box chooses between a case-number search and an upper-cased plate search.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import cn.telvenia.zdstob.casesearch.CaseSearchFragment;
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;

import io.agora.rtc.RtcEngine;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CaseSearchTest extends AdjusterTest {

    @Test
    public void regionSearchThenTapOpensTheRoomAfterTheBatteryQuestion() throws Exception {
        CaseIndexActivity activity = openCases("zhangwei", "Adjuster#2024");
        assertEquals("北京", text(activity.findViewById(R.id.tv_region)));
        activity.findViewById(R.id.tv_region).performClick();
        ListView regions = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The dialog lists four regions; tapping position 1 must change the shown region.
        assertEquals(4, regions.getCount());
        regions.performItemClick(null, 1, 1);
        assertEquals("上海", text(activity.findViewById(R.id.tv_region)));

        ((EditText) activity.findViewById(R.id.edit_casenum)).setText("001003");
        activity.findViewById(R.id.btn_search).performClick();
        RecyclerView list = activity.findViewById(R.id.myRecyclerView);
        waitFor("the result", () -> list.getAdapter().getItemCount() == 1);
        // At 30% battery tapping a row asks first, so nothing starts until the positive button is
        // pressed.
        battery(30);
        row(list, 0).performClick();
        assertNull(shadowOf(app()).peekNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertRoom(nextStarted(), "C0103", "420240300000001003");

        // A last-mile quality of 6 reported through the engine's event handler must paint the
        // signal badge red.
        RtcEngine.getEventHandler().onLastmileQuality(6);
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.textview_signal).getBackground()).getColor());
    }

    /** Digits first and longer than 9 chars is a case number, anything else an upper-cased plate. */
    @Test
    public void fullSearchChoosesCaseNumberOrPlate() throws Exception {
        CaseIndexActivity activity = openCases("zhangwei", "Adjuster#2024");
        List<String> calls = recordCalls(fragment(activity.getSupportFragmentManager(), CaseSearchFragment.class), "search");
        EditText box = activity.findViewById(R.id.edit_casenum_full);
        RecyclerView list = activity.findViewById(R.id.myRecyclerView);
        box.setText("420240300000001001");
        activity.findViewById(R.id.btn_search_full).performClick();
        waitFor("the case", () -> list.getAdapter().getItemCount() == 1);
        // Traced: "京a12345" does not start with digits, so it is a plate, upper-cased to 京A12345;
        // "1234567890" has 10 digits, so it is a case number; "123456789" has only 9, so it is a
        // plate; "a1234567890" starts with a letter, so it is a plate.
        for (String input : new String[]{"京a12345", "1234567890", "123456789", "a1234567890"}) {
            box.setText(input);
            activity.findViewById(R.id.btn_search_full).performClick();
        }
        assertEquals(Arrays.asList("searchCasesByRegNo 420240300000001001", "searchCasesByCarNumber 京A12345",
                "searchCasesByRegNo 1234567890", "searchCasesByCarNumber 123456789",
                "searchCasesByCarNumber A1234567890"), calls);
    }
}
