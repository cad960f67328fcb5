/*
 * Checks JsonUtils.parseJsonBean on UserPreference: the server's field names fill the bean's
 * lists, and JSON null or cut-off input yields null instead of an exception.
 */
package im.wode.wode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.wode.wode.bean.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void parsesTheServersNamesIntoTheBean() throws Exception {
        UserPreference p = JsonUtils.parseJsonBean(
                "{\"place\":[\"Hangzhou\",\"Kyoto\"],\"hobby\":[\"tea\"],\"brand\":[]}", UserPreference.class);
        // The server's place, hobby and brand arrays map to getPlaces, getHobbys and getBrands; an
        // empty array stays an empty list, not null.
        assertEquals(Arrays.asList("Hangzhou", "Kyoto"), p.getPlaces());
        assertEquals(Arrays.asList("tea"), p.getHobbys());
        assertEquals(Collections.emptyList(), p.getBrands());
    }

    @Test
    public void nullTextAndBrokenJsonGiveNull() throws Exception {
        assertNull(JsonUtils.parseJsonBean("null", UserPreference.class));
        assertNull(JsonUtils.parseJsonBean("{\"place\":", UserPreference.class));
    }
}
