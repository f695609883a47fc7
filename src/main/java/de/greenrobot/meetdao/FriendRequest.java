/*
 * Mutable record for one friend request: the request's own ids, who sent it and under what name,
 * when it was made, and an integer status, all stored exactly as set.
 */
package de.greenrobot.meetdao;

/**
 * Entity mapped to table "FRIEND_REQUEST".
 */
public class FriendRequest {

    /**
     * Primary key of the stored row: FriendRequestDao reads and writes it as a TEXT column
     * declared NOT NULL, so it must be set before an insert.
     */
    private String index;
    private Long meetid;
    private String requestuserid;
    private Long reqid;
    private String requestname;
    /**
     * Held as text rather than a number, so ordering by this column compares strings, not times.
     */
    private String requesttime;
    private Integer requeststatus;

    public FriendRequest() {
    }

    public FriendRequest(String index) {
        this.index = index;
    }

    /**
     * FriendRequestDao.readEntity passes the seven columns in exactly this parameter order.
     */
    public FriendRequest(String index, Long meetid, String requestuserid, Long reqid, String requestname, String requesttime, Integer requeststatus) {
        this.index = index;
        this.meetid = meetid;
        this.requestuserid = requestuserid;
        this.reqid = reqid;
        this.requestname = requestname;
        this.requesttime = requesttime;
        this.requeststatus = requeststatus;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public Long getMeetid() {
        return meetid;
    }

    public void setMeetid(Long meetid) {
        this.meetid = meetid;
    }

    public String getRequestuserid() {
        return requestuserid;
    }

    public void setRequestuserid(String requestuserid) {
        this.requestuserid = requestuserid;
    }

    public Long getReqid() {
        return reqid;
    }

    public void setReqid(Long reqid) {
        this.reqid = reqid;
    }

    public String getRequestname() {
        return requestname;
    }

    public void setRequestname(String requestname) {
        this.requestname = requestname;
    }

    public String getRequesttime() {
        return requesttime;
    }

    public void setRequesttime(String requesttime) {
        this.requesttime = requesttime;
    }

    public Integer getRequeststatus() {
        return requeststatus;
    }

    public void setRequeststatus(Integer requeststatus) {
        this.requeststatus = requeststatus;
    }

}
