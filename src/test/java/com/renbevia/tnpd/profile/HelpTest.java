/*
 * Checks the help centre reached from the side menu: the page it loads, its hotline dialog and the
 * call it starts. It also checks that the help, share-rule and credit-rule screens point at pages
 * with the expected text. Feedback is tested from the help centre with a character counter and two
 * uploaded photos, and the stored feedback row is checked for the text and both image files.
 */
package com.renbevia.tnpd.profile;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.AdviceActivity;
import com.renbevia.tnpd.activity.view.CreditPageActivity;
import com.renbevia.tnpd.activity.view.HelpActivity;
import com.renbevia.tnpd.activity.view.HomePageActivity;
import com.renbevia.tnpd.activity.view.ShareActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help centre and its hotline; feedback with photos, from the help centre. */
public class HelpTest extends ProfileAppTest {

    /**
     * The hotline shown in the dialog is the same number the started ACTION_CALL intent dials.
     */
    @Test
    public void helpPageAndHotline() {
        signIn("13800001771", "123456");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.iv_back);
        tap(main, R.id.help);
        HelpActivity help = next(main, HelpActivity.class);
        WebView page = help.findViewById(R.id.wv);
        assertEquals("https://static.courier-app.example/help/huozhu.html", shadowOf(page).getLastLoadedUrl());
        tap(help, R.id.lay_call);
        assertEquals("400-000-0000", ((android.widget.TextView) dialog().findViewById(R.id.tv_call)).getText().toString());
        tapDialog(R.id.tv_call);
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    /** The pages of the help centre, the credit rules and the award rules, as the screens open them. */
    @Test
    public void helpCreditAndAwardPages() throws Exception {
        // Each check reads what page(...) gives for the URL a screen loaded or passed in its url
        // extra.
        signIn("13800001773", "123456");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.iv_back);
        tap(main, R.id.help);
        HelpActivity help = next(main, HelpActivity.class);
        assertTrue(page(shadowOf((WebView) help.findViewById(R.id.wv)).getLastLoadedUrl()).contains("货主使用帮助"));
        tap(main, R.id.share);
        ShareActivity share = next(main, ShareActivity.class);
        tap(share, R.id.tv_rule);
        // The rule link starts a screen whose url extra points at the award rules.
        assertTrue(page(shadowOf(share).getNextStartedActivity().getStringExtra("url")).contains("分享邀请好友的奖励规则"));
        HomePageActivity home = start(HomePageActivity.class);
        tap(home, R.id.lay_credit);
        CreditPageActivity credit = next(home, CreditPageActivity.class);
        tap(credit, R.id.tv_chakan);
        assertTrue(page(shadowOf(credit).getNextStartedActivity().getStringExtra("url")).contains("初始信用分为100分"));
    }

    /**
     * Two photos are uploaded and must both be saved on the server; the third image field is left
     * out.
     */
    @Test
    public void feedbackWithPhotos() throws Exception {
        signIn("13800001772", "123456");
        HelpActivity help = start(HelpActivity.class);
        tap(help, R.id.lay_advice);
        AdviceActivity advice = next(help, AdviceActivity.class);
        tap(advice, R.id.btn_commit);
        // An empty text is refused before anything is sent.
        assertEquals("请输入宝贵意见", lastToast());
        type(advice, R.id.et_advice, "下单页面的地址能否支持语音输入门牌号");
        // The counter shows the 18 characters typed against a maximum of 300.
        assertEquals("18/300", text(advice, R.id.tv_number));
        // Upload counts are measured from this baseline, so earlier advice uploads are ignored.
        long before = uploads("advice");
        tap(advice, R.id.iv_take1);
        choosePhoto(advice, R.id.tv_from);
        tap(advice, R.id.iv_take2);
        choosePhoto(advice, R.id.tv_from);
        waitFor("two uploads", () -> uploads("advice") >= before + 2);
        // Lets pending work finish so the commit sends both uploaded image URLs.
        settle();
        tap(advice, R.id.btn_commit);
        waitFor("sent", advice::isFinishing);
        assertEquals("感谢您的反馈", lastToast());
        // Picks this user's feedback row by phone from a table other tests may also write to.
        JsonObject sent = server.db.table("feedback").stream()
                .filter(f -> f.get("phone").getAsString().equals("13800001772")).findFirst().get();
        assertEquals("下单页面的地址能否支持语音输入门牌号", sent.get("content").getAsString());
        assertNotNull(server.db.files.get(sent.get("imgOne").getAsString().substring("https://".length())));
        assertNotNull(server.db.files.get(sent.get("imgTwo").getAsString().substring("https://".length())));
        assertTrue(!sent.has("imgThree"));
    }
}
