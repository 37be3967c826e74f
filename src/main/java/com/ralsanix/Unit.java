package com.ralsanix;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Unit {

    /** 屏幕宽度（像素） */
    public static int getWidth(Context cxt) {
        return cxt.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（像素） */
    public static int getHeight(Context cxt) {
        return cxt.getResources().getDisplayMetrics().heightPixels;
    }

    /** Shows view in a CustomDialog; a height or width of 0 leaves that side to the content. */
    public static Dialog showMsg(Context cxt, View view, int height, int width) {
        return new DialogUntil(null).styleDialog(cxt, 0, view,
                width == 0 ? LayoutParams.WRAP_CONTENT : width,
                height == 0 ? LayoutParams.WRAP_CONTENT : height, null, null, null, null);
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readString(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        is.close();
        return bytes.toString("UTF-8");
    }
}
