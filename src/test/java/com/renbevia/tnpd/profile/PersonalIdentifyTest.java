/*
 * Tests personal identity verification started from the own page. The main test uploads three ID
 * photos through the photo dialog, lets the OCR answer fail so the fields are typed by hand,
 * submits once the uploads are on the server, cancels the follow-up dialog into the info screen,
 * and hands each screen's result back in turn until the page shows the review state. A host call
 * then passes the review, and the test checks the verified page and the masked card number on the
 * details screen. The second test checks that a bad ID number and missing photos are refused
 * before anything reaches the server.
 */
package com.renbevia.tnpd.profile;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.HomePageActivity;
import com.renbevia.tnpd.activity.view.InfoIdentifyActivity;
import com.renbevia.tnpd.activity.view.PersonalIdentifyActivity;
import com.renbevia.tnpd.activity.view.PersonalIdentifyDetailActivity;
import com.renbevia.tnpd.view.dialog.CommonDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Personal verification from the own page: three photos uploaded, the fields typed, then the back office. */
public class PersonalIdentifyTest extends ProfileAppTest {

    @Test
    public void submitThenVerifiedByTheBackOffice() throws Exception {
        JsonObject user = signIn("13800001721", "123456");
        HomePageActivity page = start(HomePageActivity.class);
        waitFor("the page", () -> "未认证".equals(text(page, R.id.tv_personal_status)));
        tap(page, R.id.lay_personal);
        Intent toVerify = started(page);
        PersonalIdentifyActivity verify = next(page, PersonalIdentifyActivity.class);
        // Counting the verify folder before the picks lets the wait below ask for three new files,
        // whatever earlier uploads left there.
        long before = uploads("verify");
        tap(verify, R.id.iv_sfz1);
        choosePhoto(verify, R.id.tv_from);
        tap(verify, R.id.iv_sfz2);
        choosePhoto(verify, R.id.tv_from);
        // The front goes to the OCR service, which recognises nothing here: the user types the fields.
        waitFor("the OCR answer", () -> "身份证信息自动识别失败".equals(lastToast()) || "输入图片不是身份证".equals(lastToast()));
        // The failed OCR fills in nothing, so the name field is still empty.
        assertEquals("", text(verify, R.id.et_name));
        tap(verify, R.id.iv_sfz3);
        choosePhoto(verify, R.id.tv_from);
        // Submit depends on all three photos being in the server's verify folder; this waits for
        // them.
        waitFor("three uploads", () -> uploads("verify") >= before + 3);
        type(verify, R.id.et_name, "张三");
        type(verify, R.id.et_card, "440106199001011235");
        // Submitting before the uploads are in only shows a toast: the user taps again.
        waitFor("the photos in", () -> {
            tap(verify, R.id.btn_submit);
            // Each round taps submit again; the loop ends once the confirmation dialog shows.
            return dialog() instanceof CommonDialog && dialog().isShowing();
        });
        tapDialog(R.id.tv_cancel);
        // The info screen starts only after the submit request answers, so its start is awaited
        // rather than peeked at once.
        waitForStart(verify, InfoIdentifyActivity.class);
        Intent toInfo = started(verify);
        InfoIdentifyActivity info = next(verify, InfoIdentifyActivity.class);
        tap(info, R.id.btn_submit);
        // Results go back in reverse order of the starts: info to the verify screen first, then
        // the verify screen to the page.
        answer(info, verify, toInfo);
        answer(verify, page, toVerify);
        waitFor("under review", () -> "审核中".equals(text(page, R.id.tv_personal_status)));
        JsonObject personal = user.getAsJsonObject("personal");
        assertEquals("440106199001011235", personal.get("cardId").getAsString());
        assertNotNull(server.db.files.get(personal.get("cardImgFront").getAsString().substring("https://".length())));
        // Until the review passes, the submission sits under "personal" and the user itself has no
        // cardName.
        assertFalse(user.has("cardName"));

        host("/review?phone=13800001721&kind=personal&pass=1");
        assertEquals("张三", user.get("cardName").getAsString());
        // A fresh page is started so it loads the status the review just changed.
        HomePageActivity again = start(HomePageActivity.class);
        waitFor("verified", () -> "已认证".equals(text(again, R.id.tv_personal_status)));
        tap(again, R.id.lay_personal);
        PersonalIdentifyDetailActivity detail = next(again, PersonalIdentifyDetailActivity.class);
        waitFor("the details", () -> "张三".equals(text(detail, R.id.tv_name)));
        // The details screen keeps the first four and last four digits: 440106199001011235 shows
        // as 4401****1235.
        assertEquals("4401****1235", text(detail, R.id.tv_card));
    }

    @Test
    public void aBadIdNumberOrMissingPhotosAreNotSent() {
        JsonObject user = signIn("13800001722", "123456");
        PersonalIdentifyActivity verify = start(PersonalIdentifyActivity.class);
        type(verify, R.id.et_name, "张三");
        // This number differs from the one accepted below only in its last digit, so the refusal
        // shows the number is checked beyond its length and form.
        type(verify, R.id.et_card, "440106199001011234");
        tap(verify, R.id.btn_submit);
        assertEquals("请填写有效的身份证号码", lastToast());
        type(verify, R.id.et_card, "440106199001011235");
        tap(verify, R.id.btn_submit);
        // With the number valid, the check moves on to the photos, none of which was uploaded.
        assertEquals("请上传手持身份证照片", lastToast());
        assertFalse(user.has("personal"));
    }
}
