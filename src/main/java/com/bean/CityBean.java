/*
 * Holds one province as parsed by JsonUnit.parseraw: a plate prefix, its query settings and its
 * cities. All fields are set once in the constructor and only read afterward, and the list
 * reference is stored as given.
 */
package com.bean;

import java.util.List;

/**
 * 一个省：车牌前缀 lsprefix、查询所需的车架号和发动机号位数，以及省内城市
 */
public class CityBean {
    private String lsprefix;
    private String carorg;
    private String frameno;
    private String engineno;
    private List<CityChild> mList;

    public CityBean(String lsprefix, String carorg, String frameno, String engineno,
            List<CityChild> mList) {
        this.lsprefix = lsprefix;
        this.carorg = carorg;
        this.frameno = frameno;
        this.engineno = engineno;
        this.mList = mList;
    }

    public String getLsprefix() {
        return lsprefix;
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

    public List<CityChild> getmList() {
        return mList;
    }
}
