package com.beltetra.mp3.downloader.utils.binding;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills @Bind fields for BaseActivity and BaseFragment.
 */
public class ViewBinder {

    /**
     * Sets every @Bind field of target's class and its superclasses below base to the view with
     * the given id inside root. A view whose class does not fit the field throws
     * IllegalArgumentException.
     */
    public static void bind(Object target, Class<?> base, View root) {
        for (Class<?> c = target.getClass(); c != base; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(target, root.findViewById(bind.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
