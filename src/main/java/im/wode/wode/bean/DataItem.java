/*
 * Pairs a Contact with a mutable checked flag, so selection can change without touching the
 * Contact; the Contact reference is fixed at construction.
 */
package im.wode.wode.bean;

/**
 * A row of the contact picker.
 */
public class DataItem {
    private Contact contact;
    private boolean checked;

    public DataItem(Contact contact, boolean checked) {
        this.contact = contact;
        this.checked = checked;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
