package im.wode.wode.bean;

/**
 * A switch row of the push and privacy settings: its label and 0/1 state.
 */
public class SettingItem {
    private String name;
    private int flag;

    public SettingItem(String name, int flag) {
        this.name = name;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
