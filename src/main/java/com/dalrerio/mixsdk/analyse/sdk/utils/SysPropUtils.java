/*
 * Runs getprop through DataCollector.shellExec and parses each "[key]: [value]" line into a map.
 * Every call runs the command again, so a value is always fresh but costs a process launch.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android system properties, read from the output of getprop.
 */
public class SysPropUtils {

    // getprop prints each property as "[key]: [value]"
    private static final Pattern PROP_LINE = Pattern.compile("^\\[(.*?)\\]: \\[(.*)\\]$");

    public static String get(String key) {
        // A key that is absent gives null.
        return getProps().get(key);
    }

    /**
     * Every property key; empty where no shell can be run.
     */
    public static Set<String> getKeySet() {
        return getProps().keySet();
    }

    private static Map<String, String> getProps() {
        StringBuffer out = new StringBuffer();
        DataCollector.shellExec("getprop", out, false);
        Map<String, String> props = new HashMap<String, String>();
        // "[ro.build.type]: [user]" yields key ro.build.type with value user. Lines that do not
        // match, such as the continuation of a value spread over several lines, are skipped. The
        // lazy key group and greedy value group keep a "]" inside the value.
        for (String line : out.toString().split("\n")) {
            Matcher m = PROP_LINE.matcher(line);
            if (m.matches()) {
                props.put(m.group(1), m.group(2));
            }
        }
        return props;
    }
}
