/*
 * Checks that each verification type on the choice screen opens its own form and that the choice
 * screen stays open.
 */
package com.renbevia.tnpd.old.island;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AuthenticationTypeActivity;
import com.renbevia.tnpd.ui.GeRenRenZhenActivity;
import com.renbevia.tnpd.ui.QiYeRenZhenActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Choosing personal or enterprise verification opens its form; back returns to the choice. */
public class VerificationTypeTest extends IslandTest {

    @Test
    public void eachTypeOpensItsForm() {
        user("13924000301", 0);
        AuthenticationTypeActivity choose = start(AuthenticationTypeActivity.class);
        tap(choose, R.id.tv_grrz);
        GeRenRenZhenActivity personal = next(choose, GeRenRenZhenActivity.class);
        assertNotNull(personal.findViewById(R.id.et_realname));
        // The second type is tapped on the same choice screen, which is still alive behind the
        // first form.
        tap(choose, R.id.tv_qyrz);
        QiYeRenZhenActivity company = next(choose, QiYeRenZhenActivity.class);
        assertNotNull(company.findViewById(R.id.btn_submit));
        assertFalse(choose.isFinishing());
    }
}
