/*
 * Reads and writes user settings, the last play position and location, once-only flags and lists
 * from the settings, all in one private SharedPreferences file. Every write commits at once. A
 * feature code counts as new until setFeatureOld records it. The hasNewFeature methods ask this
 * for a whole group of codes per play mode.
 */
package fm.qingting.qtradio.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's settings and once-only flags, kept in SharedPreferences.
 */
public class SharedCfg {
	private static final String PREFS = "shared_cfg";
	// the player's actions per play mode, by feature code
	private static final String[] FM_FEATURES = { "feature_speaker", "feature_alarm" };
	private static final String[] LIVE_FEATURES = { "feature_checkin", "feature_subscribe",
			"feature_schedule", "feature_comment", "feature_download", "feature_alarm" };
	private static final String[] ONDEMAND_FEATURES = { "feature_download_ondemand",
			"feature_subscribe_podcast", "feature_subscribe_novel", "feature_mycollection" };
	private static final String[] REPLAY_FEATURES = { "feature_replay", "feature_download" };

	private SharedPreferences mPrefs;

	/**
	 * Returns a new object on every call. All instances read the same preferences file and nothing
	 * is cached here.
	 */
	public static SharedCfg getInstance(Context context) {
		return new SharedCfg(context);
	}

	private SharedCfg(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void put(String key, boolean value) {
		// commit writes synchronously and returns only when the write is done.
		mPrefs.edit().putBoolean(key, value).commit();
	}

	// ----------------------------- settings -----------------------------
	public boolean getOnlyUsedInWifi() {
		return mPrefs.getBoolean("only_wifi", false);
	}

	public void setOnlyUsedInWifi(boolean flag) {
		put("only_wifi", flag);
	}

	public boolean getSaveBattery() {
		return mPrefs.getBoolean("save_battery", false);
	}

	public boolean getEnableEasterEgg() {
		return mPrefs.getBoolean("easter_egg", false);
	}

	public boolean getEnableClockSearch() {
		return mPrefs.getBoolean("clock_search", false);
	}

	public int getAudioQuality() {
		return mPrefs.getInt("audio_quality", 0);
	}

	public void setAudioQuality(int quality) {
		mPrefs.edit().putInt("audio_quality", quality).commit();
	}

	public boolean getMutiRate() {
		return mPrefs.getBoolean("muti_rate", false);
	}

	public boolean getEnableOriginalSource() {
		// Defaults to true, unlike the other switches here.
		return mPrefs.getBoolean("original_source", true);
	}

	public boolean getEnableForeignChannels() {
		return mPrefs.getBoolean("foreign_channels", false);
	}

	public boolean getEnableDelChannelCache() {
		return mPrefs.getBoolean("del_channel_cache", false);
	}

	public boolean getHomePageIsPlayView() {
		return mPrefs.getBoolean("home_is_play_view", false);
	}

	public boolean getSpeakerState() {
		return mPrefs.getBoolean("speaker_on", false);
	}

	public void setSpeakerOn(boolean on) {
		put("speaker_on", on);
	}

	// ----------------------------- play position and location -----------------------------
	public void setPlayingInfo(String categoryId, String parentCategoryId, String channelId,
			String programId, int channelType, int position) {
		// All six values go in one commit, so they are stored together.
		mPrefs.edit().putString("play_category_id", categoryId)
				.putString("play_parent_category_id", parentCategoryId)
				.putString("play_channel_id", channelId).putString("play_program_id", programId)
				.putInt("play_channel_type", channelType).putInt("play_position", position).commit();
	}

	public String getPlayCategoryId() {
		return mPrefs.getString("play_category_id", null);
	}

	public void setCurrentPosition(String city, String region) {
		mPrefs.edit().putString("last_city", city).putString("last_region", region).commit();
	}

	public String getLastAvailableCity() {
		return mPrefs.getString("last_city", null);
	}

	public String getLastAvailableRegion() {
		return mPrefs.getString("last_region", null);
	}

	// ----------------------------- once-only flags -----------------------------
	public boolean isCollectionUpgraded() {
		return mPrefs.getBoolean("collection_upgraded", false);
	}

	public void setCollectionUpgraded() {
		put("collection_upgraded", true);
	}

	public boolean isOldVirtualDeleted() {
		return mPrefs.getBoolean("old_virtual_deleted", false);
	}

	public void setOldVirtualDelete() {
		put("old_virtual_deleted", true);
	}

	public boolean hasAlarmReminded() {
		return mPrefs.getBoolean("alarm_reminded", false);
	}

	public void setAlarmReminded() {
		put("alarm_reminded", true);
	}

	public boolean hasAddedAlarm() {
		return mPrefs.getBoolean("alarm_added", false);
	}

	public boolean hasTitleClicked() {
		return mPrefs.getBoolean("title_clicked", false);
	}

	public void setTitleClicked() {
		put("title_clicked", true);
	}

	public boolean hasBroadcastClicked() {
		return mPrefs.getBoolean("broadcast_clicked", false);
	}

	public void setBroadcastClicked() {
		put("broadcast_clicked", true);
	}

	public boolean isFirst2Playview() {
		// The "first" flags start out true, and their setters turn them to false for good.
		return mPrefs.getBoolean("first_play_view", true);
	}

	public void setFirst2Playview() {
		put("first_play_view", false);
	}

	public boolean isFirst2PlayController() {
		return mPrefs.getBoolean("first_play_controller", true);
	}

	public void setFirst2PlayController() {
		put("first_play_controller", false);
	}

	public boolean isFeatureNew(String code) {
		// With no stored set, every code counts as new.
		Set<String> old = mPrefs.getStringSet("old_features", new HashSet<String>());
		return !old.contains(code);
	}

	public void setFeatureOld(String code) {
		// Copies the stored set before adding to it, so the set returned by getStringSet is not
		// changed in place.
		Set<String> old = new HashSet<String>(mPrefs.getStringSet("old_features", new HashSet<String>()));
		old.add(code);
		mPrefs.edit().putStringSet("old_features", old).commit();
	}

	private boolean hasNewFeature(String[] codes) {
		// Returns true as soon as one code in the group is new. For FM, if only feature_alarm was
		// marked old, feature_speaker still makes it true.
		for (String code : codes) {
			if (isFeatureNew(code))
				return true;
		}
		return false;
	}

	public boolean hasNewFeatureFm() {
		return hasNewFeature(FM_FEATURES);
	}

	public boolean hasNewFeatureLive() {
		return hasNewFeature(LIVE_FEATURES);
	}

	public boolean hasNewFeatureOndemand() {
		return hasNewFeature(ONDEMAND_FEATURES);
	}

	public boolean hasNewFeatureReplay() {
		return hasNewFeature(REPLAY_FEATURES);
	}

	// ----------------------------- counters and rules -----------------------------
	/**
	 * How many times the app has started, this start included.
	 */
	public int getAppStartCount() {
		return mPrefs.getInt("app_start_count", 0);
	}

	public void countAppStart() {
		// Reads, adds one and writes back. The count starts from 0 when it was never stored, so
		// the first call stores 1.
		mPrefs.edit().putInt("app_start_count", getAppStartCount() + 1).commit();
	}

	/**
	 * Comment bubbles show for the channels, programs and local rooms listed in the settings.
	 */
	public boolean allowChannelBubble(String title) {
		// An exact, case-sensitive match against the stored set. A null title, or no stored set,
		// gives false.
		return title != null && mPrefs.getStringSet("bubble_channels", new HashSet<String>()).contains(title);
	}

	public boolean allowProgramBubble(String title) {
		return title != null && mPrefs.getStringSet("bubble_programs", new HashSet<String>()).contains(title);
	}

	public boolean allowLocalLiveRoom(String adminRegion) {
		return adminRegion != null
				&& mPrefs.getStringSet("local_room_regions", new HashSet<String>()).contains(adminRegion);
	}
}
