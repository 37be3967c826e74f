/*
 * Drives the Wel activity under Robolectric through its startup version check and the update flow
 * that follows it, against the service inherited from ServiceTest. Most tests set some of the
 * following: the service's offered versionName (or stop the service), the external storage state,
 * and the active network. They then start Wel and poll with waitFor for its background work before
 * asserting on the next started activity, the latest toast or the latest dialog. Those Robolectric
 * shadows are shared state, so each assertion reads whatever the most recent action left there.
 * The last test calls CheckVersionTask.getNetworkType directly to pin how network type and extra
 * info map to its constants.
 */
package com.project.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.thread.CheckVersionTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelTest extends ServiceTest {

    private static Wel start() {
        // setup() moves the activity through its create, start and resume callbacks before get()
        // hands it back.
        return Robolectric.buildActivity(Wel.class).setup().get();
    }

    /** Waits for Wel to open Me and finish. */
    private static void opensMe(Wel wel) throws Exception {
        // Waiting until Wel is finishing lets the asynchronous check complete before the started
        // intent is read. getNextStartedActivity also removes that intent from the shadow's queue.
        waitFor(wel::isFinishing);
        assertEquals(Me.class.getName(),
                shadowOf(wel).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts Wel with a newer version on offer and waits for the update dialog. */
    private Dialog updateDialog() throws Exception {
        // With "1.0" Wel goes straight to Me (see sameVersionOpensMe), so "1.1" is offered here to
        // make it show the update dialog instead.
        service.versionName = "1.1";
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks that the dialog's tips text is the message the service sent along with the
        // version.
        assertEquals(service.message, text(dialog, R.id.tv_tips));
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Makes a connected network of the given type the active one. The extra info is what
     * distinguishes mobile access points such as "cmnet" and "cmwap", as
     * networkTypeFollowsTypeAndExtraInfo shows.
     */
    private static void network(int type, String extraInfo) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(extraInfo);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void sameVersionOpensMe() throws Exception {
        service.versionName = "1.0";
        opensMe(start());
        // A successful check with nothing newer on offer must not show any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCheckToastsAndOpensMe() throws Exception {
        // Stopping the service makes the version request fail. Wel reports this with a toast but
        // still continues to Me.
        service.stop();
        Wel wel = start();
        opensMe(wel);
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionOffersUpdateAndLaterOpensMe() throws Exception {
        Dialog dialog = updateDialog();
        assertEquals("更新", text(dialog, R.id.exit_true));
        // exit_dissmess declines the update; the test then expects Me to be opened from the
        // instance held in Wel.Welcome.
        dialog.findViewById(R.id.exit_dissmess).performClick();
        opensMe(Wel.Welcome);
    }

    @Test
    public void updateOnWifiDownloadsAndInstallsSignedApk() throws Exception {
        // Mounted storage plus Wi-Fi lets the download start at once, without the mobile-data
        // prompt seen in updateOnMobileDataAsksFirst.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(ConnectivityManager.TYPE_WIFI, null);
        String path = new File(Environment.getExternalStorageDirectory(), "update.apk").getPath();
        // The archive at the download path and the installed package get the same signature, so
        // the install intent is sent. unsignedDownloadToastsDownloadError leaves these unset and
        // gets the download-error toast instead.
        Signature[] signatures = {new Signature("0102")};
        PackageInfo archive = new PackageInfo();
        archive.signatures = signatures;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = signatures;

        updateDialog().findViewById(R.id.exit_true).performClick();
        Wel wel = Wel.Welcome;
        // The download runs in the background, so the install intent is polled with peek, which
        // leaves it queued for getNextStartedActivity on the next line.
        waitFor(() -> shadowOf(wel).peekNextStartedActivity() != null);
        Intent install = shadowOf(wel).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(path, install.getData().getPath());
        // The file written to external storage must match the update.apk under stubs byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "update.apk")),
                Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void unsignedDownloadToastsDownloadError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(ConnectivityManager.TYPE_WIFI, null);
        updateDialog().findViewById(R.id.exit_true).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
        // Even when the download fails, the progress dialog shown during it has to be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
    }

    @Test
    public void updateWithoutStorageToasts() throws Exception {
        // No storage state is set here, unlike the tests that mount it, and the update is expected
        // to end in the storage toast.
        updateDialog().findViewById(R.id.exit_true).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("SD卡不可用，无法下载更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateOnMobileDataAsksFirst() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A mobile connection on "cmnet" makes Wel ask before downloading over mobile data.
        network(ConnectivityManager.TYPE_MOBILE, "cmnet");
        Dialog update = updateDialog();
        update.findViewById(R.id.exit_true).performClick();
        Dialog usage = ShadowDialog.getLatestDialog();
        assertTrue(usage != update && usage.isShowing());
        assertEquals("流量温馨提示", text(usage, R.id.text_tips));
        // Confirming the prompt sends the user to the system settings and finishes Wel instead of
        // downloading.
        usage.findViewById(R.id.exit_true).performClick();
        assertEquals(Settings.ACTION_SETTINGS,
                shadowOf(Wel.Welcome).getNextStartedActivity().getAction());
        assertTrue(Wel.Welcome.isFinishing());
    }

    @Test
    public void networkTypeFollowsTypeAndExtraInfo() {
        // Null constructor arguments suffice here because only getNetworkType is called, with the
        // application context.
        CheckVersionTask task = new CheckVersionTask(null, null);
        Context app = RuntimeEnvironment.getApplication();
        // A mobile network without extra info maps to 0; upper-case "CMNET" still gives
        // NETTYPE_CMNET, while "cmwap" gives NETTYPE_CMWAP and Wi-Fi gives NETTYPE_WIFI.
        network(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(0, task.getNetworkType(app));
        network(ConnectivityManager.TYPE_MOBILE, "CMNET");
        assertEquals(CheckVersionTask.NETTYPE_CMNET, task.getNetworkType(app));
        network(ConnectivityManager.TYPE_MOBILE, "cmwap");
        assertEquals(CheckVersionTask.NETTYPE_CMWAP, task.getNetworkType(app));
        network(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(CheckVersionTask.NETTYPE_WIFI, task.getNetworkType(app));
    }
}
