/*
 * Exercises the certificate upload screen that the replenish reminder opens for C0101: picking
 * gallery photos, dropping files that are not images, scaling and watermarking to 720 px wide,
 * uploading with GPS and category, deleting, and the question on leaving with photos missing. It
 * also checks BitmapScaleUtil directly, and that cameraSwitch makes the picker open the camera.
 * picture writes black 1440x960 JPEGs and bright counts light pixels, so every light pixel found
 * in a sent photo is watermark text.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import cn.telvenia.zdstob.ui.activity.UploadCertificateActivity;
import cn.telvenia.zdstob.util.BitmapWatermarkUtil.BitmapScaleUtil;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmap pixels, text drawing and JPEG encoding and decoding real,
 * which the pixel checks need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificateUploadTest extends AdjusterTest {

    /** The upload screen as the replenish reminder opens it for C0101, after the app config has loaded. */
    private UploadCertificateActivity openUpload(String cameraSwitch) throws Exception {
        // Set before opening so the config the app loads carries the chosen value.
        server.setConfig("cameraSwitch", cameraSwitch);
        openCases("zhangwei", "Adjuster#2024");
        waitFor("the reminder", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload_btn).performClick();
        Intent intent = nextStarted();
        Field lastTap = DoubleUtils.class.getDeclaredField("lastClickTime");   // the picker's static double-tap guard
        lastTap.setAccessible(true);
        // Cleared to 0 so the first tap on a photo slot is not taken for a double tap of an
        // earlier one and ignored.
        lastTap.setLong(null, 0);
        // Which picker opens depends on cameraSwitch in appConfigMap, so launch waits until it has
        // loaded.
        waitFor("the app config", () -> app().appConfigMap.containsKey("cameraSwitch"));
        return launch(UploadCertificateActivity.class, intent).get();
    }

    @Test
    public void picksWatermarksUploadsRegistersAndDeletes() throws Exception {
        UploadCertificateActivity activity = openUpload("false");
        // The GPS fix is set before the upload so its coordinates go into each file record.
        gpsFix(31.2304, 121.4737);
        activity.findViewById(R.id.iv_sample_4).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());

        RecyclerView photos = activity.findViewById(R.id.my_recyclerview);
        row(photos, 0).performClick();
        Intent gallery = nextStarted();
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", gallery.getComponent().getClassName());
        LocalMedia broken = picture("img_broken.jpg");
        Files.write(new File(broken.getPath()).toPath(), new byte[]{1, 2, 3});   // no image: it is not sent
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(broken, picture("img_one.jpg"), picture("img_two.jpg")))));
        // Three picked photos give four rows, one more than the pictures.
        assertEquals(4, photos.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_ok).performClick();
        waitFor("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> files = files("C0101");
        // Only two of the three picks reach the server; the three-byte file is dropped.
        assertEquals(2, files.size());
        for (JSONObject file : files) {
            assertEquals(21, file.getIntValue("categoryId"));
            assertEquals(31.2304, file.getDoubleValue("latitude"), 1e-6);
            // The field is named "longitud" in the server's file record.
            assertEquals(121.4737, file.getDoubleValue("longitud"), 1e-6);
        }
        Bitmap sent;
        try (InputStream in = new URL(server.baseUrl() + "/" + files.get(0).getString("attachmentPath")).openStream()) {
            sent = BitmapFactory.decodeStream(in);
        }
        // 1440x960 fitted into the 720 box gives 720 wide, 480 high.
        assertEquals(720, sent.getWidth());
        // Light pixels in the lower-left band of an all-black photo mean the watermark was drawn
        // there.
        assertTrue(bright(sent, 0, 400, 360, 480) > 30);

        row(photos, 0).findViewById(R.id.img_delete).performClick();
        // Deleting row 0 drops the adapter from 4 to 3 rows and the server's files from 2 to 1.
        assertEquals(3, photos.getAdapter().getItemCount());
        waitFor("the delete", () -> files("C0101").size() == 1);
        // one photo of the seven needed: leaving asks first
        activity.onBackPressed();
        // Tapping tv_cancel_btn on the leave question lets the screen finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraSwitchTakesPicturesWithTheCameraOnly() throws Exception {
        UploadCertificateActivity activity = openUpload("true");
        row(activity.findViewById(R.id.my_recyclerview), 0).performClick();
        // With cameraSwitch on, the slot goes to the picker's camera activity, not the gallery.
        assertEquals("com.luck.picture.lib.PictureSelectorCameraEmptyActivity", nextStarted().getComponent().getClassName());
    }

    /** Scaling keeps the aspect ratio inside the box; the lines go bottom left, first on top, on a copy. */
    @Test
    public void watermarkDrawsTheLinesOnAScaledCopy() {
        // The width is the tighter bound: 1440x960 into 720x720 scales by 0.5 to 720x480; 100x400
        // is height-bound, scaling by 1.8 to 180x720.
        Bitmap black = BitmapScaleUtil.scale(Bitmap.createBitmap(1440, 960, Bitmap.Config.ARGB_8888), 720, 720);
        assertEquals(480, black.getHeight());
        assertEquals(180, BitmapScaleUtil.scale(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 720, 720).getWidth());
        black.eraseColor(Color.BLACK);
        Bitmap two = BitmapScaleUtil.addWatermark(black, Arrays.asList("2024-03-01 09:15:00", "420240300000001001"));
        // The source bitmap is still fully black, so addWatermark drew on a copy.
        assertEquals(0, bright(black, 0, 0, 720, 480));
        // With two lines the first lands in rows 405-438 and the second in 440-470, left half
        // only; nothing lies above row 400 or right of column 400.
        assertTrue(bright(two, 0, 405, 360, 438) > 30);
        assertTrue(bright(two, 0, 440, 360, 470) > 30);
        assertEquals(0, bright(two, 0, 0, 720, 400) + bright(two, 400, 400, 720, 480));
        Bitmap one = BitmapScaleUtil.addWatermark(black, Arrays.asList("420240300000001001"));
        // With one line only the bottom band has text: the last line sits at the bottom and
        // earlier lines stack above it.
        assertEquals(0, bright(one, 0, 405, 360, 438));
        assertTrue(bright(one, 0, 440, 360, 470) > 30);
    }

    /** A black 1440x960 JPEG from the gallery. */
    private LocalMedia picture(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(1440, 960, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        return media;
    }

    /** Pixels brighter than mid-grey in the rectangle. */
    private static int bright(Bitmap bitmap, int left, int top, int right, int bottom) {
        int n = 0;
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (Color.red(bitmap.getPixel(x, y)) > 160) n++;
        return n;
    }
}
