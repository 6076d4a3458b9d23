// Stand-in for the maker's framework library (not served by any registry): fills an activity's @From fields through findViewById.
package com.lantalio.framework.utils.inject;

import android.app.Activity;

import java.lang.reflect.Field;

public class Injector {

    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                From from = field.getAnnotation(From.class);
                if (from == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(activity, activity.findViewById(from.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
            }
        }
    }
}
