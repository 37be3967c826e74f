/*
 * Holds one city of a province, as read from raw/city by JsonUnit.parseraw. Values are fixed at
 * construction and exposed only through getters; the class itself never falls back to the
 * province, so callers have to apply that rule.
 */
package com.bean;

/**
 * 省内的一个城市：车牌第二位 lsnum 和查询所需的车架号、发动机号位数，"" 表示沿用省的设置
 */
public class CityChild {
    private String city;
    private String lsnum;
    private String carorg;
    private String frameno;
    private String engineno;

    public CityChild(String city, String lsnum, String carorg, String frameno,
            String engineno) {
        this.city = city;
        this.lsnum = lsnum;
        this.carorg = carorg;
        this.frameno = frameno;
        this.engineno = engineno;
    }

    public String getCity() {
        return city;
    }

    public String getLsnum() {
        return lsnum;
    }

    public String getCarorg() {
        return carorg;
    }

    public String getFrameno() {
        return frameno;
    }

    public String getEngineno() {
        return engineno;
    }
}
