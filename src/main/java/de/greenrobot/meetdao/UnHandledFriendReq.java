/*
 * Pairs a meetid, which UnHandledFriendReqDao stores as the table's integer primary key, with a
 * count of unlooked requests; both are boxed, and the count is stored as given without bounds.
 */
package de.greenrobot.meetdao;

/**
 * Entity mapped to table "UN_HANDLED_FRIEND_REQ".
 */
public class UnHandledFriendReq {

    private Long meetid;
    private Integer unlookedcount;

    public UnHandledFriendReq() {
    }

    public UnHandledFriendReq(Long meetid) {
        this.meetid = meetid;
    }

    public UnHandledFriendReq(Long meetid, Integer unlookedcount) {
        this.meetid = meetid;
        this.unlookedcount = unlookedcount;
    }

    public Long getMeetid() {
        return meetid;
    }

    public void setMeetid(Long meetid) {
        this.meetid = meetid;
    }

    public Integer getUnlookedcount() {
        return unlookedcount;
    }

    public void setUnlookedcount(Integer unlookedcount) {
        this.unlookedcount = unlookedcount;
    }

}
