/*
 * Mutable record for one friend: ids, name, phone number, sex, age, an integer constellation code,
 * signature, status and two Long timestamps, all boxed so null means no value. Its natural
 * ordering puts the largest linktime first, so sorting a list of friends with Collections.sort
 * puts the most recent link at the head. The ordering looks at linktime alone; two friends with
 * equal linktime compare as 0 even when every other field differs.
 */
package de.greenrobot.meetdao;

public class Friend implements Comparable<Friend>{

    private String index;
    private Long rid;
    /**
     * meetid and friendid are strings here, unlike the Long meetid used by Chat and FriendRequest,
     * so values cannot be passed between them without conversion.
     */
    private String meetid;
    private String friendid;
    private String friendname;
    private String mobile;
    private Integer friendsex;
    private Integer friendage;
    private Integer constellation;
    private String friendsignature;
    private Integer status;
    private Long updatetime;
    private Long linktime;

    public Friend() {
    }

    /**
     * Sets only index; linktime stays null, so such an object cannot take part in sorting until
     * setLinktime is called.
     */
    public Friend(String index) {
        this.index = index;
    }

    public Friend(String index, Long rid, String meetid, String friendid, String friendname, String mobile, Integer friendsex, Integer friendage, Integer constellation, String friendsignature, Integer status, Long updatetime, Long linktime) {
        this.index = index;
        this.rid = rid;
        this.meetid = meetid;
        this.friendid = friendid;
        this.friendname = friendname;
        this.mobile = mobile;
        this.friendsex = friendsex;
        this.friendage = friendage;
        this.constellation = constellation;
        this.friendsignature = friendsignature;
        this.status = status;
        this.updatetime = updatetime;
        this.linktime = linktime;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public String getMeetid() {
        return meetid;
    }

    public void setMeetid(String meetid) {
        this.meetid = meetid;
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

    public String getFriendname() {
        return friendname;
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getFriendsex() {
        return friendsex;
    }

    public void setFriendsex(Integer friendsex) {
        this.friendsex = friendsex;
    }

    public Integer getFriendage() {
        return friendage;
    }

    public void setFriendage(Integer friendage) {
        this.friendage = friendage;
    }

    public Integer getConstellation() {
        return constellation;
    }

    public void setConstellation(Integer constellation) {
        this.constellation = constellation;
    }

    public String getFriendsignature() {
        return friendsignature;
    }

    public void setFriendsignature(String friendsignature) {
        this.friendsignature = friendsignature;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    public Long getLinktime() {
        return linktime;
    }

    public void setLinktime(Long linktime) {
        this.linktime = linktime;
    }


    // Newest linktime first
    @Override
    public int compareTo(Friend another) {
        // The comparisons unbox both Longs, so a null linktime on either side throws
        // NullPointerException. The return signs are reversed from ascending order: for
        // this.linktime 100 and another.linktime 200 the method returns 1, placing this after the
        // other, so a sorted list runs 200 then 100.
        if(this.linktime < another.linktime) return 1;
        else if(this.linktime > another.linktime) return -1;
        return 0;
    }

}
