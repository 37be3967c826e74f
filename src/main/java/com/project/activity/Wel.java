/*
 * Starts a version check task at creation and handles its result messages on the main thread. An
 * available update opens the task's dialog. No update, a cancel, or a failed check all open Me and
 * close this screen. Storage and download errors only show a toast and leave the user here.
 * Welcome is a static reference to the most recently created instance.
 */
package com.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.thread.CheckVersionTask;

/**
 * 启动页：检查版本，无需更新时进入“我的”页面
 */
public class Wel extends BaseActivity {
    public static Wel Welcome;
    private CheckVersionTask task;

    /**
     * Reads the task field, so messages are only handled safely once onCreate has assigned it,
     * which happens before the task is started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CheckVersionTask.UPDATA_CLIENT:
                    task.showUpdataDialog(true);
                    break;
                // There is no break after the toast, so control falls into the navigation cases
                // below.
                case CheckVersionTask.GET_UNDATAINFO_ERROR:
                    Toast.makeText(getApplicationContext(), "检查更新失败", Toast.LENGTH_SHORT)
                            .show();
                    // 检查失败后照常进入
                case CheckVersionTask.UPDATA_NONEED:
                case CheckVersionTask.CANVEL:
                    // intent is assigned here but not declared in this class, so it belongs to
                    // BaseActivity, and it must be set before startIntent runs.
                    intent = new Intent(Wel.this, Me.class);
                    startIntent();
                    finish();
                    break;
                // This case and the download-error case only toast and stay on this screen;
                // nothing navigates onward.
                case CheckVersionTask.SDCARD_NOMOUNTED:
                    Toast.makeText(getApplicationContext(), "SD卡不可用，无法下载更新", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case CheckVersionTask.DOWN_ERROR:
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Welcome = this;
        setContentView(R.layout.wellayout);
        task = new CheckVersionTask(this, handler);
        task.start();
    }
}
