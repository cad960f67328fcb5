/*
 * Pins MD5Coder.getMd5Value to lowercase hexadecimal MD5 output for a sample password.
 */
package im.wode.wode.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5CoderTest {

    @Test
    public void passwordHashIsLowercaseHexMd5() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Coder.getMd5Value("123456"));
    }
}
