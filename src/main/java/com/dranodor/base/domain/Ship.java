package com.dranodor.base.domain;

import java.util.List;

/**
 * The delivery tracking of an order: its state (3 = signed for) and the trace, one station per
 * entry.
 */
public class Ship {

    private int status;//物流状态
    private List<TracesBean> traces;//物流轨迹

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<TracesBean> getTraces() {
        return traces;
    }

    public void setTraces(List<TracesBean> traces) {
        this.traces = traces;
    }

    public static class TracesBean {

        private String acceptTime;//时间, 如 "2018-01-01 12:00:00"
        private String acceptStation;//描述

        public String getAcceptTime() {
            return acceptTime;
        }

        public void setAcceptTime(String acceptTime) {
            this.acceptTime = acceptTime;
        }

        public String getAcceptStation() {
            return acceptStation;
        }

        public void setAcceptStation(String acceptStation) {
            this.acceptStation = acceptStation;
        }
    }
}
