/*
 * Holds one row of the USER table. UserDao fills it through the fourteen-argument constructor when
 * loading and reads it through the getters when saving. Every field is a boxed type or String, so
 * each may be null, matching the nullable columns. birthday and updatetime are kept as text and
 * never parsed. Serializable lets whole User objects be passed where a serialized form is needed.
 */
package de.greenrobot.meetdao;

import java.io.Serializable;

/**
 * Entity mapped to table "USER".
 */
public class User implements Serializable {

    /**
     * Fixed serialization version. Changing it makes previously serialized User objects fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key, stored in the MEETID column. UserDao overwrites it with the rowid SQLite
     * reports after each insert.
     */
    private Long meetid;
    private String username;
    private String mobile;
    private Integer sex;
    private String birthday;
    private Integer age;
    private Integer constellation;
    private String signature;
    private Integer industry;
    private String position;
    private String hobby;
    private String hometownprovince;
    private String hometowncity;
    private String updatetime;

    /**
     * Leaves every field null, so saving the object unchanged writes NULL to every column and lets
     * SQLite choose the key.
     */
    public User() {
    }

    /**
     * Parameter order follows the table's column order, and UserDao.readEntity passes cursor
     * values positionally. Reordering the parameters would swap same-typed fields such as the many
     * Strings without any compile error.
     */
    public User(Long meetid, String username, String mobile, Integer sex, String birthday, Integer age, Integer constellation, String signature, Integer industry, String position, String hobby, String hometownprovince, String hometowncity, String updatetime) {
        this.meetid = meetid;
        this.username = username;
        this.mobile = mobile;
        this.sex = sex;
        this.birthday = birthday;
        this.age = age;
        this.constellation = constellation;
        this.signature = signature;
        this.industry = industry;
        this.position = position;
        this.hobby = hobby;
        this.hometownprovince = hometownprovince;
        this.hometowncity = hometowncity;
        this.updatetime = updatetime;
    }

    public Long getMeetid() {
        return meetid;
    }

    public void setMeetid(Long meetid) {
        this.meetid = meetid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getConstellation() {
        return constellation;
    }

    public void setConstellation(Integer constellation) {
        this.constellation = constellation;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Integer getIndustry() {
        return industry;
    }

    public void setIndustry(Integer industry) {
        this.industry = industry;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getHometownprovince() {
        return hometownprovince;
    }

    public void setHometownprovince(String hometownprovince) {
        this.hometownprovince = hometownprovince;
    }

    public String getHometowncity() {
        return hometowncity;
    }

    public void setHometowncity(String hometowncity) {
        this.hometowncity = hometowncity;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

}
