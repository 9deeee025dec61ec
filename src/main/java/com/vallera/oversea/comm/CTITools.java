package com.vallera.oversea.comm;

import java.util.HashMap;

public class CTITools {

    /**
     * Splits "k=v&k=v" into a map, each pair at its first '='. Values are kept as they are, not
     * URL-decoded: "a=1&b=x=y" gives a -> 1, b -> x=y.
     */
    public static HashMap<String, String> kv2Map(String kv) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String pair : kv.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }
}
