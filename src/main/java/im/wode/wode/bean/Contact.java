/*
 * Serializable entry of a contact list. Only id, nickname, avatarUrl and firstChar have setters.
 * Every other field has only a getter, so its value comes from deserialized data and stays null
 * when that data lacks it.
 */
package im.wode.wode.bean;

import java.io.Serializable;

/**
 * An address-book, Weibo or wode contact. contact is the phone number or weibo id; relation is
 * null while the contact has no account. firstChar is worked out on the device.
 */
public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String uid;
    private String nickname;
    private String avatarUrl;
    private String contact;
    private String contactName;
    private String contactUid;
    private char firstChar;
    private String relation;
    private String type;

    public Contact() {
    }

    public Contact(String id, String avatarUrl, String nickname) {
        this.id = id;
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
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

    public String getContact() {
        return contact;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactUid() {
        return contactUid;
    }

    public char getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(char firstChar) {
        this.firstChar = firstChar;
    }

    public String getRelation() {
        return relation;
    }

    public String getType() {
        return type;
    }
}
