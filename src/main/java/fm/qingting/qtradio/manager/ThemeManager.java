/*
 * Holds the app's theme as static state: a theme name, a drawable-name prefix and a set of ARGB
 * colors whose initial values form the default dark palette. setThemeName overwrites the prefix
 * and many of these colors for one recognized name. Every color getter returns the current static
 * field, so callers see a theme only after setThemeName has run. getResId turns drawable names
 * into resource ids by reflection on R.drawable, trying the prefixed name first. The file also
 * builds Rects from ViewLayout margins and sizes, and formats durations as Chinese hour and minute
 * text.
 */
package fm.qingting.qtradio.manager;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.jalrovio.R;

import fm.qingting.framework.view.ViewLayout;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * 管理色彩主题等
 */
public enum ThemeManager {
    /**
     * The enum's single constant makes a singleton, but all state and methods are static, so
     * INSTANCE carries no data of its own.
     */
    INSTANCE;
    private static String logTag = "ThemeMgr";

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /**
     * themeName and themePrefix change only in setThemeName; themePrefix stays empty unless that
     * method matched its recognized name, and then getResId does a single unprefixed lookup.
     */
    private static String themeName = "default";
    private static String themePrefix = "";
    /**
     * The initial values below are ARGB ints with the alpha byte first, so a value like 0x7F000000
     * is roughly half-transparent black.
     */
    private static int themeBackgroundColor = 0xFF333333;
    private static int themeOpBgColorNormal = 0xFF383838;
    private static int themeOpBgColorHighlight = 0xFF1E2021;

    private static int themeMiniPlayerBackgroundColor = 0xFF232627;
    private static int themeMiniPlayerButtonTopColor = 0xFF393939;
    private static int themeMiniPlayerButtonBottomColor = 0xFF2F2F2F;
    private static int themeMiniPlayerBottomLineUpColor = 0xFF151515;
    private static int themeMiniPlayerBottomLineDownColor = 0x1FFFFFFF;

    /**
     * parseColor in these initializers runs once, at class initialization, when the enum is first
     * loaded.
     */
    private static int themeTextColorOnPlayerWheel = Color.parseColor("#6C95AD");
    private static int themeTextColorBlurOnDark = Color.parseColor("#C2C2C2");
    private static int themeTextColorNormal = 0xFFFFFFFF;
    private static int themeTextColorHighlight = 0xFFB3FFFC;
    private static int themeTextColorNormalOnDark = 0xFFFFFFFF;
    private static int themeTextColorHighlightOnDark = 0xFFB3FFFC;
    private static int themeTextColorSubInfo = 0xFF888888;

    private static int themeItemHighlightMaskColor = 0x7F000000;
    private static int themeSeperateLineUpperColor = 0xFF222222;
    private static int themeSeperateLineLowerColor = 0xFF404040;

    private static int themePlayerProgramInfoColor = 0xFFFFFFFF;

    private static int themeMiniPlayerTextColor = 0xFFA8FFFB;
    private static int themeMiniPlayerPlayColor = 0xFF98D6D3;
    private static int themeMiniPlayerProcessColor = 0xFFFFFFFF;
    private static int themeMiniPlayerProcessBgColor = 0xFF000000;
    private static int themeDownloadProcessBgColor = Color.parseColor("#006DAD");
    private static int themeDownloadProcessColor = Color.parseColor("#FF9A18");
    private static int themeDownloadProcessBgColorDisabled = Color.parseColor("#9A9A9A");
    private static int themeDownloadProcessColorDisabled = Color.parseColor("#DFDFDF");
    private static int themeCategoryViewTitleHighlightColor = 0xFF000000;
    private static int themeCategoryViewTitleNormalColor = 0xFFFFFFFF;
    private static int themeCategoryViewHighlightBackgroundUpColor = 0x6601A2A6;
    private static int themeCategoryViewHighlightBackgroundBottomColor = 0x66FFFFFF;

