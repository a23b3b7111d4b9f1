/*
 * Read-only record of one exception on a joint waybill. Sender and receiver each have two address
 * parts plus a name and phone, followed by the sheet type, driver, time and reason, all as
 * strings.
 */
package com.renbevia.tnpd.bean;

/**
 * The exception record of a joint waybill.
 */
public class ExceptionJointBean {

    private String fromAddr1;
    private String fromAddr2;
    private String fromName;
    private String fromPhone;
    private String toAddr1;
    private String toAddr2;
    private String toName;
    private String toPhone;
    private String recordSheetType;
    private String driverName;
    /**
     * The time is kept as text rather than a number, so any sorting or date arithmetic must parse
     * it first.
     */
    private String time;
    private String reason;

    public String getFromAddr1() {
        return fromAddr1;
    }

    public String getFromAddr2() {
        return fromAddr2;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public String getToAddr1() {
        return toAddr1;
    }

    public String getToAddr2() {
        return toAddr2;
    }

    public String getToName() {
        return toName;
    }

    public String getToPhone() {
        return toPhone;
    }

    public String getRecordSheetType() {
        return recordSheetType;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getTime() {
        return time;
    }

    public String getReason() {
        return reason;
    }
}
