/*
 * Carries device facts for JSON output. Jackson's field visibility ANY serializes the private
 * fields directly, so JSON names equal the field names and no getters are needed. Values come in
 * through one setter per field. Renaming a field renames its JSON key.
 */
package org.solriro.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * <p>Description: 设备信息的bean，其字段直接序列化为JSON
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class CaptureDevice {

    private String devId;
    private String model;
    private String cpu;
    private String ip;
    private String isp;
    private String mac;
    private String mobile;
    private String network;
    /**
     * A primitive long, so it is 0 when never set, while an unset String field stays null.
     */
    private long mem;
    private String os;
    private String ver;
    private String res;
    private String appVer;

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setMem(long mem) {
        this.mem = mem;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }
}
