/*
 * Combines push settings and privacy settings into one response object; both parts are null after
 * the no-argument constructor.
 */
package im.wode.wode.bean;

public class Setting extends JsonBase{
    private Setting_Push push;
    private Setting_Privacy privacy;

    public Setting() {

    }

    public Setting_Push getPush() {
        return push;
    }

    public void setPush(Setting_Push push) {
        this.push = push;
    }

    public Setting_Privacy getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Setting_Privacy privacy) {
        this.privacy = privacy;
    }

    /**
     * Stores both parts by reference, so later changes to them show through this object.
     */
    public Setting(Setting_Push push, Setting_Privacy privacy) {
        this.push = push;
        this.privacy = privacy;
    }
}
