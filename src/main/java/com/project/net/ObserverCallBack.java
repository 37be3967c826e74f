package com.project.net;

/**
 * 网络请求的回调：data 为服务器应答，请求失败或超时为 null；url 为发起请求时给的编号
 */
public interface ObserverCallBack {
    void back(String data, int url);
}
