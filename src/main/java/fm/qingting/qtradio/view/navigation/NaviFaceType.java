/*
 * Maps each navigation button face to a themed drawable resource id, one for the normal state and
 * one for the highlighted state.
 */
package fm.qingting.qtradio.view.navigation;

import fm.qingting.qtradio.manager.ThemeManager;

public enum NaviFaceType {
	BACK, // 后退
	EDIT, // 修改
	MENU, // 菜单
	DOWNLOAD, // 下载
	SEARCH, // 搜索
	ADD, // +
	CONFIRM, // 确认
	SEND;// 发送

	/**
	 * Starts from the back icon, so BACK falls through to the default case and keeps it; every
	 * other constant replaces it with its own navi_ name looked up through ThemeManager.
	 */
	public int getNormalRes() {
		int res = ThemeManager.getResId("navi_back");
		switch (this) {
		case EDIT:
			res = ThemeManager.getResId("navi_edit");
			break;
		case MENU:
			res = ThemeManager.getResId("navi_menu");
			break;
		case DOWNLOAD:
			res = ThemeManager.getResId("navi_download");
			break;
		case SEARCH:
			res = ThemeManager.getResId("navi_search");
			break;
		case ADD:
			res = ThemeManager.getResId("navi_add");
			break;
		case CONFIRM:
			res = ThemeManager.getResId("navi_confirm");
			break;
		case SEND:
			res = ThemeManager.getResId("navi_send");
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * Mirrors getNormalRes with an _s suffix on each name, so a new constant needs a case in both
	 * switches.
	 */
	public int getHighlightRes() {
		int res = ThemeManager.getResId("navi_back_s");
		switch (this) {
		case EDIT:
			res = ThemeManager.getResId("navi_edit_s");
			break;
		case MENU:
			res = ThemeManager.getResId("navi_menu_s");
			break;
		case DOWNLOAD:
			res = ThemeManager.getResId("navi_download_s");
			break;
		case SEARCH:
			res = ThemeManager.getResId("navi_search_s");
			break;
		case ADD:
			res = ThemeManager.getResId("navi_add_s");
			break;
		case CONFIRM:
			res = ThemeManager.getResId("navi_confirm_s");
			break;
		case SEND:
			res = ThemeManager.getResId("navi_send_s");
			break;
		default:
			break;
		}
		return res;
	}

}
