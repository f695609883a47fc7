/*
 * Holds one record mapped to the USER_MESSAGE table: a nullable id key plus sender, receiver,
 * text, type, send time and status fields. Sender and receiver ids are Strings here. msgid is the
 * only primitive, so it can never be null. The full constructor's second parameter is a primitive
 * long, so passing a null Long there throws NullPointerException on unboxing.
 */
package de.greenrobot.meetdao;

/**
 * Entity mapped to table "USER_MESSAGE".
 */
public class UserMessage {

    private Long id;
    /**
     * Primitive long: 0 in a new object, with no way to mark it missing, unlike the boxed fields.
     */
    private long msgid;
    private String senderid;
    private String sendername;
    private Integer sendersex;
    private String receiverid;
    private String receivername;
    private String message;
    private Integer messagetype;
    private Long senttime;
    private Integer status;

    /**
     * Leaves msgid at 0 and every other field null.
     */
    public UserMessage() {
    }

    /**
     * Parameter order follows the table's fields. The many String parameters can be swapped by
     * mistake without a compile error.
     */
    public UserMessage(Long id, long msgid, String senderid, String sendername, Integer sendersex, String receiverid, String receivername, String message, Integer messagetype, Long senttime, Integer status) {
        this.id = id;
        this.msgid = msgid;
        this.senderid = senderid;
        this.sendername = sendername;
        this.sendersex = sendersex;
        this.receiverid = receiverid;
        this.receivername = receivername;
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

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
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

    public String getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(String receiverid) {
        this.receiverid = receiverid;
    }

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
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
