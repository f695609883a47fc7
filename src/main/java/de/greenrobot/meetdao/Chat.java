/*
 * Plain mutable record describing one chat conversation as a whole rather than single messages:
 * the local and peer ids, the peer's name, sex and chat type, an unread counter, and a snapshot of
 * the latest message (text, type, status, id, time). Every field is a boxed type, so null stands
 * for a value that was never set, and each getter returns exactly what was last set or passed to a
 * constructor. No method checks or derives anything, so callers must keep the last-message fields
 * consistent with each other.
 */
package de.greenrobot.meetdao;

/**
 * 聊天session表Entity
 */
public class Chat {

    /**
     * Text identifier; the one-argument constructor sets only this field and leaves all others
     * null.
     */
    private String index;
    private Long meetid;
    private Long chatid;
    private String chatname;
    private Integer chatsex;
    private Integer chattype;
    /**
     * Stored as given; nothing here increments, resets or bounds it, so callers must keep it
     * non-negative themselves.
     */
    private Integer unreadmsgcount;
    private String lastmsg;
    private Integer lastmsgtype;
    private Integer lastmsgstatus;
    private Long lastmsgid;
    /**
     * Held as a Long, not a formatted string; its unit is whatever callers store.
     */
    private Long lasttime;

    public Chat() {
    }

    public Chat(String index) {
        this.index = index;
    }

    /**
     * Arguments follow field declaration order, so a caller reading columns by position must pass
     * them in that sequence.
     */
    public Chat(String index, Long meetid, Long chatid, String chatname, Integer chatsex, Integer chattype, Integer unreadmsgcount, String lastmsg, Integer lastmsgtype, Integer lastmsgstatus, Long lastmsgid, Long lasttime) {
        this.index = index;
        this.meetid = meetid;
        this.chatid = chatid;
        this.chatname = chatname;
        this.chatsex = chatsex;
        this.chattype = chattype;
        this.unreadmsgcount = unreadmsgcount;
        this.lastmsg = lastmsg;
        this.lastmsgtype = lastmsgtype;
        this.lastmsgstatus = lastmsgstatus;
        this.lastmsgid = lastmsgid;
        this.lasttime = lasttime;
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

    public Long getChatid() {
        return chatid;
    }

    public void setChatid(Long chatid) {
        this.chatid = chatid;
    }

    public String getChatname() {
        return chatname;
    }

    public void setChatname(String chatname) {
        this.chatname = chatname;
    }

    public Integer getChatsex() {
        return chatsex;
    }

    public void setChatsex(Integer chatsex) {
        this.chatsex = chatsex;
    }

    public Integer getChattype() {
        return chattype;
    }

    public void setChattype(Integer chattype) {
        this.chattype = chattype;
    }

    public Integer getUnreadmsgcount() {
        return unreadmsgcount;
    }

    public void setUnreadmsgcount(Integer unreadmsgcount) {
        this.unreadmsgcount = unreadmsgcount;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public Integer getLastmsgtype() {
        return lastmsgtype;
    }

    public void setLastmsgtype(Integer lastmsgtype) {
        this.lastmsgtype = lastmsgtype;
    }

    public Integer getLastmsgstatus() {
        return lastmsgstatus;
    }

    public void setLastmsgstatus(Integer lastmsgstatus) {
        this.lastmsgstatus = lastmsgstatus;
    }

    public Long getLastmsgid() {
        return lastmsgid;
    }

    public void setLastmsgid(Long lastmsgid) {
        this.lastmsgid = lastmsgid;
    }

    public Long getLasttime() {
        return lasttime;
    }

    public void setLasttime(Long lasttime) {
        this.lasttime = lasttime;
    }

}
