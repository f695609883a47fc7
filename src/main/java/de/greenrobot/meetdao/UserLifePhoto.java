/*
 * Holds one USER_LIFE_PHOTO row, filled and read by UserLifePhotoDao. id is the table's
 * auto-assigned key, and every field is boxed, so any may be null.
 */
package de.greenrobot.meetdao;

/**
 * Entity mapped to table "USER_LIFE_PHOTO".
 */
public class UserLifePhoto {

    private Long id;
    private Long meetid;
    private String imagename;
    private Long photoid;

    public UserLifePhoto() {
    }

    public UserLifePhoto(Long id, Long meetid, String imagename, Long photoid) {
        this.id = id;
        this.meetid = meetid;
        this.imagename = imagename;
        this.photoid = photoid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMeetid() {
        return meetid;
    }

    public void setMeetid(Long meetid) {
        this.meetid = meetid;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public Long getPhotoid() {
        return photoid;
    }

    public void setPhotoid(Long photoid) {
        this.photoid = photoid;
    }

}
