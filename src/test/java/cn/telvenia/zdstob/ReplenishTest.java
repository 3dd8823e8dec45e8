/*
 * Checks the reminder to re-upload certificate photos on the case screen, and the upload screen it
 * leads to. Codes "6" to "9" in a case's replenish list choose the documents named in the reminder
 * and on the upload screen. The remind helper clears the dialog the activity holds in its private
 * replenishDialog field, so each showNeedUploadList call shows a fresh reminder. The upload helper
 * opens the upload screen for case C0103 and waits for its photo list to fill.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.telvenia.zdstob.dialog.CaseDialog;
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.activity.UploadCertificateActivity;
import cn.telvenia.zdstob.ui.bean.CaseNeedUploadListBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReplenishTest extends AdjusterTest {

    @Test
    public void reminderLeadsToTheUploadScreen() throws Exception {
        CaseIndexActivity activity = openCases("zhangwei", "Adjuster#2024");
        waitFor("the reminder", () -> ShadowDialog.getLatestDialog() instanceof CaseDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The red dot shows while a case needs uploads; the second test shows an empty list hides
        // it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_red_dot).getVisibility());
        // With all four codes 6 to 9 in the list, the reminder uses the generic wording rather
        // than naming each document.
        assertEquals("案件 420240300000001001 需要补传证件照片，请尽快上传", text(dialog.findViewById(R.id.tv_case_name)));
        dialog.findViewById(R.id.tv_upload_btn).performClick();
        assertFalse(dialog.isShowing());
        Intent upload = nextStarted();
        assertEquals(UploadCertificateActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("C0101", upload.getStringExtra("caseId"));
        assertEquals("420240300000001001", upload.getStringExtra("registNo"));
        // The codes reach the upload screen in the order the reminder received them.
        assertEquals(Arrays.asList("6", "7", "8", "9"), upload.getStringArrayListExtra("replenishList"));
    }

    /** Codes 6..9 are named in order, others skipped; four codes get the generic text; none hides the dot. */
    @Test
    public void reminderNamesTheDocuments() throws Exception {
        CaseIndexActivity activity = openCases("zhangwei", "Adjuster#2024");
        waitFor("the reminder", () -> ShadowDialog.getLatestDialog() instanceof CaseDialog);
        // Worked cases: "6","9" name two documents; "7","5","8" drop the unknown 5 and keep 7 then
        // 8; "5" alone names nothing; "9","8","7","6" still gives the generic text despite the
        // reversed order.
        assertEquals("案件 R1 需要补传驾驶证照片、银行卡照片，请尽快上传", remind(activity, "6", "9"));
        assertEquals("案件 R1 需要补传行驶证照片、身份证照片，请尽快上传", remind(activity, "7", "5", "8"));
        assertEquals("案件 R1 需要补传，请尽快上传", remind(activity, "5"));
        assertEquals("案件 R1 需要补传证件照片，请尽快上传", remind(activity, "9", "8", "7", "6"));
        activity.showNeedUploadList(Collections.emptyList());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_red_dot).getVisibility());
    }

    private static String remind(CaseIndexActivity activity, String... codes) throws Exception {
        // Reflection is needed because the field is private; the old dialog is dismissed and set
        // to null so the latest dialog read afterward is the one this call created.
        Field dialog = CaseIndexActivity.class.getDeclaredField("replenishDialog");
        dialog.setAccessible(true);
        ((Dialog) dialog.get(activity)).dismiss();
        dialog.set(activity, null);
        CaseNeedUploadListBean bean = new CaseNeedUploadListBean();
        bean.registNo = "R1";
        bean.replenishList = new ArrayList<>(Arrays.asList(codes));
        activity.showNeedUploadList(Collections.singletonList(bean));
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_case_name));
    }

    /** 6, 7, 8 need two photos each, 9 one; C0103 holds two, so leaving asks first only when three are needed. */
    @Test
    public void uploadScreenCountsWhatIsNeeded() throws Exception {
        loginAs("zhangwei", "Adjuster#2024");
        // Codes 6 and 9 need two photos plus one, three in all, more than C0103 already holds, so
        // leaving asks first.
        UploadCertificateActivity three = upload("6", "9");
        assertEquals("您需要上传：驾驶证照片、银行卡照片", text(three.findViewById(R.id.tv_need_tips)));
        three.onBackPressed();
        assertEquals("证件照片还没有上传完，确定要离开吗？", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_case_name)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The question holds the screen open until it is answered.
        assertFalse(three.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        // Code 6 alone needs two photos, which C0103 already holds, so back finishes the screen at
        // once.
        UploadCertificateActivity two = upload("6");
        two.onBackPressed();
        assertTrue(two.isFinishing());
    }

    private UploadCertificateActivity upload(String... codes) {
        UploadCertificateActivity activity = launch(UploadCertificateActivity.class, new Intent().putExtra("caseId", "C0103")
                .putExtra("registNo", "R3").putStringArrayListExtra("replenishList", new ArrayList<>(Arrays.asList(codes)))).get();
        RecyclerView photos = activity.findViewById(R.id.my_recyclerview);
        // The list must show its three rows before the screen's counts are relied on.
        waitFor("the case's photos", () -> photos.getAdapter().getItemCount() == 3);
        return activity;
    }
}
