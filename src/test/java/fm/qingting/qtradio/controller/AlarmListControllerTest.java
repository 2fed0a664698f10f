/*
 * Adds one alarm to the personal centre's alarm node, opens the alarm list with a tap and turns
 * the alarm's switch off with a second tap. Besides the in-memory flag, it checks a freshly built
 * AlarmInfoNode after init, so the switch-off has to have been stored rather than only set on the
 * object.
 */
package fm.qingting.qtradio.controller;

import com.jalrovio.AppTestCase;

import org.junit.Test;

import fm.qingting.qtradio.model.AlarmInfo;
import fm.qingting.qtradio.model.AlarmInfoNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.view.personalcenter.clock.AlarmListView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AlarmListControllerTest extends AppTestCase {
	@Test
	public void theAlarmIconOpensTheAlarmsWhoseSwitchTurnsOneOffForGood() throws Exception {
		AlarmInfo alarm = new AlarmInfo();
		alarm.alarmId = "a1";
		// The alarm time is given in seconds, 7 × 3600 = 25200.
		alarm.alarmTime = 7 * 3600;
		alarm.channelName = "北京新闻广播";
		AlarmInfoNode alarms = InfoManager.getInstance().root().mPersonalCenterNode.alarmInfoNode;
		alarms.mLstAlarms.add(alarm);
		tap(435, 30);

		assertTrue(screen() instanceof AlarmListView);
		tap(414, 110);
		pass(500);
		assertFalse(alarm.isAvailable);
		AlarmInfoNode stored = new AlarmInfoNode();
		stored.init();
		assertFalse(stored.mLstAlarms.get(0).isAvailable);
	}
}
