/*
 * Supplies behaviour that the pages inherit. onCreate records whether a network connection exists
 * once, at creation, so later changes are not seen. startMSG and endMSG share animationDrawable:
 * startMSG must run first, after the subclass has assigned but_Loading an ImageView whose drawable
 * is an AnimationDrawable. Subclasses set intent and then call startIntent to move to another
 * page.
 */
package com.project.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 所有页面的基类：网络状态、等待动画、点击和页面跳转
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    public ImageView but_Loading;
    public AnimationDrawable animationDrawable;
    /** 回调收到的服务器应答 */
    public String result;
    /** 页面创建时是否有网络连接 */
    public boolean isNetWork;
    /** startIntent() 要打开的页面 */
    public Intent intent;

    /** Lets subclasses name View.OnClickListener as OnClickListener. */
    public interface OnClickListener extends View.OnClickListener {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A null info means no active network, and an active but unconnected one also counts as
        // offline.
        isNetWork = info != null && info.isConnected();
    }

    public void setBack(int id, Activity activity, View.OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
    }

    /** 显示等待动画，等待期间 view 不可点击 */
    public void startMSG(View view) {
        animationDrawable = (AnimationDrawable) but_Loading.getDrawable();
        but_Loading.setVisibility(View.VISIBLE);
        animationDrawable.start();
        view.setEnabled(false);
    }

    /** 结束等待动画，view 恢复可点击并显示 text */
    public void endMSG(TextView view, String text) {
        // Uses the drawable stored by startMSG; before any startMSG call animationDrawable is
        // still null.
        animationDrawable.stop();
        but_Loading.setVisibility(View.GONE);
        view.setEnabled(true);
        view.setText(text);
    }

    public void startIntent() {
        // A null intent makes this a no-op.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
