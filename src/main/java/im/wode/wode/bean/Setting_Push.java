/*
 * Holds three int push settings, reply, friend and system, all 0 after the no-argument
 * constructor.
 */
package im.wode.wode.bean;

public class Setting_Push {
    private int reply;
    private int friend;
    private int system;

    public Setting_Push() {

    }

    /**
     * The arguments go in the order reply, friend, system. Because all are ints, a wrong order
     * still compiles.
     */
    public Setting_Push(int reply, int friend, int system) {
        this.reply = reply;
        this.friend = friend;
        this.system = system;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }
}
