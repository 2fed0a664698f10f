/*
 * Per-channel data from a day schedule; channelStatus starts at 1, so a channel whose status is
 * never set is not treated as under maintenance.
 */
package fm.qingting.qtradio.model;

/**
 * What a day schedule says about its channel. channelStatus 0 means the station is under
 * maintenance.
 */
public class ChannelMeta {
	public String channelId;
	public String mTranscode;
	public int channelStatus = 1;
}
