package com.quarador.LEAP.Base.IO;

import com.alibaba.fastjson.JSON;

/**
 * Turns objects into JSON text and back, over fastjson.
 */
public class JSONSerializer {

    private static JSONSerializer instance = null;

    private JSONSerializer() {
    }

    public static synchronized JSONSerializer getInstance() {
        if (instance == null) {
            instance = new JSONSerializer();
        }
        return instance;
    }

    public String Serialize(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * Reads text as an instance of clas (a bean, a map such as EntityBean, or an array). Returns
     * null when the text is empty or is not valid JSON for that class.
     */
    public Object DeSerialize(String text, Class<?> clas) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(text, clas);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
