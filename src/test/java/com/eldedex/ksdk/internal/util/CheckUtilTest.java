/*
 * Checks CheckUtil's format rules against examples: a name starting with a digit, a five-letter
 * name, null, a mail without a dotted domain, a password with a space or of 21 characters, a phone
 * with a dash and a five-digit code are all rejected.
 */
package com.eldedex.ksdk.internal.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckUtilTest {

    @Test
    public void formatRules() {
        assertTrue(CheckUtil.checkUsername("player_01"));
        assertFalse(CheckUtil.checkUsername("1player"));
        assertFalse(CheckUtil.checkUsername("abcde"));
        assertFalse(CheckUtil.checkUsername(null));
        assertTrue(CheckUtil.checkEmail("a.b+c@mail.example.cn"));
        assertFalse(CheckUtil.checkEmail("a@localhost"));
        assertTrue(CheckUtil.checkPassword("Ab1!x?"));
        assertFalse(CheckUtil.checkPassword("ab 12345"));
        assertFalse(CheckUtil.checkPassword("a12345678901234567890"));
        assertTrue(CheckUtil.checkPhone("+886912345678"));
        assertFalse(CheckUtil.checkPhone("0912-345678"));
        assertTrue(CheckUtil.checkCode("012345"));
        assertFalse(CheckUtil.checkCode("12345"));
    }
}
