/*
 * Groups three user lists, for phone contacts, Weibo contacts and funny friends, each with its own
 * separate int count. Nothing here keeps a count equal to its list's size, so callers must set
 * both. The fields have package access, so classes in this package can also set them directly
 * instead of through the setters.
 */
package im.wode.wode.bean;

import java.util.ArrayList;

public class NewUserRecommendation extends JsonBase {
    ArrayList<User> phoneContacts;
    ArrayList<User> weiboContacts;
    ArrayList<User> funnyFriends;
    int phoneContactsCount;
    int weiboContactsCount;
    int funnyFriendsCount;

    public ArrayList<User> getPhoneContacts() {
        return phoneContacts;
    }

    public void setPhoneContacts(ArrayList<User> phoneContacts) {
        this.phoneContacts = phoneContacts;
    }

    public ArrayList<User> getWeiboContacts() {
        return weiboContacts;
    }

    public void setWeiboContacts(ArrayList<User> weiboContacts) {
        this.weiboContacts = weiboContacts;
    }

    public ArrayList<User> getFunnyFriends() {
        return funnyFriends;
    }

    public void setFunnyFriends(ArrayList<User> funnyFriends) {
        this.funnyFriends = funnyFriends;
    }

    public int getPhoneContactsCount() {
        return phoneContactsCount;
    }

    public void setPhoneContactsCount(int phoneContactsCount) {
        this.phoneContactsCount = phoneContactsCount;
    }

    public int getWeiboContactsCount() {
        return weiboContactsCount;
    }

    public void setWeiboContactsCount(int weiboContactsCount) {
        this.weiboContactsCount = weiboContactsCount;
    }

    public int getFunnyFriendsCount() {
        return funnyFriendsCount;
    }

    public void setFunnyFriendsCount(int funnyFriendsCount) {
        this.funnyFriendsCount = funnyFriendsCount;
    }

    /**
     * Prints every field. Each list is printed through its own toString, so the string grows with
     * the number of users.
     */
    @Override
    public String toString() {
        return "NewUserRecommendation [phoneContacts=" + phoneContacts + ", weiboContacts=" + weiboContacts
                + ", funnyFriends=" + funnyFriends + ", phoneContactsCount=" + phoneContactsCount
                + ", weiboContactsCount=" + weiboContactsCount + ", funnyFriendsCount=" + funnyFriendsCount + "]";
    }

}
