/*
 * Stand-in for the config center's client (not served by any registry). register plays the config
 * center's push at start: for each @DAttribute field of the resource it looks up the key
 * "<DResource id>.<field name>" in the classpath file drm.properties and, where there is a value,
 * calls the @BeforeUpdate method (name, value), the field's setter, then the @AfterUpdate method
 * (name, value).
 */
package com.alipay.drm.client;

import com.alipay.drm.client.api.annotation.AfterUpdate;
import com.alipay.drm.client.api.annotation.BeforeUpdate;
import com.alipay.drm.client.api.annotation.DAttribute;
import com.alipay.drm.client.api.annotation.DResource;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

public class DRMClient {

    public static final String     PROPERTIES_FILE = "drm.properties";

    private static final DRMClient INSTANCE        = new DRMClient();

    public static DRMClient getInstance() {
        return INSTANCE;
    }

    public void register(Object resource, String appName) throws Exception {
        Class<?> type = resource.getClass();
        String id = type.getAnnotation(DResource.class).id();
        Properties properties = new Properties();
        InputStream in = type.getClassLoader().getResourceAsStream(PROPERTIES_FILE);
        if (null != in) {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
        for (Field field : type.getDeclaredFields()) {
            String value = properties.getProperty(id + "." + field.getName());
            if (field.isAnnotationPresent(DAttribute.class) && null != value) {
                push(resource, field.getName(), value);
            }
        }
    }

    /**
     * One push of a value for the attribute name, as the config center sends it.
     */
    public void push(Object resource, String name, String value) throws Exception {
        Class<?> type = resource.getClass();
        callAnnotated(resource, BeforeUpdate.class, name, value);
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        type.getMethod(setter, String.class).invoke(resource, value);
        callAnnotated(resource, AfterUpdate.class, name, value);
    }

    private void callAnnotated(Object resource, Class<? extends Annotation> annotation,
                               String name, String value) throws Exception {
        for (Method method : resource.getClass().getMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                method.invoke(resource, name, value);
            }
        }
    }
}
