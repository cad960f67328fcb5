/*
 * Serializable user profile bean. Most fields are read-only; only nickname, avatarUrl, avatarId
 * and friend have setters. getBirthdayAsString turns the stored seconds into text. getUser fetches
 * the logged-in user through SPTool and does not return this object.
 */
package im.wode.wode.bean;

import android.content.Context;

import im.wode.wode.util.SPTool;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A user. sex is "0" (female) or "1" (male); birthday is in seconds, 0 when not given;
 * relation to the current user is "friend", "secretFriend" or "stranger", and friend holds
 * the friendship's settings.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String nickname;
    private String avatarUrl;
    private String avatarId;
    private String sex;
    private String sign;
    private String city;
    private String district;
    private String company;
    private String prefession;
    private String email;
    private String astro;
    private String constellation;
    private long birthday;
    private String relation;
    private String contactName;
    private Friend friend;

    public User() {
    }

    /**
     * Fills only id, nickname and avatarUrl; birthday stays 0, so getBirthdayAsString returns ""
     * for such a user.
     */
    public User(String id, String nickname, String avatarUrl) {
        this.id = id;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCompany() {
        return company;
    }

    public String getPrefession() {
        return prefession;
    }

    public String getEmail() {
        return email;
    }

    public String getAstro() {
        return astro;
    }

    public String getConstellation() {
        return constellation;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getRelation() {
        return relation;
    }

    public String getContactName() {
        return contactName;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    /**
     * The birthday in the given date pattern, or "" when none is given.
     */
    public String getBirthdayAsString(String pattern) {
        // 0 stands for no birthday. Returning "" here also keeps 0 from being formatted as the
        // first day of the epoch.
        if (birthday == 0) {
            return "";
        }
        // Multiplies by the long 1000L to turn seconds into the milliseconds Date expects; for
        // example, 86400 becomes 86400000, one day after the epoch. A new SimpleDateFormat per
        // call uses the default locale and time zone, so the printed day can shift with the
        // device's zone.
        return new SimpleDateFormat(pattern).format(new Date(birthday * 1000L));
    }

    /**
     * The logged-in user, as SPTool keeps it.
     */
    public User getUser(Context c) {
        // Its result does not depend on any field of this User; it reads whatever SPTool has
        // stored for the context.
        return SPTool.getUser(c);
    }
}
