/*
 * Turns JSON into beans and maps for the pages. parseraw reads the bundled raw/city array into
 * CityBean and CityChild objects, and the other methods read server replies. Parse failures are
 * caught and become -1, an error message, or a list holding whatever was read before the failure.
 */
package com.ralsanix;

import android.content.Context;

import com.bean.CityBean;
import com.bean.CityChild;
import com.project.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 raw/city 和服务器的 JSON 应答 {"status":0,"msg":"ok",...}
 */
public class JsonUnit {
    private static final String[] WZ_KEYS = {"time", "address", "content", "price", "score"};

    /** 车牌前缀：raw/city 中各省的 lsprefix，顺序相同 */
    public static List<String> parseCCode() {
        // This list is fixed in code rather than read from raw/city, so it has to be edited by
        // hand whenever the provinces there change.
        return Arrays.asList("京", "沪", "粤");
    }

    /** 读取 raw/city 中的省和城市 */
    public static List<CityBean> parseraw(Context cxt) {
        List<CityBean> list = new ArrayList<CityBean>();
        try {
            // A missing key or a malformed entry jumps to the catch, so the provinces before the
            // bad one are kept and the rest are dropped.
            JSONArray provinces = new JSONArray(
                    Unit.readString(cxt.getResources().openRawResource(R.raw.city)));
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                JSONArray cities = p.getJSONArray("list");
                List<CityChild> children = new ArrayList<CityChild>();
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject c = cities.getJSONObject(j);
                    children.add(new CityChild(c.getString("city"), c.getString("lsnum"),
                            c.getString("carorg"), c.getString("frameno"),
                            c.getString("engineno")));
                }
                list.add(new CityBean(p.getString("lsprefix"), p.getString("carorg"),
                        p.getString("frameno"), p.getString("engineno"), children));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** 添加车辆的结果：应答的 status，0 为成功；无法解析时为 -1 */
    public static int parseAddcar(String result) {
        try {
            // For example, {"status":0} gives 0 and {"status":3} gives 3; text that is not a JSON
            // object, or that has no integer status, gives -1.
            return new JSONObject(result).getInt("status");
        } catch (JSONException e) {
            return -1;
        }
    }

    /** status 不为 0 时应答的 msg，否则为 null */
    public static String getErrorMsg(String result) {
        try {
            JSONObject o = new JSONObject(result);
            return o.getInt("status") == 0 ? null : o.getString("msg");
        } catch (JSONException e) {
            // An unparsable reply returns the exception's message, which is not null, so callers
            // treat it as an error.
            return e.getMessage();
        }
    }

    /** 违章记录 result.list：每条一个 map，键为 time、address、content、price、score */
    public static List<Map<String, String>> parseWZ(String result) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONArray items = new JSONObject(result).getJSONObject("result").getJSONArray("list");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                for (String key : WZ_KEYS) {
                    // optString turns a missing key into "" and a number into text, so
                    // {"price":200} gives "200" and absent fields read as empty strings.
                    map.put(key, item.optString(key));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
