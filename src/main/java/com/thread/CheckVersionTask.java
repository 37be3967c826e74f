/*
 * Compares a remote version description with the installed app's versionName on a background
 * thread and reports the result to the given Handler as one of the message codes below. The
 * Handler's owner then calls showUpdataDialog on the UI thread, which reads the info field that
 * run fills, so run must have succeeded first. Accepting the update checks external storage and
 * the network type, may ask about mobile data, and then downloads the APK on another thread. The
 * download is checked for the same signing as the installed app before the package installer
 * opens. Failures at each stage are sent as Handler messages instead of being thrown.
 */
package com.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.project.activity.Wel;
import com.project.activity.common.UpdataInfo;
import com.ralsanix.DialogUntil;
import com.ralsanix.DialogUntil.DialogListener;
import com.ralsanix.DownLoadManager;
import com.ralsanix.ExampleUtil;
import com.ralsanix.Unit;
import com.ralsanix.UpdataInfoParser;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 版本检测线程
 * 
 * */
public class CheckVersionTask extends Thread {
	private Context cxt;
	private Handler handler;
	/**
	 * These are Message.what codes sent to handler; the receiver decides how to react to each one.
	 */
	public static final int UPDATA_NONEED = 4;
	public static final int UPDATA_CLIENT = 5;
	public static final int GET_UNDATAINFO_ERROR = 6;
	public static final int SDCARD_NOMOUNTED = 7;
	public static final int DOWN_ERROR = 8;
	public static final int CANVEL = 9;
	private String title = "流量温馨提示";
	private String bfalse = "继续下载";
	private String btrue = "连接WIFI";
	/**
	 * Filled by run and read later by showUpdataDialog and downLoadApk.
	 */
	private UpdataInfo info;
	private InputStream is;

	/**
	 * 网络类型:1表示wifi,2表示cmwap(彩信接入点),3表示cmnet(移动流量)
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	public CheckVersionTask(Context cxt, Handler handler) {
		this.cxt = cxt;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			String path = "http://service.example/taurus/truck/version";
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// is is only assigned on a 200 response; any exception in this block, including a
			// parse failure or a null info, becomes GET_UNDATAINFO_ERROR.
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
			}
			info = UpdataInfoParser.getUpdataInfo(is);
			conn.disconnect();
			// Uses exact string equality, so any difference yields UPDATA_CLIENT: remote "1.2"
			// against installed "1.3" still sends UPDATA_CLIENT.
			if (info.getVersionName().equals(getVersionName())) {
				Message msg = new Message();
				msg.what = UPDATA_NONEED;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = UPDATA_CLIENT;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = GET_UNDATAINFO_ERROR;
			handler.sendMessage(msg);
		}
	}

	/**
	 * @return 当前程序版本名
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = cxt.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				cxt.getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * Shows a dialog at 90% of Unit.getWidth and 30% of Unit.getHeight with the server's message;
	 * it must run on the UI thread with a context that can host a dialog.
	 */
	public void showUpdataDialog(boolean iswel) {

		new DialogUntil(new DialogListener() {

			@Override
			public void gettrue() {
				// 判断SD
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 判断网络 1wifi 2cmwap 3cmnet 0脱机
					WiFistates(cxt);
				} else {
					// When external storage is not mounted, nothing is downloaded and
					// SDCARD_NOMOUNTED is sent instead.
					Message msg = new Message();
					msg.what = SDCARD_NOMOUNTED;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void getfalse() {
				// Declining the update sends CANVEL.
				Message msg = new Message();
				msg.what = CANVEL;
				handler.sendMessage(msg);
			}

		}).styleDialog(cxt, 0, null, (int) (Unit.getWidth(cxt) * 0.9f),
				(int) (Unit.getHeight(cxt) * 0.3f), info.getMessage(), "版本更新",
				"更新", "暂不更新");
	}

	/**
	 * 下载apk
	 */
	protected void downLoadApk() {
		// The dialog is passed with the URL to DownLoadManager.getFileFromServer; the back key and
		// outside touches cannot close it, so only the worker thread dismisses it.
		final ProgressDialog pd = new ProgressDialog(cxt);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCancelable(false);// 设置进度条不可以按退回键取消
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(
							info.getUrl(), pd);
					sleep(1000); // 休眠1秒
					// A null file or a signing mismatch throws into the catch, which sends
					// DOWN_ERROR and skips installation.
					if (!hasAppSignature(file)) {
						throw new SecurityException("安装包签名不一致");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条窗口
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					pd.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 判断下载的APK是否与当前程序使用相同的签名
	 */
	private boolean hasAppSignature(File file) {
		// Returns true only when the archive and the installed package both report non-empty
		// signature arrays that are equal element by element, in order; for example, installed [A]
		// against archive [A, B] gives false.
		if (file == null) {
			return false;
		}
		PackageManager pm = cxt.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(cxt.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			return own != null && own.length > 0
					&& Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装APK文件
	 */
	protected void installApk(File file) {
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context; the APK is
		// passed as a file Uri with the package-archive MIME type.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		cxt.startActivity(intent);
	}

	/**
	 * Uses integer math, so a 1080 by 1920 result gives pw 972 and ph 640.
	 */
	private void WiFistates(final Context cxt) {
		int pw = Unit.getWidth(cxt) * 9 / 10;
		int ph = Unit.getHeight(cxt) / 3;
		// On either mobile type, a data-usage dialog appears: its positive button opens system
		// Settings and finishes Wel.Welcome, and its negative button downloads. Wi-Fi downloads at
		// once, and type 0 does nothing.
		switch (getNetworkType(cxt)) {
		case NETTYPE_CMNET:
			new DialogUntil(new DialogListener() {
				@Override
				public void gettrue() {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					cxt.startActivity(intent);
					Wel.Welcome.finish();
				}

				@Override
				public void getfalse() {
					downLoadApk();

				}
			}).styleDialog(
					cxt,
					0,
					null,
					pw,
					ph,
					"您正处于移动网络，继续下载将产生流量消耗，建议使用WLAN下载",
					title, btrue, bfalse);
			break;
		case NETTYPE_CMWAP:
			new DialogUntil(new DialogListener() {
				@Override
				public void gettrue() {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					cxt.startActivity(intent);
					Wel.Welcome.finish();
				}

				@Override
				public void getfalse() {
					downLoadApk();
				}
			}).styleDialog(
					cxt,
					0,
					null,
					pw,
					ph,
					"您正处于移动网络，继续下载将产生流量消耗，建议使用WLAN下载",
					title, btrue, bfalse);
			break;
		case NETTYPE_WIFI:
			downLoadApk();
			break;
		default:
			break;
		}

	}

	/**
	 * Returns 0 when there is no active network, for types other than mobile and Wi-Fi, and for
	 * mobile when ExampleUtil.isEmpty accepts the extra info. Mobile extra info equal to "cmnet"
	 * in any letter case gives NETTYPE_CMNET, and any other value gives NETTYPE_CMWAP.
	 */
	public int getNetworkType(Context cxt) {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();

			if (!ExampleUtil.isEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}
}
