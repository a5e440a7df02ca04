package com.lantavik.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

public class ComboMessageResourceTest {

    private static MessageResource resource(final String message) {
        return new MessageResource() {
            @Override
            public String getMessage(String key) {
                return message;
            }

            @Override
            public String getMessage(String key, Object[] arg) {
                return message;
            }

            @Override
            public String getMessage(String key, Locale locale) {
                return message;
            }

            @Override
            public String getMessage(String key, Locale locale, Object[] arg) {
                return message;
            }
        };
    }

    /** 四种查找都按顺序取第一个非空的消息（null、空串跳过）；都没有时为 null */
    @Test
    public void firstNonEmptyMessageInOrder() {
        ComboMessageResource combo = new ComboMessageResource();
        assertNull(combo.getMessage("k"));
        combo.setResources(Arrays.asList(resource(null), resource(""), resource("a"), resource("b")));
        Object[] args = {1};
        assertEquals("a", combo.getMessage("k"));
        assertEquals("a", combo.getMessage("k", args));
        assertEquals("a", combo.getMessage("k", Locale.CHINA));
        assertEquals("a", combo.getMessage("k", Locale.CHINA, args));
        combo.setResources(Arrays.asList(resource(null), resource("")));
        assertNull(combo.getMessage("k", Locale.CHINA, args));
    }
}
