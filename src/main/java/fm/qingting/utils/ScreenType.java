/*
 * Holds the main view's size in one shared instance and judges from it whether the screen is
 * taller, in proportion, than 480x800.
 */
package fm.qingting.utils;

/**
 * The size of the main view. A screen taller than 800 to 480 counts as wide.
 */
public class ScreenType {
    private static ScreenType _instance;
    private int width = 0;
    private int height = 0;

    public static ScreenType getInstance() {
        if (_instance == null) {
            _instance = new ScreenType();
        }
        return _instance;
    }

    public void setViewParam(int w, int h) {
        width = w;
        height = h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isWideScreen() {
        // The ratio is cross-multiplied to stay in integers. 480x854 gives 854*480 = 409920 >
        // 480*800 = 384000, so it is wide. Exactly 480x800 is not wide, and a width of 0 (never
        // set) is never wide.
        return width > 0 && height * 480 > width * 800;
    }
}
