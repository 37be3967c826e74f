/*
 * Robolectric tests for TestActivity, the screen that adds a car from a plate prefix, plate,
 * vehicle type, and frame and engine digits. Helpers open it with token and user id extras, type
 * text, let the main looper run 300 ms of queued work, and pick items from grid dialogs. The tests
 * cover the city lookup, hints and field visibility, the order of CommonUtils.check, and saving
 * through the ServiceTest service. They also cover the timeout toast, the licence sample dialog
 * and the back button.
 */
package com.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bean.CityBean;
import com.project.activity.common.CommonUtils;
import com.ralsanix.JsonUnit;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest extends ServiceTest {

    /**
     * The user id 1001 passed here is the one the save test later finds in the service's car keys.
     */
    private static TestActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("token", "t-1001-5f3a").putExtra("userid", "1001");
        return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
    }

    private static TextView view(TestActivity a, int id) {
        return a.findViewById(id);
    }

    private static void type(TestActivity a, String prefix, String plate) {
        view(a, R.id.citycode).setText(prefix);
        view(a, R.id.carcode).setText(plate);
        // Advancing the looper clock by 300 ms runs work that the text changes posted with a
        // delay. The city and hint assertions that follow type depend on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps the view and picks item position of the grid dialog it opens. */
    private static GridView pick(TestActivity a, int id, int position) {
        // The click must open a dialog holding the gvforcity grid, and picking an item must
        // dismiss it again.
        a.findViewById(id).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gvforcity);
        grid.performItemClick(null, position, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return grid;
    }

    /**
     * Fills a form that check accepts: prefix 粤, plate A12345, type position 1 (小型汽车), and
     * six-digit frame and engine numbers.
     */
    private static TestActivity filledIn() {
        TestActivity a = open();
        type(a, "粤", "A12345");
        pick(a, R.id.cartype, 1);
        view(a, R.id.carinfo).setText("123456");
        view(a, R.id.carengineno).setText("654321");
        return a;
    }

    @Test
    public void prefixTypeAndPlateShowCityAndHints() {
        TestActivity a = open();
        // Before any pick, the prefix starts as 京.
        assertEquals("京", view(a, R.id.citycode).getText().toString());
        // Position 2 is the third province in raw/city, which gives 粤 as asserted below.
        GridView grid = pick(a, R.id.choosecitycode, 2);
        // the prefix grid lists the provinces of raw/city, in order
        List<CityBean> provinces = JsonUnit.parseraw(a);
        assertEquals(provinces.size(), grid.getCount());
        for (int i = 0; i < provinces.size(); i++) {
            assertEquals(provinces.get(i).getLsprefix(), grid.getItemAtPosition(i));
        }
        assertEquals("粤", view(a, R.id.citycode).getText().toString());
        pick(a, R.id.cartype, 1);
        assertEquals("小型汽车", view(a, R.id.cartype).getText().toString());

        // Lower-case input is rewritten in upper case, and 粤 with A resolves to 广州, shown in
        // black.
        view(a, R.id.carcode).setText("a12345");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("A12345", view(a, R.id.carcode).getText().toString());
        assertEquals("广州", view(a, R.id.cityinfo).getText().toString());
        assertEquals(a.getResources().getColor(R.color.black), view(a, R.id.cityinfo).getCurrentTextColor());
        assertEquals("请输入车架号后6位", view(a, R.id.carinfo).getHint().toString());
        assertEquals("请输入发动机号后6位", view(a, R.id.carengineno).getHint().toString());
    }

    @Test
    public void cityValuesOverrideProvinceOnesAndHideFields() {
        TestActivity a = open();
        type(a, "粤", "B12345"); // 深圳: frame "100", engine "0"
        assertEquals("深圳", view(a, R.id.cityinfo).getText().toString());
        assertEquals("请输入完整车架号", view(a, R.id.carinfo).getHint().toString());
        assertEquals(View.GONE, a.findViewById(R.id.fadongji).getVisibility());

        type(a, "京", "A12345"); // 北京 takes its province's: frame "0", engine "100"
        assertEquals(View.GONE, a.findViewById(R.id.chejiahao).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fadongji).getVisibility());
        assertEquals("请输入完整发动机号", view(a, R.id.carengineno).getHint().toString());

        type(a, "沪", "A12345"); // 上海: engine "" hides the field
        assertEquals(View.GONE, a.findViewById(R.id.fadongji).getVisibility());

        type(a, "京", "Z12345");
        assertEquals("车牌号所在城市有误", view(a, R.id.cityinfo).getText().toString());
        assertEquals(a.getResources().getColor(R.color.red), view(a, R.id.cityinfo).getCurrentTextColor());

        // An empty plate hides the whole city row instead of showing the error text.
        type(a, "京", "");
        assertEquals(View.GONE, a.findViewById(R.id.citylayout).getVisibility());
    }

    @Test
    public void checkAsksForTheFirstMissingField() {
        // These cases show the order of the checks: plate first, where a lone space counts as
        // missing. The first flag makes the frame number required and the second flag the engine
        // number, and the vehicle type comes last. null means the form passes.
        assertEquals("请输入车牌号", CommonUtils.check(true, true, " ", "", "", ""));
        assertEquals("请输入车架号", CommonUtils.check(true, true, "A1", "", "", ""));
        assertEquals("请输入发动机号", CommonUtils.check(false, true, "A1", "", "", ""));
        assertEquals("请选择车辆类型", CommonUtils.check(false, false, "A1", "", "", ""));
        assertNull(CommonUtils.check(true, true, "A1", "F", "E", "挂车"));

        TestActivity a = open();
        // An empty form only toasts and keeps the save button enabled.
        a.findViewById(R.id.btn_select).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btn_select).isEnabled());
    }

    @Test
    public void saveAddsTheCarOnceAndFinishes() throws Exception {
        TestActivity a = filledIn();
        a.findViewById(R.id.btn_select).performClick();
        // waitFor polls until the condition holds, because saving finishes asynchronously. The
        // service stores cars as userid/prefix plus plate.
        waitFor(a::isFinishing);
        assertTrue(service.cars.contains("1001/粤A12345"));

        // Adding the same plate for the same user a second time is refused, so the button comes
        // back enabled and the screen stays open.
        TestActivity again = filledIn();
        again.findViewById(R.id.btn_select).performClick();
        waitFor(() -> again.findViewById(R.id.btn_select).isEnabled());
        assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void saveWithoutServiceToastsTimeout() throws Exception {
        // With the service stopped, the request fails, and the screen toasts the timeout text and
        // hides the loading view.
        service.stop();
        TestActivity a = filledIn();
        a.findViewById(R.id.btn_select).performClick();
        waitFor(() -> a.findViewById(R.id.btn_select).isEnabled());
        assertEquals("网络超时，请检查网络后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.but_Loading).getVisibility());
    }

    @Test
    public void licenceSampleOpensAndClosesAndBackFinishes() {
        TestActivity a = open();
        // This view opens a sample licence dialog, and tapping its image closes it.
        a.findViewById(R.id.selectjiashizheng2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.imagejsz).performClick();
        assertFalse(dialog.isShowing());

        a.findViewById(R.id.testBack).performClick();
        assertTrue(a.isFinishing());
    }
}
