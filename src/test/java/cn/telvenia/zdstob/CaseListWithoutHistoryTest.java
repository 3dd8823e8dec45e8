/*
 * With the server's caseHistory config set to "false", checks that login and a later splash both
 * lead to the search list rather than the case index, and that this list searches cases and logs
 * out, ending the server session. The finally block sets the config back to "true" for the tests
 * that run afterward.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.telvenia.zdstob.ui.activity.LoginActivity;
import cn.telvenia.zdstob.ui.activity.SplashActivity;
import cn.telvenia.zdstob.ui.activity.YHLCaseListActivity;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class CaseListWithoutHistoryTest extends AppTest {

    @Test
    public void loginAndSplashOpenTheSearchListWhichSearchesAndLogsOut() throws Exception {
        server.setConfig("caseHistory", "false");
        try {
            grantStartPermissions();
            LoginActivity login = LoginTest.typed(this, "sunhao", "Survey#2024");
            // The next screen after login depends on appConfigMap, so the click waits until the
            // loaded config holds "false".
            waitFor("the app config", () -> "false".equals(app().appConfigMap.get("caseHistory")));
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(YHLCaseListActivity.class.getName(), nextStarted().getComponent().getClassName());
            // The splash screen must route to the same list once a session exists.
            launch(SplashActivity.class, new Intent());
            assertEquals(YHLCaseListActivity.class.getName(), nextStarted().getComponent().getClassName());

            YHLCaseListActivity list = launch(YHLCaseListActivity.class, new Intent()).get();
            waitFor("the staff's region", () -> "北京".equals(AdjusterTest.text(list, R.id.tv_region)));
            ((EditText) list.findViewById(R.id.edit_casenum)).setText("001001");
            list.findViewById(R.id.btn_search).performClick();
            RecyclerView found = list.findViewById(R.id.myRecyclerView);
            // The case number matches two cases in the staff's region.
            waitFor("the search result", () -> found.getAdapter().getItemCount() == 2);

            View logout = list.findViewById(R.id.btn_logout);
            assertEquals(View.VISIBLE, logout.getVisibility());
            logout.performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
            // Done when the server's sessions array has no entry left for this account.
            waitFor("the stand-in to end the session", () -> server.state().getJSONArray("sessions").stream()
                    .noneMatch(s -> "sunhao".equals(((JSONObject) s).getString("account"))));
        } finally {
            server.setConfig("caseHistory", "true");
        }
    }
}
