package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import cn.telvenia.zdstob.api.CasePresenter;
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;
import cn.telvenia.zdstob.ui.service.UploadImgService;
import cn.telvenia.zdstob.util.FileUtil;
import cn.telvenia.zdstob.util.PreferenceStore;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class UploadServiceTest extends AdjusterTest {

    private static File photo(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), new byte[size]).toFile();
    }

    private static JSONObject lastFile(String caseId) {
        List<JSONObject> files = files(caseId);
        return files.isEmpty() ? null : files.get(files.size() - 1);
    }

    @Test
    public void locatedImagesGoUpOnTheTickAndTheBannerFollows() throws Exception {
        CaseIndexActivity activity = openCases("zhangwei", "Adjuster#2024");
        Intent started;
        do started = shadowOf(app()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(UploadImgService.class.getName()));
        List<String> banner = new CopyOnWriteArrayList<>();
        ((TextView) activity.findViewById(R.id.tv_upload_state)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { banner.add(s.toString()); }
        });
        // at least 5 "_" parts and more than 10240 bytes, or the file is dropped; other names stay
        File dir = new File(FileUtil.getStoragePath(app()), "zdstob");
        File good = photo(dir, "img_C0101_21_420240300000001001_L01.jpg", 20000);
        File badName = photo(dir, "img_C0101_21_L01.jpg", 20000);
        File tooSmall = photo(dir, "img_C0101_21_420240300000001001_L02.jpg", 10240);
        File other = photo(dir, "note_C0101_21_420240300000001001_L03.jpg", 20000);

        ServiceController<UploadImgService> service = Robolectric.buildService(UploadImgService.class, started).create().startCommand(0, 1);
        gpsFix(39.9042, 116.4074);
        long fixedAt = System.currentTimeMillis();
        waitFor("the 15 s tick to come near", () -> System.currentTimeMillis() - fixedAt > 9000);
        waitFor("the upload", () -> files("C0101").stream().anyMatch(f -> "L01".equals(f.getString("lossId"))));
        assertEquals(39.9042, lastFile("C0101").getDoubleValue("latitude"), 1e-6);
        waitFor("the banner's end", () -> banner.contains("案件图片补传成功"));
        assertTrue(banner.contains("案件图片补传中,剩余: 3 张"));
        assertFalse(good.exists() || badName.exists() || tooSmall.exists());
        assertTrue(other.exists());

        // stopping the service ends its location updates
        int listening = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size();
        service.destroy();
        assertEquals(listening - 1, shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size());
    }

    /** img_<caseId>_<categoryId>_<registNo>_..._<lossId>; a "null" lossId is left out. */
    @Test
    public void fileNameGivesTheFields() throws Exception {
        openCases("zhangwei", "Adjuster#2024");
        waitFor("the server info", () -> PreferenceStore.getObject("SERVER_INFO_RESULT") != null);
        CasePresenter presenter = new CasePresenter(server.baseUrl(), null);
        AMapLocation fix = new AMapLocation(gpsFix(39.9042, 116.4074));
        List<Boolean> done = new CopyOnWriteArrayList<>();
        File dir = app().getCacheDir();
        presenter.uploadLocatedImage(photo(dir, "img_C0101_21_420240300000001001_L07.jpg", 12000), fix, done::add, 0);
        presenter.uploadLocatedImage(photo(dir, "img_C0103_22_420240300000001003_x_null.jpg", 12000), fix, done::add, 0);
        waitFor("both registered", () -> done.size() == 2 && done.get(0) && done.get(1));
        assertEquals(21, lastFile("C0101").getIntValue("categoryId"));
        assertEquals("L07", lastFile("C0101").getString("lossId"));
        assertEquals(22, lastFile("C0103").getIntValue("categoryId"));
        assertNull(lastFile("C0103").getString("lossId"));
        waitFor("the upload log", () -> !server.records("C0103").getJSONArray("logs").isEmpty());
        assertEquals("420240300000001003", server.records("C0103").getJSONArray("logs").getJSONObject(0).getJSONObject("body").getString("registNo"));
    }
}
