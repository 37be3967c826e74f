/*
 * Walks the XML stream event by event and copies the text of the versionName, url and message tags
 * into a new UpdataInfo, wherever those tags appear. A repeated tag overwrites the earlier value,
 * and an absent tag leaves its field null. Malformed XML throws to the caller.
 */
package com.ralsanix;

import android.util.Xml;

import com.project.activity.common.UpdataInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析服务器的版本信息：&lt;info&gt;&lt;versionName/&gt;&lt;url/&gt;&lt;message/&gt;&lt;/info&gt;
 */
public class UpdataInfoParser {

    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        UpdataInfo info = new UpdataInfo();
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser
                .next()) {
            if (type == XmlPullParser.START_TAG) {
                if ("versionName".equals(parser.getName())) {
                    info.setVersionName(parser.nextText());
                } else if ("url".equals(parser.getName())) {
                    info.setUrl(parser.nextText());
                } else if ("message".equals(parser.getName())) {
                    info.setMessage(parser.nextText());
                }
            }
        }
        return info;
    }
}
