/*
 * Checks how requests deal with the stored token. In the first test an expired token is swapped
 * for a renewed one during the home screen's module load. In the second, a refused refresh sends
 * the app to the login screen. The third sends a request with no stored token at all.
 */
package com.renbevia.tnpd.start;

import android.support.design.widget.TabLayout;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.LoginActivity;
import com.renbevia.tnpd.bean.UserMsgBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Requests carry the stored token; an expired one is refreshed and the request sent again. */
public class SessionTest extends AppTest {

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRetried() {
        LocalParameter.getInstance().putAdCode("440106").commit();
        signIn("13800000041", "123456");
        String old = LocalParameter.getInstance().getToken();
        // Expiring after signIn leaves the app holding a token the server now refuses.
        server.db.expireTokens("13800000041");
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab_module);
        waitFor("modules", () -> tabs.getTabCount() > 0);
        String renewed = LocalParameter.getInstance().getToken();
        // The stored token was replaced, and the server maps the new one to a user.
        assertNotEquals(old, renewed);
        assertNotNull(server.db.userByToken(renewed));
    }

    @Test
    public void refusedRefreshOpensTheLoginScreen() {
        signIn("13800000042", "123456");
        server.db.expireTokens("13800000042");
        // Without refresh tokens the refresh fails, so the app cannot renew the session.
        server.db.refreshTokens.clear();
        MainActivity main = start(MainActivity.class);
        // peek leaves the intent in the queue so the next line can still read it.
        waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void requestWithoutTokenOpensTheLoginScreen() {
        // No signIn here, so no token is stored when the request is sent.
        MainActivity main = start(MainActivity.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JsonObject().toString());
        // onSucceed is empty because only the failure path of ObjectCallBack is checked.
        ActionHelp.getCallService(main).userMsg(body).enqueue(new ObjectCallBack<BaseCallModel<UserMsgBean>>(main) {
            @Override
            public void onSucceed(BaseCallModel<UserMsgBean> o) {
            }
        });
        // The ternary avoids dereferencing a null intent while nothing has started yet.
        waitFor("the login screen", () -> LoginActivity.class.getName().equals(
                shadowOf(main).peekNextStartedActivity() == null ? null : shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        assertEquals("离线", lastToast());
    }
}
