/*
 * Holds one row of the WIFI_QUN_MESSAGE table as a plain mutable object that WifiQunMessageDao
 * fills from cursors and reads for inserts and updates. Every field except messageid is a wrapper
 * type, so a NULL column stays null; messageid is a primitive long and defaults to 0. The id stays
 * null until the DAO writes the inserted row id back through setId.
 */
package de.greenrobot.meetdao;

/**
 * Entity mapped to table "WIFI_QUN_MESSAGE".
 */
public class WifiQunMessage {

    /**
     * Null until inserted; the DAO then leaves parameter 1 as NULL so SQLite assigns the row id.
     */
    private Long id;
    private String qunid;
    /**
     * Primitive, matching the NOT NULL MESSAGEID column, so it can never hold null.
     */
    private long messageid;
    private String senderid;
    private String sendername;
    private Integer sendersex;
    private String message;
    private Integer messagetype;
    private Long senttime;
    private Integer status;

    /**
     * Leaves every field null and messageid at 0 for callers to set afterwards.
     */
    public WifiQunMessage() {
    }

    /**
     * Parameter order equals the column order, which WifiQunMessageDao.readEntity relies on when
     * it passes cursor values by position.
     */
    public WifiQunMessage(Long id, String qunid, long messageid, String senderid, String sendername, Integer sendersex, String message, Integer messagetype, Long senttime, Integer status) {
        this.id = id;
        this.qunid = qunid;
        this.messageid = messageid;
        this.senderid = senderid;
        this.sendername = sendername;
        this.sendersex = sendersex;
        this.message = message;
        this.messagetype = messagetype;
        this.senttime = senttime;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQunid() {
        return qunid;
    }

    public void setQunid(String qunid) {
        this.qunid = qunid;
    }

    public long getMessageid() {
        return messageid;
    }

    public void setMessageid(long messageid) {
        this.messageid = messageid;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public Integer getSendersex() {
        return sendersex;
    }

    public void setSendersex(Integer sendersex) {
        this.sendersex = sendersex;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(Integer messagetype) {
        this.messagetype = messagetype;
    }

    public Long getSenttime() {
        return senttime;
    }

    public void setSenttime(Long senttime) {
        this.senttime = senttime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
