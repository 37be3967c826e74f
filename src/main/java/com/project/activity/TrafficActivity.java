/*
 * Shows the traffic violations of one vehicle whose details arrive as intent extras. Each time the
 * activity starts, onStart puts the plate button into its loading state and posts the vehicle with
 * the token to the violations service. callbackData stores the reply in the inherited result field
 * and posts a message. handler then either shows the server's error text or parses the records
 * into mList and binds them through MAdapter, one row per record.
 */
package com.project.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.project.activity.common.TruckPreferences;
import com.project.net.AnsynHttpRequest;
import com.project.net.ObserverCallBack;
import com.ralsanix.JsonUnit;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficActivity extends BaseActivity {
    TextView tvfortips;
    ListView lvfortraffic;
    Button tvforcarcode;
    List<Map<String, String>> mList;
    MAdapter adapter;
    String mTips;
    String Mcarcode;
    private String token;
    private String userid;
    private String lsprefix;
    private String lsnum;
    private String lstype;
    private String frameno;
    private String engineno;
    private String carorg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic);
        token = getIntent().getExtras().getString("token");
        userid = getIntent().getExtras().getString("userid");
        lsprefix = getIntent().getExtras().getString("lsprefix");
        lsnum = getIntent().getExtras().getString("lsnum");
        lstype = getIntent().getExtras().getString("lstype");
        frameno = getIntent().getExtras().getString("frameno");
        engineno = getIntent().getExtras().getString("engineno");
        carorg = getIntent().getExtras().getString("carorg");
        init();

    }

    /**
     * Runs on every start, including a return from another screen, so the list is requested again
     * each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startMSG(tvforcarcode);
        requestViolations();
    }

    private void init() {
        but_Loading = TruckPreferences.find(R.id.but_Loading, this);
        tvforcarcode = TruckPreferences.find(R.id.tvforcarcode,
                this);
        // Plate label that endMSG restores on the button once a reply or timeout arrives.
        Mcarcode = lsprefix + lsnum;
        tvfortips = TruckPreferences.find(R.id.tvfortips, this);
        lvfortraffic = TruckPreferences.find(R.id.lvfortraffic,
                this);
    }

    /**
     * Shows a tip when the parsed list is empty, then binds a new adapter over mList.
     */
    private void initView() {
        if (mList.size() == 0) {
            tvfortips.setVisibility(View.VISIBLE);
            tvfortips.setText("没有违章纪录");
        } else {
            tvfortips.setVisibility(View.GONE);
        }

        adapter = new MAdapter(mList, this);
        lvfortraffic.setAdapter(adapter);
    }

    /**
     * Both cases restore the button label before updating the view; case 11 reports a timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    endMSG(tvforcarcode, Mcarcode);
                    // A non-null error message in the reply takes precedence. It is shown with a
                    // trailing "!", and the list is left as it was.
                    if (JsonUnit.getErrorMsg(result) != null) {
                        tvfortips.setVisibility(View.VISIBLE);
                        tvfortips.setText(JsonUnit.getErrorMsg(result) + "!");
                    } else {
                        mList = JsonUnit.parseWZ(result);
                        initView();
                    }

                    break;
                case 11:
                    endMSG(tvforcarcode, Mcarcode);
                    Toast.makeText(getApplicationContext(),
                            "网络超时，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    /**
     * Reply of requestViolations, tagged with request id 1. Null data is reported as message 11,
     * and anything else is stored in result for handler.
     */
    private ObserverCallBack callbackData = new ObserverCallBack() {
        @Override
        public void back(String data, int url) {
            switch (url) {
                case 1:
                    if (data == null) {
                        handler.sendEmptyMessage(11);
                    } else {
                        try {
                            result = data;
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }

        }
    };

    /**
     * Sends the vehicle fields exactly as received in the extras, wrapped as JSON in the "data"
     * field next to "token".
     */
    private void requestViolations() {
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("carorg", carorg);
            jsonobject.put("lsprefix", lsprefix);
            jsonobject.put("lsnum", lsnum);
            jsonobject.put("lstype", lstype);
            jsonobject.put("frameno", frameno);
            jsonobject.put("engineno", engineno);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("data", jsonobject.toString()));
        try {
            AnsynHttpRequest.requestByPost(this, callbackData, 1,
                    "https://service.example/taurus/survery/user/" + userid,
                    params, true, false, handler);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back finishes the activity. False is returned for every key, and super.onKeyDown is never
     * called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }

    /**
     * Maps each violation record to a trafficitem row, reusing recycled rows through a ViewHolder
     * stored as their tag.
     */
    public class MAdapter extends BaseAdapter {
        List<Map<String, String>> mlist;
        Context context;
        ViewHolder holder;

        public MAdapter(List<Map<String, String>> mlist, Context context) {
            this.mlist = mlist;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mlist != null ? mlist.size() : 0;
        }

        /**
         * Items and ids are not used by this screen; getView reads the list directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.trafficitem, null);
                holder.tvfortime = convertView
                        .findViewById(R.id.tvfortime);
                holder.addressinfo = convertView
                        .findViewById(R.id.addressinfo);
                holder.forreason = convertView
                        .findViewById(R.id.forreason);
                holder.formoney = convertView
                        .findViewById(R.id.formoney);
                holder.forscore = convertView
                        .findViewById(R.id.forscore);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row reads the keys time, address, content, price and score. A missing key shows
            // as empty text.
            holder.tvfortime.setText(mlist.get(position).get("time"));
            holder.addressinfo.setText(mlist.get(position).get("address"));
            holder.forreason.setText(mlist.get(position).get("content"));
            holder.formoney.setText(mlist.get(position).get("price"));
            holder.forscore.setText(mlist.get(position).get("score"));
            return convertView;
        }

        class ViewHolder {
            TextView tvfortime;
            TextView addressinfo;
            TextView forreason;
            TextView formoney;
            TextView forscore;
        }
    }
}
