/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core;

import java.io.InputStream;
import java.util.Properties;

/**
 * 进程的配置：先取JVM系统属性，再取classpath上的application.properties
 */
public class PropertiesManager {

    private static final Properties PROPS = new Properties();

    static {
        try (InputStream in = PropertiesManager.class.getClassLoader().getResourceAsStream("application.properties")) {
            if (in != null) {
                PROPS.load(in);
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String getProp(String key) {
        return System.getProperty(key, PROPS.getProperty(key));
    }
}
