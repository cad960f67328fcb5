/*
 * Checks that app beans survive being marshalled into a Parcel and back, the way the system copies
 * intent extras between screens, and that the splash-tip JSON envelope maps onto its bean. Every
 * field is asserted, so any mismatch between a class's write order and read order shows up.
 */
package im.wode.wode.bean;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import im.wode.wode.ui.photo.ImageItem;
import im.wode.wode.util.JsonUtils;

// The plain Application: these tests need none of WodeApp's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BeanTransportTest {

    /** Marshals the intent as the system does between two screens. */
    private static Intent acrossScreens(Intent sent) {
        Parcel p = Parcel.obtain();
        // Writes the whole intent, extras included, so each Parcelable's own writeToParcel runs.
        sent.writeToParcel(p, 0);
        // Rewinds the parcel so that reading starts at the first byte written.
        p.setDataPosition(0);
        Intent got = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // The extras are unmarshalled lazily, when first read, and need a class loader that can
        // find the app's Parcelable classes.
        got.setExtrasClassLoader(Image.class.getClassLoader());
        return got;
    }

    @Test
    public void picturesMentionsAndPickedPhotosSurviveTheIntentBetweenScreens() {
        Image img = new Image();
        img.setId("5548");
        img.setUrl("http://cdn.example/feeds/5548");
        img.setWidth(1080);
        img.setHeight(720);
        img.setLocationX(12);
        img.setLocationY(340);
        ArrayList<Image> images = new ArrayList<Image>();
        images.add(img);
        ArrayList<Mention> mentions = new ArrayList<Mention>();
        mentions.add(new Mention("13800000000", "小王", "phone"));
        Intent sent = new Intent();
        // Three routes are covered: a list extra put directly, a list inside a Bundle merged with
        // putExtras, and a list of ImageItem from the photo picker.
        sent.putParcelableArrayListExtra("images", images);
        Bundle b = new Bundle();
        b.putParcelableArrayList("mentionList", mentions);
        sent.putExtras(b);
        ImageItem picked = new ImageItem("/sdcard/DCIM/Camera/a.jpg");
        picked.thumbnailPath = "/sdcard/DCIM/.thumbnails/7.jpg";
        // A non-default value, so that a field that is not written would fail the check.
        picked.isSelected = 1;
        ArrayList<ImageItem> imagelist = new ArrayList<ImageItem>();
        imagelist.add(picked);
        sent.putParcelableArrayListExtra("imagelist", imagelist);

        Intent got = acrossScreens(sent);
        List<Image> gotImages = got.getParcelableArrayListExtra("images");
        Image g = gotImages.get(0);
        assertEquals("5548", g.getId());
        assertEquals("http://cdn.example/feeds/5548", g.getUrl());
        assertEquals(1080, g.getWidth());
        assertEquals(720, g.getHeight());
        assertEquals(12, g.getLocationX());
        assertEquals(340, g.getLocationY());
        List<Mention> gotMentions = got.getParcelableArrayListExtra("mentionList");
        Mention m = gotMentions.get(0);
        assertEquals("13800000000", m.getId());
        assertEquals("小王", m.getNickname());
        assertEquals("phone", m.getType());
        List<ImageItem> gotItems = got.getParcelableArrayListExtra("imagelist");
        ImageItem item = gotItems.get(0);
        assertEquals("/sdcard/DCIM/Camera/a.jpg", item.imagePath);
        assertEquals("/sdcard/DCIM/.thumbnails/7.jpg", item.thumbnailPath);
        assertEquals(1, item.isSelected);
    }

    @Test
    public void splashTipsAreReadFromTheEnvelopesResult() throws Exception {
        // The tips list sits under "result" in the envelope, next to "code".
        RS_Tips tips = JsonUtils.parseJsonBean("{\"code\":\"OK\",\"result\":[{\"createdTime\":1438358400000,"
                + "\"tipContents\":[{\"text\":\"早安\",\"align\":\"left\"}]}]}", RS_Tips.class);
        assertEquals("OK", tips.getCode());
        // A millisecond timestamp past the int range, which shows that the field is read as a
        // long.
        assertEquals(1438358400000L, tips.getTips().get(0).getCreatedTime());
        assertEquals("早安", tips.getTips().get(0).getTipContents().get(0).getText());
        assertEquals("left", tips.getTips().get(0).getTipContents().get(0).getAlign());
    }
}
