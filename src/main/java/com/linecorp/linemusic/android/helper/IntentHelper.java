/*
 * Static factories for Intents: the build methods wrap the plain Intent constructors, and the
 * buildExplicit methods fix a target component by ComponentName, class or class name. Forms that
 * take a class or a class name resolve it against MusicApplication.getContext(), so they depend on
 * that context being available.
 */
package com.linecorp.linemusic.android.helper;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linemusic.android.MusicApplication;

public class IntentHelper {

    public static Intent build() {
        return new Intent();
    }

    public static Intent build(final String action) {
        return new Intent(action);
    }

    public static Intent build(final Intent other) {
        return new Intent(other);
    }

    public static Intent build(final String action, final Uri uri) {
        return new Intent(action, uri);
    }

    /**
     * The component is set after the action, so the intent stays explicit even when other
     * components would match the action alone.
     */
    public static Intent buildExplicit(final ComponentName componentName, final String action) {
        final Intent intent = new Intent(action);
        intent.setComponent(componentName);
        return intent;
    }

    public static Intent buildExplicit(final Class<?> clazz, final String action) {
        final Intent intent = new Intent(MusicApplication.getContext(), clazz);
        intent.setAction(action);
        return intent;
    }

    /**
     * className must be fully qualified. It is paired with this app's package name, so only
     * components of this app can be targeted this way.
     */
    public static Intent buildExplicit(final String className, final String action) {
        final Intent intent = new Intent();
        intent.setComponent(
                new ComponentName(MusicApplication.getContext().getPackageName(), className));
        intent.setAction(action);
        return intent;
    }

    public static Intent buildExplicit(final ComponentName componentName) {
        final Intent intent = new Intent();
        intent.setComponent(componentName);
        return intent;
    }

    public static Intent buildExplicit(final Class<?> clazz) {
        return new Intent(MusicApplication.getContext(), clazz);
    }

    public static Intent buildExplicit(final String className) {
        final Intent intent = new Intent();
        intent.setComponent(
                new ComponentName(MusicApplication.getContext().getPackageName(), className));
        return intent;
    }

    /**
     * Copies the source intent, keeping its action, data, flags and extras, and replaces only its
     * component with clazz.
     */
    public static Intent buildExplicit(final Class<?> clazz, final Intent sourceIntent) {
        final Intent intent = new Intent(sourceIntent);
        intent.setComponent(new ComponentName(MusicApplication.getContext(), clazz));
        return intent;
    }

    public static Intent buildExplicit(final Class<?> clazz, final String action, final Uri uri) {
        final Intent intent = buildExplicit(clazz);
        intent.setAction(action);
        intent.setData(uri);
        return intent;
    }

    public static Intent buildExplicit(final String className, final String action, final Uri uri) {
        final Intent intent = new Intent();
        intent.setComponent(
                new ComponentName(MusicApplication.getContext().getPackageName(), className));
        intent.setAction(action);
        intent.setData(uri);
        return intent;
    }

    /**
     * Targets MusicApplication.defaultLaunchActivityClassName with the given action and data.
     */
    public static Intent buildDefaultExplicit(final String action, final Uri uri) {
        return buildExplicit(MusicApplication.defaultLaunchActivityClassName, action, uri);
    }
}
