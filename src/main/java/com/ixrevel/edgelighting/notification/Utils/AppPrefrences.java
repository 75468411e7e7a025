/*
 * Provides typed getters and setters over the private SharedPreferences file
 * EdgeLightingPrefrences, which holds colors, sizes, speeds and on/off switches for edge lighting.
 * Each getter returns the stored value, or a fixed default when the key is absent. Each setter
 * writes through the shared editor and calls apply, so the change is visible to reads at once
 * while the disk write happens in the background. A few getters are static and take a Context so
 * they can read the same file without an instance. The master, call, notification and screen
 * switches all default to off.
 */
package com.ixrevel.edgelighting.notification.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class AppPrefrences {
    /**
     * Obtained once per instance; the editor below is created from it and reused by every setter.
     */
    public SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public AppPrefrences(Context context) {
        preferences = context.getSharedPreferences("EdgeLightingPrefrences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public final int key_color_round() {
        return preferences.getInt("key_color_round", Color.BLACK);
    }

    public final void set_key_color_round(int i) {
        editor.putInt("key_color_round", i);
        editor.apply();
    }

    public final int key_color_screen_round() {
        return preferences.getInt("key_color_screen_round", Color.RED);
    }

    public final void set_key_color_screen_round(int i) {
        editor.putInt("key_color_screen_round", i);
        editor.apply();
    }

    public final int key_radius_round() {
        return preferences.getInt("key_radius_round", 10);
    }

    public final void set_key_radius_round(int i) {
        editor.putInt("key_radius_round", i);
        editor.apply();
    }

    public final int key_opacity_round() {
        return preferences.getInt("key_opacity_round", 255);
    }

    public final void set_key_opacity_round(int i) {
        editor.putInt("key_opacity_round", i);
        editor.apply();
    }

    /**
     * Static so callers without an instance can read it. It opens the same file, so it sees values
     * stored by set_key_current_edge_speed; the default is 500.
     */
    public final static int key_current_edge_speed(Context context) {
        return context.getSharedPreferences("EdgeLightingPrefrences", Context.MODE_PRIVATE).getInt("key_current_edge_speed", 500);
    }

    public final void set_key_current_edge_speed(int i) {
        editor.putInt("key_current_edge_speed", i);
        editor.apply();
    }

    public final int key_current_edge_thick() {
        return preferences.getInt("key_current_edge_thick", 20);
    }

    public final void set_key_current_edge_thick(int i) {
        editor.putInt("key_current_edge_thick", i);
        editor.apply();
    }

    public final int key_edge_radius_round() {
        return preferences.getInt("key_edge_radius_round", 10);
    }

    public final void set_key_edge_radius_round(int i) {
        editor.putInt("key_edge_radius_round", i);
        editor.apply();
    }

    public final int key_current_edge_alpha_color() {
        return preferences.getInt("key_current_edge_alpha_color", 200);
    }

    /**
     * Stores under key_current_edge_alpha_color, the key that key_current_edge_alpha_color reads
     * (default 200).
     */
    public final void set_key_edge_opacity(int i) {
        editor.putInt("key_current_edge_alpha_color", i);
        editor.apply();
    }

    public final int key_current_edge_duration() {
        return preferences.getInt("key_current_edge_duration", 3000);
    }

    public final void set_key_current_edge_duration(int i) {
        editor.putInt("key_current_edge_duration", i);
        editor.apply();
    }

    /**
     * Defaults to 0, unlike key_opacity_round, which defaults to 255.
     */
    public final int key_opacity_screen_round() {
        return preferences.getInt("key_opacity_screen_round", 0);
    }

    public final void set_key_opacity_screen_round(int i) {
        editor.putInt("key_opacity_screen_round", i);
        editor.apply();
    }

    /**
     * Static read of the first music color; it defaults to blue, like key_current_music_color_2.
     */
    public final static int key_current_music_color(Context context) {
        return context.getSharedPreferences("EdgeLightingPrefrences", Context.MODE_PRIVATE).getInt("key_current_music_color", Color.BLUE);
    }

    public final static int key_current_music_color_2(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("EdgeLightingPrefrences", Context.MODE_PRIVATE);
        return preferences.getInt("key_current_music_color_2", Color.BLUE);
    }


    public final int key_current_music_speed() {
        return preferences.getInt("key_current_music_speed", 300);
    }

    public final int key_current_music_opacity() {
        return preferences.getInt("key_current_music_opacity", 255);
    }

    /**
     * Reads the same key as key_edge_mix_color but defaults to true, so the two give different
     * results only while the key has never been written.
     */
    public final boolean edge_mix_color_default() {
        return preferences.getBoolean("key_edge_mix_color", true);
    }

    public final boolean key_edge_mix_color() {
        return preferences.getBoolean("key_edge_mix_color", false);
    }

    public final void set_key_edge_mix_color(boolean i) {
        editor.putBoolean("key_edge_mix_color", i);
        editor.apply();
    }

    /**
     * Color 1 is stored under key_current_edge_color and defaults to red; set_key_edge_color1
     * writes the same key.
     */
    public final int key_edge_color1() {
        return preferences.getInt("key_current_edge_color", Color.RED);
    }

    /**
     * Defaults to blue; set_key_edge_color2 writes this key.
     */
    public final int key_edge_color2() {
        return preferences.getInt("key_current_edge_color_2", Color.BLUE);
    }

    public final void set_key_edge_color1(int i) {
        editor.putInt("key_current_edge_color", i);
        editor.apply();
    }

    public final void set_key_edge_color2(int i) {
        editor.putInt("key_current_edge_color_2", i);
        editor.apply();
    }

    /**
     * Master switch: GalaxyNotificationReceiver sends true on ringing only when this and
     * edge_switch_enableCall are both true.
     */
    public final boolean edge_switch_enable() {
        return preferences.getBoolean("edge_switch_enable", false);
    }

    public final void set_edge_switch_enable(boolean i) {
        editor.putBoolean("edge_switch_enable", i);
        editor.apply();
    }

    /**
     * While this is false, GalaxyNotificationService starts nothing for posted notifications.
     */
    public final boolean edge_switch_enableNotification() {
        return preferences.getBoolean("edge_switch_enable_notification", false);
    }

    public final void set_edge_switch_enableNotification(boolean i) {
        editor.putBoolean("edge_switch_enable_notification", i);
        editor.apply();
    }

    /**
     * When true, a notification that arrives with the screen off or locked wakes the screen and
     * starts lighting; when false, such notifications are skipped.
     */
    public final boolean edge_switch_enableScreen() {
        return preferences.getBoolean("edge_switch_enableScreen", false);
    }

    public final void set_edge_switch_enableScreen(boolean i) {
        editor.putBoolean("edge_switch_enableScreen", i);
        editor.apply();
    }

    public final boolean edge_switch_enableCall() {
        return preferences.getBoolean("edge_switch_enableCall", false);
    }

    public final void set_edge_switch_enableCall(boolean i) {
        editor.putBoolean("edge_switch_enableCall", i);
        editor.apply();
    }

    public final boolean round_corner_switch_enable() {
        return preferences.getBoolean("round_corner_switch_enable", false);
    }

    public final void set_round_corner_switch_enable(boolean i) {
        editor.putBoolean("round_corner_switch_enable", i);
        editor.apply();
    }

    public final int key_current_music_round_radius() {
        return preferences.getInt("key_current_music_round_radius", 10);
    }

    public final int key_current_music_type() {
        return preferences.getInt("key_current_music_type", 2);
    }

    public final int key_current_music_thick() {
        return preferences.getInt("key_current_music_thick", 20);
    }

    public final int key_current_edge_lighting_type() {
        return preferences.getInt("key_current_edge_lighting_type", 1);
    }

    public final void set_key_current_edge_lighting_type(int i) {
        editor.putInt("key_current_edge_lighting_type", i);
        editor.apply();
    }

    /**
     * Key for the first-launch flag. getIsFirstLaunch returns true until setIsFirstLaunch(false)
     * is stored.
     */
    String isFirstLaunchPref = "IsFirstLaunch";

    public boolean getIsFirstLaunch() {
        return preferences.getBoolean(isFirstLaunchPref, true);
    }

    public void setIsFirstLaunch(boolean i) {
        editor.putBoolean(isFirstLaunchPref, i);
        editor.apply();
    }
}