    private static int themeNaviBarTopBgColor = 0xFF262626;
    private static int themeDefaultPicColor = 0xFF767676;
    private static int themePicTitleColor = 0xFF474747;

    private static int themeDefaultColor = 0xFF262626;
    private static int themeBubbleMaskColor = 0x7F000000;
    private static int themePopBgColor = 0xEE454545;
    private static int themePopTitleColor = 0xFFB3FFFC;
    private static int themePopTitleBgColor = 0xFF2F2F2F;

    private static int themeDownloadConfirmBgColor = 0xFF252525;
    private static int themeItemMarginColor = 0xFF161616;
    private static int themeItemNormalBgColor = 0xFF383838;
    private static int themeItemHighlightBgColor = 0xFF2C2C2C;

    public static String getThemeName() {
        return themeName;
    }

    /**
     * Only "jalrovio" changes any colors or the resource prefix. Any other name just records the
     * name and keeps whatever values are currently set. A null name throws at equals.
     */
    public static void setThemeName(String name) {
        // themeName is assigned before the comparison, so the new name is recorded even when no
        // colors change.
        themeName = name;
        if (themeName.equals("jalrovio")) {
            themePrefix = "wts_";
            themeDefaultColor = Color.parseColor("#008DE7");
            themeBackgroundColor = Color.parseColor("#F1F2F3");
            themeItemHighlightMaskColor = Color.parseColor("#DFDFDF");
            // Copies the value themeDefaultColor received just above; these are int copies, so
            // moving this line above that assignment would keep the old default.
            themeNaviBarTopBgColor = themeDefaultColor;
            // themeOpBgColorNormal now holds the mask color, and later lines copy it again into
            // themePopTitleBgColor and themeItemNormalBgColor, so those three end up equal.
            themeOpBgColorNormal = themeItemHighlightMaskColor;
            themeOpBgColorHighlight = themeBackgroundColor;
            themeMiniPlayerBackgroundColor = themeDefaultColor;

            themeMiniPlayerProcessColor = Color.parseColor("#FF9A18");
            themeMiniPlayerProcessBgColor = Color.parseColor("#6AA7CB");

            themeTextColorNormal = Color.parseColor("#454545");
            themeTextColorHighlight = Color.rgb(69, 154, 198);
            themePicTitleColor = Color.rgb(232, 232, 232);

            themeSeperateLineUpperColor = Color.rgb(220, 220, 206);
            themeSeperateLineLowerColor = Color.rgb(248, 249, 249);

            // These copies read fields already reassigned earlier in this block, e.g.
            // themeItemMarginColor takes the new separator upper color, so the order of the
            // assignments matters.
            themePopBgColor = themeBackgroundColor;
            themePopTitleColor = Color.parseColor("#838383");
            themePopTitleBgColor = themeOpBgColorNormal;
            themeDownloadConfirmBgColor = themeBackgroundColor;
            themeItemHighlightBgColor = themeItemHighlightMaskColor;
            themeItemNormalBgColor = themeOpBgColorNormal;
            themeItemMarginColor = themeSeperateLineUpperColor;
            // These six reassign exactly their initial values, so they look the same in both
            // themes; only themePlayerProgramInfoColor below differs from its default.
            themeDownloadProcessBgColor = Color.parseColor("#006DAD");
            themeDownloadProcessColor = Color.parseColor("#FF9A18");
            themeDownloadProcessBgColorDisabled = Color.parseColor("#9A9A9A");
            themeDownloadProcessColorDisabled = Color.parseColor("#DFDFDF");
            themeTextColorOnPlayerWheel = Color.parseColor("#6C95AD");
            themeTextColorBlurOnDark = Color.parseColor("#C2C2C2");
            themePlayerProgramInfoColor = Color.parseColor("#114d81");
        }
    }

    /**
     * Each getter returns the field's current value; an int a caller read before setThemeName is
     * not updated by a later theme change.
     */
    public static int getPlayerProgramInfoColor() {
        return themePlayerProgramInfoColor;
    }

