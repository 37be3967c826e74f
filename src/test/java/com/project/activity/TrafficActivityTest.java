/*
 * Robolectric tests for TrafficActivity, which loads a car's violations from the ServiceTest
 * service using intent extras. open passes the token, plate and car details, then waits until the
 * plate label becomes enabled, which marks the end of the request. It also checks that the label
 * shows the prefix and number joined. The tests cover a plate with two violations, a plate with
 * none, a refused token and a stopped service.
 */
package com.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrafficActivityTest extends ServiceTest {

    /** Opens the violations of a car and waits for the answer. */
    private static TrafficActivity open(String token, String lsprefix, String lsnum) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficActivity.class)
                .putExtra("token", token).putExtra("userid", "1001")
                .putExtra("lsprefix", lsprefix).putExtra("lsnum", lsnum).putExtra("lstype", "02")
                .putExtra("frameno", "123456").putExtra("engineno", "654321").putExtra("carorg", "gd");
        TrafficActivity a = Robolectric.buildActivity(TrafficActivity.class, intent).setup().get();
        // The label stays disabled until the request ends, so its enabled state is the completion
        // signal that waitFor polls.
        waitFor(() -> a.findViewById(R.id.tvforcarcode).isEnabled());
        assertEquals(lsprefix + lsnum, text(a.getWindow().getDecorView(), R.id.tvforcarcode));
        return a;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheViolationsOfThePlate() throws Exception {
        TrafficActivity a = open("t-1001-5f3a", "粤", "A12345");
        ListView list = a.findViewById(R.id.lvfortraffic);
        // The service returns two violations for 粤A12345, and row 1 is the second of them.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2026-11-20 17:40", text(row, R.id.tvfortime));
        assertEquals("广州市环城高速K12", text(row, R.id.addressinfo));
        assertEquals("超过规定时速未达50%", text(row, R.id.forreason));
        // The fine and the points appear as plain number strings.
        assertEquals("200", text(row, R.id.formoney));
        assertEquals("3", text(row, R.id.forscore));
        assertEquals(View.GONE, a.findViewById(R.id.tvfortips).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.but_Loading).getVisibility());
    }

    @Test
    public void noViolationsOrAnErrorShowATip() throws Exception {
        TrafficActivity none = open("t-1001-5f3a", "粤", "B00000");
        assertEquals("没有违章纪录", text(none.getWindow().getDecorView(), R.id.tvfortips));

        // The service refuses this token. The screen shows the expired-login tip as text and
        // leaves the list empty instead of toasting.
        TrafficActivity refused = open("t-1002-9c1e", "粤", "A12345");
        assertEquals("登录已失效，请重新登录!", text(refused.getWindow().getDecorView(), R.id.tvfortips));
        assertEquals(0, ((ListView) refused.findViewById(R.id.lvfortraffic)).getCount());
    }

    @Test
    public void withoutServiceToastsTimeoutAndBackFinishes() throws Exception {
        service.stop();
        TrafficActivity a = open("t-1001-5f3a", "粤", "A12345");
        assertEquals("网络超时，请检查网络后重试！", ShadowToast.getTextOfLatestToast());

        // A back key press passed straight to onKeyDown finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
