/*
 * Exercises the history tab of the case index: paging through the server's replenish history, the
 * footer added after the last page, expanding a row, and the row's popup menu, which starts a room
 * call or the certificate upload. openHistory switches the pager to its second page and waits for
 * the first page's rows, and menu opens a row's popup and taps one item in it. recordCalls logs
 * the fragment's "get" calls so the order of page requests can be checked.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.telvenia.zdstob.casesearch.CaseHistoryFragment;
import cn.telvenia.zdstob.dialog.CaseDialog;
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.activity.UploadCertificateActivity;

import com.ajguan.library.EasyRefreshLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CaseHistoryTest extends AdjusterTest {

    /** Tab 2, refreshed as the pager's page change does it. */
    private RecyclerView openHistory(CaseIndexActivity activity, int rows) {
        ((ViewPager) activity.findViewById(R.id.my_viewpager)).setCurrentItem(1);
        // Advances the main looper by 500 ms so delayed work posted by the page change runs before
        // the rows are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = activity.findViewById(R.id.my_recyclerview);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private void menu(RecyclerView list, int position, int item) {
        row(list, position).findViewById(R.id.tv_photo_btn).performClick();
        // The popup is the latest one the app showed; item is a view id inside its content.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void historyPagesExpandsAndItsMenuCallsOrUploads() throws Exception {
        RecyclerView list = openHistory(openCases("zhangwei", "Adjuster#2024"), 5);
        // C0106 on page 1 has status 9: the refresh hint shows over the history tab
        assertTrue(ShadowDialog.getLatestDialog() instanceof CaseDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Binding row 4, the last of page 1, is what asks for page 2.
        row(list, 4);
        // 8 rows = 5 from page 1 + 2 from page 2 + 1 footer, because page 2 is the last page.
        waitFor("page 2 and the last-page footer", () -> list.getAdapter().getItemCount() == 8);

        row(list, 0).findViewById(R.id.tv_expand_damage_items).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ly_case_info).getVisibility());
        assertEquals("收起", text(row(list, 0).findViewById(R.id.tv_expand)));
        // A second tap on the same toggle collapses the row again.
        row(list, 0).findViewById(R.id.tv_expand_damage_items).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ly_case_info).getVisibility());
        assertEquals("展开", text(row(list, 0).findViewById(R.id.tv_expand)));

        // At 80% battery the room starts at once, with no battery question as in the 30% search
        // case.
        battery(80);
        menu(list, 1, R.id.tv_connect_kefu);
        assertRoom(nextStarted(), "C0102", "420240300000001002");
        // C0104's survey is not finished; C0101's is
        menu(list, 3, R.id.tv_upload_certificate);
        waitFor("the not-finished dialog", () -> ShadowDialog.getLatestDialog().isShowing());
        // While the not-finished dialog shows, no activity may have been started.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        menu(list, 0, R.id.tv_upload_certificate);
        Intent upload = nextStarted();
        assertEquals(UploadCertificateActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("C0101", upload.getStringExtra("caseId"));
        assertEquals(Arrays.asList("6", "7", "8", "9"), upload.getStringArrayListExtra("replenishList"));
    }

    /** The next page is asked for until one says lastPage; a refresh starts over without a second footer. */
    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        CaseIndexActivity activity = openCases("zhangwei", "Adjuster#2024");
        // Entries are the method name plus its page argument, e.g. "getReplenishHistory 1".
        List<String> pages = recordCalls(fragment(activity.getSupportFragmentManager(), CaseHistoryFragment.class), "get");
        RecyclerView list = openHistory(activity, 5);
        row(list, 4);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 8);
        // Binding row 7, the footer, after the last page must not ask for a page 3; the final list
        // holds only two page-2 requests.
        row(list, 7);
        shadowOf(Looper.getMainLooper()).idle();
        ((EasyRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoRefresh(0L);
        // 5 rows means the refresh dropped page 2 and the old footer.
        waitFor("page 1 again", () -> list.getAdapter().getItemCount() == 5);
        row(list, 4);
        // 8 again rather than 9, so the refresh did not leave a second footer.
        waitFor("page 2 again", () -> list.getAdapter().getItemCount() == 8);
        assertEquals(Arrays.asList("getReplenishHistory 1", "getReplenishHistory 2", "getReplenishHistory 1", "getReplenishHistory 2"), pages);
    }

    /** A single page gets no footer. */
    @Test
    public void singlePageHasNoFooter() throws Exception {
        RecyclerView list = openHistory(openCases("lina", "lina1234"), 2);
        row(list, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows and no footer after the last row has been bound.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
