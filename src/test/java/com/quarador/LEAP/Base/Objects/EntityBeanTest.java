/*
 * Round-trips a nested EntityBean through JSONSerializer and checks the typed getters. The inner
 * bean comes back as a bean, and 68 reads back as the string "68" and the int 68. A missing key
 * yields the given default, and text that is not JSON deserializes to null.
 */
package com.quarador.LEAP.Base.Objects;

import com.quarador.LEAP.Base.IO.JSONSerializer;

import org.junit.Test;

import static org.junit.Assert.*;

public class EntityBeanTest {
    @Test
    public void nestedBeanSurvivesSerializeThenDeSerialize() {
        EntityBean inner = new EntityBean();
        inner.set("city", "杭州");
        EntityBean bean = new EntityBean();
        bean.set("appversion", 68);
        bean.set("address", inner);

        String json = JSONSerializer.getInstance().Serialize(bean);
        EntityBean back = (EntityBean) JSONSerializer.getInstance().DeSerialize(json, EntityBean.class);
        assertEquals("杭州", back.getBean("address").getString("city"));
        assertEquals("68", back.getString("appversion"));
        assertEquals(68, back.getInt("appversion", 0));
        assertEquals("none", back.getString("missing", "none"));
        assertNull(JSONSerializer.getInstance().DeSerialize("not json", EntityBean.class));
    }
}
