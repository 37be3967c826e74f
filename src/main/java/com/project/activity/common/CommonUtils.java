/*
 * Validates the add-car form in a fixed order and returns only the first prompt. For example,
 * check(false, true, "A1", "", "", "") skips the frame number and returns the engine-number
 * prompt; text made only of spaces counts as missing.
 */
package com.project.activity.common;

import com.ralsanix.ExampleUtil;

public class CommonUtils {

    /**
     * 检查添加车辆的输入：返回第一项缺少内容的提示，都已填写时返回 null。
     * 车架号、发动机号只在显示时（showf、showe）检查。
     */
    public static String check(boolean showf, boolean showe, String carcode,
            String frameno, String engineno, String cartype) {
        if (ExampleUtil.isEmpty(carcode)) {
            return "请输入车牌号";
        }
        if (showf && ExampleUtil.isEmpty(frameno)) {
            return "请输入车架号";
        }
        if (showe && ExampleUtil.isEmpty(engineno)) {
            return "请输入发动机号";
        }
        if (ExampleUtil.isEmpty(cartype)) {
            return "请选择车辆类型";
        }
        return null;
    }
}
