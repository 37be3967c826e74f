/*
 * Checks the Me page against the truck preferences file. The page should show the saved user name,
 * and tapping tcdl should clear the login values, keep the name and close the page.
 */
package com.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Test
    public void showsUserNameAndLogoutEmptiesLoginKeepingName() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("truck", Context.MODE_PRIVATE);
        // Seeds the four keys and commits them before the activity is built, so its setup sees
        // them.
        prefs.edit().putString("username", "张三").putString("loginstatus", "1")
                .putString("token", "t-1001-5f3a").putString("userid", "1001").commit();

        Me me = Robolectric.buildActivity(Me.class).setup().get();
        assertEquals("张三", ((TextView) me.findViewById(R.id.whatuserId)).getText().toString());

        me.findViewById(R.id.tcdl).performClick();
        // Logging out is expected to leave empty strings rather than remove the keys; a null here
        // would mean the key had been deleted.
        assertEquals("", prefs.getString("loginstatus", null));
        assertEquals("", prefs.getString("token", null));
        assertEquals("", prefs.getString("userid", null));
        assertEquals("张三", prefs.getString("username", null));
        assertTrue(me.isFinishing());
    }
}
