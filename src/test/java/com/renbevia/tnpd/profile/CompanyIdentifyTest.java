/*
 * Walks company verification from the user's own page through two form steps and a confirmation
 * screen, then lets the server's review pass it. Step one checks required fields in order and gets
 * the address from the address picker's search. Step two needs the licence photos uploaded before
 * it will submit. Each screen's result is answered back in reverse order of opening, so the own
 * page reloads as under review. A freshly started page then shows verified status and the stored
 * details.
 */
package com.renbevia.tnpd.profile;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.AddressSelectActivity;
import com.renbevia.tnpd.activity.view.CompanyIdentifyDetailActivity;
import com.renbevia.tnpd.activity.view.CompanyIdentifyOneActivity;
import com.renbevia.tnpd.activity.view.CompanyIdentifyTwoActivity;
import com.renbevia.tnpd.activity.view.HomePageActivity;
import com.renbevia.tnpd.activity.view.InfoIdentifyActivity;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.CommonDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Company verification from the own page: the company's fields and address, the licence, the back office. */
public class CompanyIdentifyTest extends ProfileAppTest {

    /**
     * The launching intents are kept because each answer must return through the request that
     * opened that screen.
     */
    @Test
    public void submitThenVerifiedByTheBackOffice() throws Exception {
        // Gives the address picker a city and position for its search.
        LocalParameter.getInstance().putCity("杭州市").putAdCode("330106")
                .putLatitude(30.2741).putLongitude(120.1551).commit();
        JsonObject user = signIn("13800001731", "123456");
        HomePageActivity page = start(HomePageActivity.class);
        waitFor("the page", () -> "未认证".equals(text(page, R.id.tv_company_status)));
        tap(page, R.id.lay_company);
        Intent toOne = started(page);
        CompanyIdentifyOneActivity one = next(page, CompanyIdentifyOneActivity.class);
        tap(one, R.id.btn_submit);
        // The full name is checked first; the address is checked only once the other fields are
        // filled.
        assertEquals("请填写企业全称", lastToast());
        type(one, R.id.et_name, "杭州顺达物流有限公司");
        type(one, R.id.et_company, "顺达物流");
        type(one, R.id.et_number, "91330106MA27XK1234");
        type(one, R.id.et_phone, "0571-88886666");
        tap(one, R.id.btn_submit);
        assertEquals("请填写企业地址", lastToast());
        tap(one, R.id.et_address);
        Intent toAddress = started(one);
        AddressSelectActivity select = next(one, AddressSelectActivity.class);
        type(select, R.id.et_search, "黄龙");
        ListView hits = select.findViewById(R.id.lv_search);
        pass(800);
        waitFor("search hits", () -> hits.getAdapter().getCount() > 0);
        // Picking the first hit fills the address field with 黄龙体育中心.
        hits.performItemClick(null, 0, 0);
        answer(select, one, toAddress);
        assertEquals("黄龙体育中心", text(one, R.id.et_address));

        tap(one, R.id.btn_submit);
        Intent toTwo = started(one);
        CompanyIdentifyTwoActivity two = next(one, CompanyIdentifyTwoActivity.class);
        tap(two, R.id.btn_submit);
        assertEquals("请上传营业执照", lastToast());
        // Upload counts are compared with this baseline, so earlier uploads of the same kind don't
        // count.
        long before = uploads("verify");
        tap(two, R.id.iv_sfz1);
        choosePhoto(two, R.id.tv_from);
        tap(two, R.id.iv_sfz2);
        choosePhoto(two, R.id.tv_from);
        waitFor("two uploads", () -> uploads("verify") >= before + 2);
        // Submit is tapped inside the wait, so it repeats until the confirmation dialog shows.
        waitFor("the licence in", () -> {
            tap(two, R.id.btn_submit);
            return dialog() instanceof CommonDialog && dialog().isShowing();
        });
        tapDialog(R.id.tv_cancel);
        waitForStart(two, InfoIdentifyActivity.class);
        Intent toInfo = started(two);
        InfoIdentifyActivity info = next(two, InfoIdentifyActivity.class);
        tap(info, R.id.btn_submit);
        // Results return from the last screen opened to the first: info to step two, step two to
        // step one, step one to the own page.
        answer(info, two, toInfo);
        answer(two, one, toTwo);
        answer(one, page, toOne);
        waitFor("under review", () -> "审核中".equals(text(page, R.id.tv_company_status)));
        JsonObject enterprise = user.getAsJsonObject("enterprise");
        assertEquals("顺达物流", enterprise.get("shortName").getAsString());
        assertEquals("黄龙体育中心", enterprise.get("address").getAsString());
        assertNotNull(server.db.files.get(enterprise.get("license").getAsString().substring("https://".length())));

        // The review pass changes the stored status; a new page is started so it loads the
        // verified status.
        host("/review?phone=13800001731&kind=company&pass=1");
        HomePageActivity again = start(HomePageActivity.class);
        waitFor("verified", () -> "已认证".equals(text(again, R.id.tv_company_status)));
        tap(again, R.id.lay_company);
        CompanyIdentifyDetailActivity detail = next(again, CompanyIdentifyDetailActivity.class);
        waitFor("the details", () -> "杭州顺达物流有限公司".equals(text(detail, R.id.tv_name)));
        assertEquals("91330106MA27XK1234", text(detail, R.id.tv_register_number));
        assertEquals("0571-88886666", text(detail, R.id.tv_phone));
        assertEquals("黄龙体育中心", text(detail, R.id.tv_address));
    }
}
