/*
 * Collects a vehicle's plate prefix, plate number and vehicle type, plus frame and engine numbers
 * where the region needs them, and posts them as a new vehicle for the current user. Each edit of
 * the plate field looks up the region name through CItyCodeUnit. Once a region is known, initFE
 * reads the bundled region table to decide which of the frame and engine rows to show and how many
 * characters each hint asks for. The showf and showe flags set there feed the validation in
 * onClick, and carorg goes into the request body. The network reply reaches callbackData, is
 * stored in the inherited result field and handed to handler, which ends the loading state and
 * either closes the screen or shows a toast.
 */
package com.project.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.CityBean;
import com.bean.CityChild;
import com.project.activity.common.CommonUtils;
import com.project.activity.common.TruckPreferences;
import com.project.net.AnsynHttpRequest;
import com.project.net.ObserverCallBack;
import com.ralsanix.CItyCodeUnit;
import com.ralsanix.JsonUnit;
import com.ralsanix.Unit;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity {
    ImageButton selectjiashizheng1;
    ImageButton selectjiashizheng2;
    EditText carcode;
    EditText carinfo;
    TextView carengineno;
    ImageButton choosecitycode;
    TextView cartype, cityinfo;
    TextView citycode;
    Button btn_select;
    private String token;
    private String user;
    /**
     * Region rules filled in by initFE. carorg is sent as it is. frameno and engineno hold the
     * required character count as text, where "100" means the full number and "0" means the field
     * is not needed.
     */
    private String frameno = null;
    private String engineno = null;
    private String carorg = null;
    /**
     * Whether the frame and engine fields must be filled, passed to CommonUtils.check. Only initFE
     * changes them, so both stay true until a region has been matched.
     */
    private boolean showf = true;
    private boolean showe = true;
    RelativeLayout citylayout, fadongji, chejiahao;
    /**
     * Last region entry whose prefix matched citycode. It is not cleared between lookups, so a
     * lookup that matches nothing keeps the earlier entry.
     */
    private CityBean bean;
    private List<CityBean> listbean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        // The launching intent must carry extras with "token" and "userid". Both are used by
        // requestAddCar, the token as a form field and the user id in the request path.
        token = getIntent().getExtras().getString("token");
        user = getIntent().getExtras().getString("userid");
        init();

    }


    /**
     * Binds views through TruckPreferences.find and routes clicks of the licence buttons, the type
     * field, the prefix chooser and the save button to onClick. The loading button's drawable must
     * be an AnimationDrawable or the cast fails.
     */
    private void init() {
        setBack(R.id.testBack, this, this);
        cityinfo = TruckPreferences.find(R.id.cityinfo, this);
        cityinfo.setClickable(false);
        selectjiashizheng1 = TruckPreferences.find(R.id.selectjiashizheng1,
                this);
        selectjiashizheng2 = TruckPreferences.find(R.id.selectjiashizheng2,
                this);
        selectjiashizheng1.setOnClickListener(this);
        selectjiashizheng2.setOnClickListener(this);
        choosecitycode = TruckPreferences.find(R.id.choosecitycode, this);
        citycode = TruckPreferences.find(R.id.citycode, this);
        btn_select = TruckPreferences.find(R.id.btn_select,
                this);
        but_Loading = TruckPreferences.find(R.id.but_Loading, this);
        animationDrawable = (AnimationDrawable) but_Loading
                .getDrawable();
        carcode = TruckPreferences.find(R.id.carcode, this);
        carinfo = TruckPreferences.find(R.id.carinfo, this);
        carengineno = TruckPreferences.find(R.id.carengineno, this);
        citylayout = TruckPreferences.find(R.id.citylayout, this);
        cartype = TruckPreferences.find(R.id.cartype, this);
        fadongji = TruckPreferences.find(R.id.fadongji, this);
        chejiahao = TruckPreferences.find(R.id.chejiahao, this);
        cartype.setOnClickListener(this);
        choosecitycode.setOnClickListener(this);
        btn_select.setOnClickListener(this);
        // Re-evaluates the region on every change of the plate text, combining the prefix chosen
        // in citycode with the typed number.
        carcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String ss = CItyCodeUnit.getCityName(
                        citycode.getText().toString(), s.toString(),
                        TestActivity.this);
                // A null name means the prefix and number match no region, so the row is shown
                // with red error text. The value "start" hides the row. Any other value is the
                // region name, shown in black, after which initFE updates the frame and engine
                // rules for that region.
                if (ss == null) {
                    citylayout.setVisibility(View.VISIBLE);
                    cityinfo.setText("车牌号所在城市有误");
                    cityinfo.setTextColor(getResources().getColor(R.color.red));
                } else {
                    if (ss.equals("start")) {
                        citylayout.setVisibility(View.GONE);
                    } else {
                        citylayout.setVisibility(View.VISIBLE);
                        cityinfo.setText(ss);
                        cityinfo.setTextColor(getResources().getColor(
                                R.color.black));
                        initFE();
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Runs after every edit, including the delayed upper-case setText from toBigWord. It
            // moves the cursor to the end because replaced text does not keep it there.
            @Override
            public void afterTextChanged(Editable s) {
                toBigWord();
                Editable etext = carcode.getText();
                Selection.setSelection(etext, etext.length());
            }
        });

    }

    /**
     * Upper-cases the plate 300 ms after an edit whose text has any lowercase ASCII letter. One
     * delayed runnable is posted per such letter, and each sets the same captured text. For
     * example, "aB1" posts one runnable that sets "AB1". That setText fires the watcher again, but
     * the upper-case text posts nothing, so the cycle stops.
     */
    private void toBigWord() {
        final String s1 = carcode.getText().toString();
        if (!s1.equals("") && s1 != null) {
            for (int i = 0; i < s1.length(); i++) {
                if (s1.charAt(i) >= 'a' && s1.charAt(i) <= 'z') {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            carcode.setText(s1.toUpperCase());
                        }
                    }, 300);

                }
            }

        }

    }

    /**
     * Resolves the frame, engine and carorg rules for the current prefix and displayed region
     * name, then shows or hides the frame and engine rows and sets their hints. JsonUnit.parseraw
     * is read again on every call.
     */
    private void initFE() {
        listbean = JsonUnit.parseraw(this);
        String cc = citycode.getText().toString().trim();
        String ci = cityinfo.getText().toString().trim();
        // Scans every entry, so when several entries share the prefix the last one wins.
        if (listbean != null && listbean.size() > 0) {
            for (int i = 0; i < listbean.size(); i++) {
                if (listbean.get(i).getLsprefix().equals(cc)) {
                    bean = listbean.get(i);
                }
            }
        }
        if (bean != null) {
            List<CityChild> mchild = bean.getmList();
            // Regions without child cities use the prefix entry's values directly. Otherwise only
            // a child whose city equals the displayed region name applies, and each of its empty
            // values falls back to the parent's. If no child matches, the three fields keep their
            // previous values.
            if (mchild == null || mchild.size() <= 0) {
                carorg = bean.getCarorg();
                frameno = bean.getFrameno();
                engineno = bean.getEngineno();
            } else {
                for (int i = 0; i < mchild.size(); i++) {
                    if (mchild.get(i).getCity().equals(ci)) {
                        if (!mchild.get(i).getCarorg().equals("")) {
                            carorg = mchild.get(i).getCarorg();
                        } else {
                            carorg = bean.getCarorg();
                        }
                        if (!mchild.get(i).getFrameno().equals("")) {
                            frameno = mchild.get(i).getFrameno();
                        } else {
                            frameno = bean.getFrameno();
                        }
                        if (!mchild.get(i).getEngineno().equals("")) {
                            engineno = mchild.get(i).getEngineno();
                        } else {
                            engineno = bean.getEngineno();
                        }
                    }
                }
            }
        }
        // "100" asks for the whole number, and "0" hides the row and clears showf. Any other
        // non-empty value is a count, so "6" gives a hint asking for the last 6 characters. An
        // empty frameno changes nothing here.
        if (frameno != null) {
            if (!frameno.equals("100") && !frameno.equals("0")
                    && !frameno.equals("")) {
                chejiahao.setVisibility(View.VISIBLE);
                carinfo.setHint("请输入车架号后" + frameno + "位");
                showf = true;
            } else if (frameno.equals("100")) {
                chejiahao.setVisibility(View.VISIBLE);
                carinfo.setHint("请输入完整车架号");
                showf = true;
            } else if (frameno.equals("0")) {
                chejiahao.setVisibility(View.GONE);
                showf = false;
            }
        }
        if (engineno != null) {
            if (!engineno.equals("100") && !engineno.equals("")
                    && !engineno.equals("0")) {
                fadongji.setVisibility(View.VISIBLE);
                showe = true;
                carengineno.setHint("请输入发动机号后" + engineno + "位");
            } else if (engineno.equals("100")) {
                fadongji.setVisibility(View.VISIBLE);
                showe = true;
                carengineno.setHint("请输入完整发动机号");
            } else if (engineno.equals("0")) {
                fadongji.setVisibility(View.GONE);
                showe = false;
            } else if (engineno.equals("")) {
                fadongji.setVisibility(View.GONE);
                showe = false;

            }
        }

    }

    /**
     * Created with the activity, so its messages run on that thread, where the views can be
     * touched. Both cases restore the save button's text through endMSG.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    endMSG(btn_select, "保存信息");
                    // Parses the reply that callbackData kept in result. A status of 0 means the
                    // vehicle was added and the screen closes. Any other status keeps the form
                    // open for another try.
                    int server = JsonUnit.parseAddcar(result);
                    if (server == 0) {
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                // Sent by callbackData when no data came back, and reported as a network timeout.
                case 11:
                    endMSG(btn_select, "保存信息");
                    Toast.makeText(getApplicationContext(), "网络超时，请检查网络后重试！",
                            Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    /**
     * Receives the reply of requestAddCar, tagged with request id 1; other ids are ignored. It
     * only stores data and posts a message, leaving all view work to handler.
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
                            // Stored in the inherited field before posting because the message
                            // carries no payload and handler reads result.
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
     * Handles every click listener set in init. The grid dialog layout is inflated up front for
     * the prefix and vehicle-type pickers. After the switch, the inherited startIntent runs and
     * intent is cleared on every click, whatever branch was taken.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        View view = getLayoutInflater().inflate(R.layout.c, null);
        final GridView gvforcity = view.findViewById(R.id.gvforcity);
        switch (v.getId()) {
            default:
                // Any other clicked view shows the driving licence sample
                view = getLayoutInflater().inflate(R.layout.jiashizheng, null);
                // Passes size arguments of 0 to Unit.showMsg, unlike the pickers, which size their
                // dialogs from the screen. Tapping the sample image closes the dialog.
                final Dialog dialog = Unit.showMsg(this, view, 0, 0);
                view.findViewById(R.id.imagejsz).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                            }
                        });

                break;
            // Lists the plate prefixes from JsonUnit.parseCCode in a dialog sized from 80% of the
            // screen height and 70% of its width. Choosing one writes it to citycode, which the
            // plate watcher reads on the next edit.
            case R.id.choosecitycode:
                final List<String> ll = JsonUnit.parseCCode();

                final Dialog dialog1 = Unit.showMsg(this, view, (int) (Unit
                                .getHeight(this) * 0.8),
                        (int) (Unit.getWidth(this) * 0.7));
                gvforcity.setAdapter(new ArrayAdapter<String>(this,
                        R.layout.cchild, R.id.tvforc, ll));
                gvforcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        citycode.setText(ll.get(position));
                        dialog1.dismiss();
                    }
                });
                break;
            case R.id.testBack:
                finish();
                break;
            // These display names are written to cartype and later passed to
            // TruckPreferences.parsecarName to build lstype in requestAddCar.
            case R.id.cartype:
                final String[] s = {"大型汽车", "小型汽车", "挂车", "两，三轮摩托车"};
                final Dialog dialog2 = Unit.showMsg(this, view, (int) (Unit
                                .getHeight(this) * 0.4),
                        (int) (Unit.getWidth(this) * 0.7));
                gvforcity.setAdapter(new ArrayAdapter<String>(this,
                        R.layout.cchild, R.id.tvforc, s));
                gvforcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        cartype.setText(s[position]);
                        dialog2.dismiss();
                    }
                });
                break;
            case R.id.btn_select:
                // When the inherited isNetWork is false, the tap does nothing. CommonUtils.check
                // receives the showf and showe flags from initFE. A null result means the form
                // passed, so the loading state and the request start; otherwise the returned text
                // is shown as a toast.
                if (isNetWork) {
                    String bc = CommonUtils.check(showf, showe,
                            carcode.getText().toString(),
                            carinfo.getText().toString(),
                            carengineno.getText().toString(), cartype.getText()
                                    .toString());
                    if (bc == null) {
                        startMSG(btn_select);
                        requestAddCar();
                    } else {
                        Toast.makeText(getApplicationContext(), bc, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        startIntent();
        intent = null;

    }

    /**
     * Builds the vehicle as a JSON object and posts it with the token as form fields. Request id 1
     * routes the reply to the matching case in callbackData. The frame and engine values are sent
     * as typed, even when their rows are hidden.
     */
    private void requestAddCar() {
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("carorg", carorg);
            jsonobject.put("lsprefix", citycode.getText().toString());
            jsonobject.put("lsnum", carcode.getText().toString());
            jsonobject.put("lstype",
                    TruckPreferences.parsecarName(cartype.getText().toString()));
            jsonobject.put("frameno", carinfo.getText().toString());
            jsonobject.put("engineno", carengineno.getText().toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("data", jsonobject.toString()));
        try {
            AnsynHttpRequest.requestByPost(this, callbackData, 1,
                    "https://service.example/taurus/truck/user/" + user + "/add",
                    params, true, false, handler);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }
}
