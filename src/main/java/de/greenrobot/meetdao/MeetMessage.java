/*
 * Mutable record for one message: a Long id, a separate message id, sender and receiver ids with
 * names, the text, an integer type, a Long send time, an integer status and a Boolean direction
 * flag. All fields are boxed, so any of them may be null, including iscoming; a caller unboxing it
 * into a boolean while it is unset gets a NullPointerException.
 */
package de.greenrobot.meetdao;

public class MeetMessage {

    /**
     * id and msgid are separate fields with no link kept between them; setting one never changes
     * the other.
     */
    private Long id;
    private Long msgid;
    private Long senderid;
    private String sendername;
    private Long receiverid;
    private String receivername;
    private String message;
    private Integer msgtype;
    /**
     * Like Chat's lasttime, this Long carries no unit or format check.
     */
    private Long senttime;
    private Integer status;
    private Boolean iscoming;

    public MeetMessage() {
    }

    /**
     * Fills only id; every other field, iscoming included, stays null.
     */
    public MeetMessage(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field declaration order, eleven in all, id first and iscoming last.
     */
    public MeetMessage(Long id, Long msgid, Long senderid, String sendername, Long receiverid, String receivername, String message, Integer msgtype, Long senttime, Integer status, Boolean iscoming) {
        this.id = id;
        this.msgid = msgid;
        this.senderid = senderid;
        this.sendername = sendername;
        this.receiverid = receiverid;
        this.receivername = receivername;
        this.message = message;
        this.msgtype = msgtype;
        this.senttime = senttime;
        this.status = status;
        this.iscoming = iscoming;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMsgid() {
        return msgid;
    }

    public void setMsgid(Long msgid) {
        this.msgid = msgid;
    }

    public Long getSenderid() {
        return senderid;
    }

    public void setSenderid(Long senderid) {
        this.senderid = senderid;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public Long getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(Long receiverid) {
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

    public Integer getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(Integer msgtype) {
        this.msgtype = msgtype;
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

    public Boolean getIscoming() {
        return iscoming;
    }

    public void setIscoming(Boolean iscoming) {
        this.iscoming = iscoming;
    }

}