    public static int getDownloadProcessBgColor() {
        return themeDownloadProcessBgColor;
    }

    public static int getDownloadProcessColor() {
        return themeDownloadProcessColor;
    }

    public static int getDownloadProcessBgColorDisabled() {
        return themeDownloadProcessBgColorDisabled;
    }

    public static int getDownloadProcessColorDisabled() {
        return themeDownloadProcessColorDisabled;
    }

    public static int getTextColorOnPlayerWheel() {
        return themeTextColorOnPlayerWheel;
    }

    public static int getTextColorBlurOnDark() {
        return themeTextColorBlurOnDark;
    }

    public static int getThemeDefaultColor() {
        return themeDefaultColor;
    }

    public static int getOpBgColorNormal() {
        return themeOpBgColorNormal;
    }

    public static int getOpBgColorHighlight() {
        return themeOpBgColorHighlight;
    }

    public static int getBackgroundColor() {
        return themeBackgroundColor;
    }

    public static int getBubbleMaskColor() {
        return themeBubbleMaskColor;
    }

    public static int getPopBgColor() {
        return themePopBgColor;
    }

    public static int getPopTitleColor() {
        return themePopTitleColor;
    }

    /**
     * Returns a fixed drawable id without going through getResId, so the theme prefix never
     * applies to it.
     */
    public static int getTopHighlightLine() {
        return R.drawable.line_top_highlight;
    }

    public static int getMiniPlayerBackgroundColor() {
        return themeMiniPlayerBackgroundColor;
    }

    public static int getMiniPlayerButtonTopColor() {
        return themeMiniPlayerButtonTopColor;
    }

    public static int getMiniPlayerButtonBottomColor() {
        return themeMiniPlayerButtonBottomColor;
    }

    public static int getMiniPlayerBottomLineUpColor() {
        return themeMiniPlayerBottomLineUpColor;
    }

    public static int getMiniPlayerBottomLineDownColor() {
        return themeMiniPlayerBottomLineDownColor;
    }

    public static int getMiniPlayerProcessColor() {
        return themeMiniPlayerProcessColor;
    }

    public static int getMiniPlayerProcessBgColor() {
        return themeMiniPlayerProcessBgColor;
    }

    public static int getTextColorHighlight() {
        return themeTextColorHighlight;
    }

    public static int getTextColorNormal() {
        return themeTextColorNormal;
    }

    public static int getTextColorNormalOnDark() {
        return themeTextColorNormalOnDark;
    }

    public static int getTextColorHighlightOnDark() {
        return themeTextColorHighlightOnDark;
    }

    public static int getTextColorSubInfo() {
        return themeTextColorSubInfo;
    }

    public static int getItemHighlightMaskColor() {
        return themeItemHighlightMaskColor;
    }

    public static int getSeperateLineUpperColor() {
        return themeSeperateLineUpperColor;
    }

    public static int getSeperateLineLowerColor() {
        return themeSeperateLineLowerColor;
    }

    public static int getMiniPlayerTextColor() {
        return themeMiniPlayerTextColor;
    }

    public static int getMiniPlayerPlayColor() {
        return themeMiniPlayerPlayColor;
    }

    public static int getCategoryViewTitleHighlightColor() {
        return themeCategoryViewTitleHighlightColor;
    }

    public static int getCategoryViewTitleNormalColor() {
        return themeCategoryViewTitleNormalColor;
    }

    public static int getCategoryViewHighlightBackgroundUpColor() {
        return themeCategoryViewHighlightBackgroundUpColor;
    }

    public static int getCategoryViewHighlightBackgroundBottomColor() {
        return themeCategoryViewHighlightBackgroundBottomColor;
    }

    public static int getNaviBarTopBgColor() {
        return themeNaviBarTopBgColor;
    }

    public static int getPopTitleBgColor() {
        return themePopTitleBgColor;
    }

    public static int getDefaultPicColor() {
        return themeDefaultPicColor;
    }

    public static int getPicTitleColor() {
        return themePicTitleColor;
    }

