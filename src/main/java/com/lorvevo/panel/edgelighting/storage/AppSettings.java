/*
 * Gives process-wide access to one private SharedPreferences file holding the lighting,
 * round-corner, music, recent-color and purchase settings. Getters read a key with a hardcoded
 * default, so an unset key reports that default. Setters put through a single shared editor and
 * call apply, which updates the in-memory values at once and writes to disk in the background.
 * Recent colors are kept as one semicolon-separated string, newest first.
 */
package com.lorvevo.panel.edgelighting.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public final class AppSettings {
    /**
     * Key constants; their string values name the stored entries, so changing one loses previously
     * saved values.
     */
    private static final String adsCountKey = "ads_count";
    private static final String currentLanguageKey = "current_language";
    private static final String firstLaunchKey = "is_first_lauch";
    private static final String inAppPurchasedKey = "in_app_was_purchased";
    private static final String inAppSuccessKey = "in_app_success";
    private static final String notShowAgainKey = "not_show_again";
    private final String prefsFileName = "EdgeLightingPrefrences";
    /**
     * Public handles; a put through editor persists only after apply or commit.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private int openMode = Context.MODE_PRIVATE;

    private final String prefsName = "EdgeLightingPrefrences";

    /**
     * Created lazily by getInstance and kept in this static field afterwards.
     */
    private static AppSettings instance;

    private AppSettings(Context context) {
        // The literal matches prefsName and prefsFileName; every key in this class lives in this
        // one file.
        prefs = context.getSharedPreferences("EdgeLightingPrefrences", openMode);
        editor = prefs.edit();
    }

    /**
     * Only the first caller's context builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public final boolean isContactNotificationEnabled() {
        return prefs.getBoolean("key_enable_contact_notification", false);
    }

    public final int getEdgeRadiusRound() {
        return prefs.getInt("key_edge_radius_round", 10);
    }

    public final int getCurrentEdgeLightingType() {
        return prefs.getInt("key_current_edge_lighting_type", 1);
    }

    public final int getCurrentEdgeAlphaColor() {
        return prefs.getInt("key_current_edge_alpha_color", 200);
    }

    public final int getCurrentEdgeColor2() {
        return prefs.getInt("key_current_edge_color_2", -45129);
    }

    public final int getCurrentEdgeColor() {
        return prefs.getInt("key_current_edge_color", -19910);
    }

    public final void setContactEdgeColor(int edgeColor) {
        editor.putInt("key_current_edge_contact_color", edgeColor);
        editor.apply();
    }

    public final int getCurrentEdgeThick() {
        return prefs.getInt("key_current_edge_thick", 20);
    }

    public final int getCurrentEdgeSpeed() {
        return prefs.getInt("key_current_edge_speed", 500);
    }

    public final int getCurrentEdgeDuration() {
        return prefs.getInt("key_current_edge_duration", 5000);
    }


    public final boolean isEdgeLightingEnabled() {
        return prefs.getBoolean("key_enable_edge_lighting", false);
    }

    /**
     * Shares key_edge_mix_color with isEdgeMixColorByDefault, which defaults to true; the two
     * differ only while the key is unset.
     */
    public final boolean isEdgeMixColor() {
        return prefs.getBoolean("key_edge_mix_color", false);
    }


    public final int getColorScreenRound() {
        return prefs.getInt("key_color_screen_round", Color.RED);
    }

    public final int getColorRound() {
        return prefs.getInt("key_color_round", Color.BLACK);
    }


    public final int getRadiusRound() {
        return prefs.getInt("key_radius_round", 10);
    }

    public final int getOpacityRound() {
        return prefs.getInt("key_opacity_round", 255);
    }

    public final int getOpacityScreenRound() {
        return prefs.getInt("key_opacity_screen_round", 0);
    }

    public final boolean isRoundCornerEnabled() {
        return prefs.getBoolean("key_enable_round_corner", false);
    }
    public final boolean isNotificationEnabled() {
        return prefs.getBoolean("key_enable_notification", false);
    }

    public final void setMusicType(int musicType) {
        editor.putInt("key_current_music_type", musicType);
        editor.apply();
    }

    public final int getCurrentMusicType() {
        return prefs.getInt("key_current_music_type", 2);
    }

    public final void setShowNotiMusic(boolean isShow) {
        editor.putBoolean("key_show_noti_music", isShow);
        editor.apply();
    }

    public final boolean isMusicEffectEnabled() {
        return prefs.getBoolean("key_enable_music_effect", false);
    }

    public final int getCurrentMusicThick() {
        return prefs.getInt("key_current_music_thick", 20);
    }

    public final int getCurrentMusicSpeed() {
        return prefs.getInt("key_current_music_speed", 300);
    }

    public final int getCurrentMusicOpacity() {
        return prefs.getInt("key_current_music_opacity", 255);
    }

    public final int getCurrentMusicRoundRadius() {
        return prefs.getInt("key_current_music_round_radius", 10);
    }

    public final boolean isEdgeMixColorByDefault() {
        return prefs.getBoolean("key_edge_mix_color", true);
    }

    /**
     * Same default as getCurrentEdgeColor; the second music color likewise matches
     * getCurrentEdgeColor2.
     */
    public final int getCurrentMusicColor() {
        return prefs.getInt("key_current_music_color", -19910);
    }

    public final int getCurrentMusicColor2() {
        return prefs.getInt("key_current_music_color_2", -45129);
    }

    public final boolean isFirstLaunch() {
        // Defaults to true until the key is stored; the key string must stay spelled as it is to
        // find saved values.
        return prefs.getBoolean(firstLaunchKey, true);
    }


    /**
     * Defaults to true, unlike the other boolean switches here except isFirstLaunch and
     * isEdgeMixColorByDefault.
     */
    public final boolean isWakeUpEnabled() {
        return prefs.getBoolean("wake_up", true);
    }

    public final boolean isHeadsUpDisabled() {
        return prefs.getBoolean("disable_heads_up", false);
    }

    public final boolean isSoundEnabled() {
        return prefs.getBoolean("enable_sound", false);
    }


    public final boolean isNotificationHideContent() {
        return prefs.getBoolean("key_notification_hide_content", false);
    }

    public final boolean isEdgeWithoutNotificationEnabled() {
        return prefs.getBoolean("key_enable_edge_without_notification", false);
    }


    private String getRecentColorString() {
        return prefs.getString("key_recent_string_color", "");
    }

    private void setRecentColorString(String value) {
        editor.putString("key_recent_string_color", value);
        editor.apply();
    }


    /**
     * Pushes color to the front of the recent list. With fewer than six stored entries it prepends
     * without removing duplicates. With six or more it keeps the first six minus any equal to
     * color, then prepends color, so at most seven entries remain.
     */
    public final void addRecentColor(int color) {
        String recentColorString = getRecentColorString();
        if (recentColorString == null || recentColorString.isEmpty()) {
            // The trailing semicolon does no harm: split drops trailing empty strings, so the
            // stored value splits to one entry.
            setRecentColorString(color + ";");
            return;
        }
        String[] split = recentColorString.split(";");
        if (split.length < 6) {
            setRecentColorString(color + ";" + recentColorString);
            return;
        }
        // E.g. stored 1;2;3;4;5;6;7; with color 3 gives 3;1;2;4;5;6;, while color 9 gives
        // 9;1;2;3;4;5;6;.
        String kept = "";
        for (int i = 0; i < 6; i++) {
            if (!split[i].equals(Integer.toString(color))) {
                kept = (kept + split[i]) + ";";
            }

        }
        setRecentColorString(color + ";" + kept);
    }

    /**
     * Returns null instead of an empty array when nothing is stored; otherwise returns the colors
     * newest first. A part that is not an integer makes parseInt throw NumberFormatException.
     */
    public final int[] getRecentColors() {
        String recentColorString = getRecentColorString();
        if (recentColorString == null || recentColorString.isEmpty()) {
            return null;
        }

        String[] split = recentColorString.split(";");
        int[] colors = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            colors[i] = Integer.parseInt(split[i]);
        }

        return colors;
    }


    /**
     * Reads, then writes: apply updates the in-memory value at once, so back-to-back calls on one
     * thread each see the previous count.
     */
    public final void incrementAdCount() {
        int adCount = getAdCount();
        editor.putInt(adsCountKey, adCount + 1);
        editor.apply();
    }


    /**
     * False until setInAppPurchased(true) has been applied.
     */
    public final boolean isInAppPurchased() {
        return prefs.getBoolean(inAppPurchasedKey, false);
    }

    public final void setInAppPurchased(boolean purchased) {
        editor.putBoolean(inAppPurchasedKey, purchased);
        editor.apply();
    }

    public final int getAdCount() {
        return prefs.getInt(adsCountKey, 0);
    }


}