    public static int getDownloadConfirmBgColor() {
        return themeDownloadConfirmBgColor;
    }

    public static int getItemMarginColor() {
        return themeItemMarginColor;
    }

    public static int getItemNormalBgColor() {
        return themeItemNormalBgColor;
    }

    public static int getItemHighlightBgColor() {
        return themeItemHighlightBgColor;
    }

    public static int getResId(String name) {
        // missing_res is what the method returns when neither lookup finds a matching field.
        int resid = R.drawable.missing_res;
        try {
            // Drawable ids are static int fields of the generated R.drawable class, hence
            // getInt(null); with the prefix "wts_" and name "play" the first attempt looks for the
            // field wts_play.
            Field res = R.drawable.class.getDeclaredField(themePrefix + name);
            resid = res.getInt(null);
        } catch (Exception e) {
            // With a prefix, a missing themed drawable falls back to the plain name and is logged
            // only at debug level; an error is logged when that second lookup fails, or when the
            // single unprefixed lookup fails.
            if (themePrefix.length() > 0) {
                Log.d(logTag, "res error: " + themePrefix + name);
                try {
                    Field res = R.drawable.class.getDeclaredField(name);
                    resid = res.getInt(null);
                } catch (Exception ex) {
                    Log.e(logTag, "res error: " + name);
                }
            } else
                Log.e(logTag, "res error: " + themePrefix + name);
        }
        return resid;
    }

    public static int getResId(String prefix, String name) {
        // Example: ("icon", "home") becomes "icon_home", which then goes through the
        // prefixed-then-plain lookup.
        String resName = prefix + "_" + name;
        return getResId(resName);
    }

    public static int getResId(String name, Boolean highlight) {
        // The Boolean is unboxed, so passing null throws NullPointerException; true appends "_s",
        // turning "play" into "play_s".
        return highlight ? getResId(name + "_s") : getResId(name);
    }

    /**
     * Joins with "_" and appends "_s" when highlighted, so ("btn", "play", true) looks up
     * "btn_play_s", or "wts_btn_play_s" first under the jalrovio theme.
     */
    public static int getResId(String prefix, String name, Boolean highlight) {
        String resName = highlight ? prefix + "_" + name + "_s" : prefix + "_" + name;
        return getResId(resName);
    }

    /**
     * Minutes are rounded up when there are leftover seconds, then split into hours and the
     * minute within the hour. For example, 3725 s rounds up to 63 minutes, so "1小时3分", and
     * 3599 s to 60 minutes, so "1小时0分". Output uses the CHINA locale and Chinese unit characters.
     */
    public static String formatDurationToMinute(int duration_second) {
        // Dividing seconds plus 59 by 3600 gives the same hour count as dividing the rounded-up
        // minutes by 60, so hour and minute stay consistent with each other.
        int hour = (duration_second + 59) / 3600;
        int minute = (duration_second + 59) / 60 % 60;
        // Under an hour only minutes are printed: 125 s gives 184 / 60 = 3, so "3分", and 0 s gives
        // "0分".
        return hour == 0 ? String.format(Locale.CHINA, "%d分", minute) : String.format(Locale.CHINA, "%d小时%d分", hour, minute);
    }

    /**
     * Places the child from the top-left: margins 10 and 20 with size 100x50 give Rect(10, 20,
     * 110, 70).
     */
    public static Rect getSimpleRectLT(ViewLayout parent, ViewLayout child) {
        return new Rect(child.leftMargin, child.topMargin, child.leftMargin + child.width, child.topMargin + child.height);
    }

    /**
     * Here topMargin is measured up from the parent's bottom edge: parent height 800, topMargin 20
     * and child height 100 give top 680 and bottom 780.
     */
    public static Rect getSimpleRectLB(ViewLayout parent, ViewLayout child) {
        return new Rect(child.leftMargin, parent.height - child.topMargin - child.height, child.leftMargin + child.width, parent.height - child.topMargin);
    }

}
