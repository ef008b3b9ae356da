/*
 * Turns the cumulative hardware step-counter total into today's count, kept as currStep =
 * sensorStep - offsetStep. The state is stored in StepPrefs, so a new process continues from the
 * saved count. The shutdown flag marks a sensor total that may have restarted, and the next sensor
 * event then rebuilds the offset around the saved count. Both the time broadcast receiver and
 * sensor events check for a date change, which resets, restores or estimates the count. The
 * constructor registers a receiver, and unregisterTimeReceiver must be called to release it.
 */
package com.meltezo.stepcounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.base.helper.TimeHelper;
import com.android.base.util.RandomUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

class TodayStepCounter implements SensorEventListener {
	private Context context;

	/**
	 * Sensor total that lies outside today; it is persisted whenever it changes.
	 */
	private int offsetStep = 0;

	private int currStep = 0;
	/**
	 * Latest cumulative sensor value; 0 until the first event arrives.
	 */
	private int sensorStep = 0;

	/**
	 * True when the sensor total may have restarted; the next sensor event then recalibrates the
	 * offset.
	 */
	private boolean shutdown = false;

	private String lastDate;
	/**
	 * Restricts the reset comparison in isSensorReset to the early events, until one reading is
	 * not below the stored one.
	 */
	private boolean firstCheck = true;

	/**
	 * When set, the next checkNewDay reports a new day even if the date is unchanged.
	 */
	private boolean needReset = false;
	private boolean bootFlag = false;

	private StepUpdateListener listener;
	private BroadcastReceiver timeReceiver;

	public TodayStepCounter(Context context, StepUpdateListener listener, boolean needReset,
			boolean bootFlag) {
		this.context = context;
		this.needReset = needReset;
		this.bootFlag = bootFlag;
		this.listener = listener;

		this.currStep = StepPrefs.getCurrStep(this.context);
		this.lastDate = StepPrefs.getLastDate(this.context);
		this.offsetStep = StepPrefs.getOffsetStep(this.context);
		this.shutdown = StepPrefs.getShutdown(this.context);

		LogUtils.logError("TodayStepCounter",
				"mShutdown : " + shutdown + " mBoot" + this.bootFlag);
		// Either the caller's boot flag or a drop in elapsed realtime forces recalibration on the
		// first sensor event.
		if (this.bootFlag || isRebooted()) {
			shutdown = true;
			StepPrefs.setShutdown(this.context, shutdown);
			LogUtils.logError("TodayStepCounter", "开机启动监听到");
		}

		registerTimeReceiver();
	}

	private void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		timeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_TIME_TICK.equals(intent.getAction())
						|| Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
						|| Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
					LogUtils.logError("TodayStepCounter", "ACTION_TIME_TICK");
					if (checkNewDay()) {
						//新的一天将步数清零
						setTodayStep(0);
						if (sensorStep == 0) {
							// No sensor total yet: the first one recalibrates against today's 0.
							shutdown = true;
							StepPrefs.setShutdown(TodayStepCounter.this.context, shutdown);
						}
						if (listener != null) {
							listener.onStepUpdated(currStep);
						}
					}
				}
			}
		};
		// The receiver stays registered on this context until unregisterTimeReceiver is called.
		context.registerReceiver(timeReceiver, filter);
	}

	public void unregisterTimeReceiver() {
		context.unregisterReceiver(timeReceiver);
	}

	/**
	 * Forces today's count and rebases the offset so later events continue from it: with
	 * sensorStep 5000 and todayStep 200 the offset becomes 4800, and a reading of 5010 then gives
	 * 210.
	 */
	public synchronized void setTodayStep(int todayStep) {
		this.currStep = todayStep;
		StepPrefs.setCurrStep(this.context, currStep);
		setOffsetStep(-(todayStep - this.sensorStep));

		if (listener != null) {
			listener.onStepUpdated(currStep);
		}
		LogUtils.logError("TodayStepCounter",
				"setTodayStep  sCurrStep : " + currStep + "  sOffsetStep : " + -(todayStep - this.sensorStep));
	}

	private void setOffsetStep(int offsetStep) {
		this.offsetStep = offsetStep;
		StepPrefs.setOffsetStep(this.context, this.offsetStep);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
			this.sensorStep = (int) event.values[0];
			// Recalibration runs before the day check, so a restarted sensor total is rebased onto
			// the stored count first.
			if (shutdown || isSensorReset(sensorStep)) {
				LogUtils.logError("TodayStepCounter", "onSensorChanged shutdown");
				recalibrateOffset(sensorStep);
			}
			if (checkNewDay()) {
				restoreStep();
			} else {
				//正常流程 传感器步数减去偏移量
				this.currStep = sensorStep - offsetStep;
			}

			// A sensor total below the offset would give a negative count; it is clamped to 0,
			// which also rebases the offset.
			if (currStep < 0) {
				LogUtils.logError("TodayStepCounter", "容错处理，无论任何原因步数不能小于0，如果小于0，直接清零");
				setTodayStep(0);
			}
			if (listener != null) {
				listener.onStepUpdated(currStep);
			}
			// The saved elapsed realtime and sensor total let the next start detect reboots and
			// sensor resets, and the timed record feeds restoreStep.
			StepPrefs.setCurrStep(this.context, currStep);
			StepPrefs.setElapsedRealtime(this.context, SystemClock.elapsedRealtime());
			StepPrefs.setLastSensorStep(this.context, sensorStep);
			StepPrefs.setLastSensorStepRecord(this.context, sensorStep + "," + System.currentTimeMillis());
			LogUtils.logError("TodayStepCounter", "sensorStep : " + sensorStep + " --- sOffsetStep : " + offsetStep + " --- sCurrStep : " + currStep);
		}
	}

	/**
	 * Keeps the stored count across a sensor restart: a stored count of 1200 and a new total of 30
	 * give an offset of -1170, and 30 - (-1170) = 1200.
	 */
	private void recalibrateOffset(int tempStep) {
		setOffsetStep(tempStep - StepPrefs.getCurrStep(this.context));
		this.shutdown = false;
		StepPrefs.setShutdown(context, shutdown);
	}

	/**
	 * Reports a restart while the reading is below the last stored total; the first reading that
	 * is not lower turns firstCheck off, and later calls return false.
	 */
	private boolean isSensorReset(int tempStep) {
		if (firstCheck) {
			int lastSensorStep = StepPrefs.getLastSensorStep(this.context);
			if (tempStep < lastSensorStep) {
				LogUtils.logError("TodayStepCounter", "当前传感器步数小于上次传感器步数肯定是重新启动了，只是用来增加精度不是绝对的");
				return true;
			} else {
				firstCheck = false;
			}
		}

		return false;
	}

	/**
	 * Elapsed realtime starts again at boot, so a stored value larger than the current one means
	 * the device restarted.
	 */
	private boolean isRebooted() {
		if (StepPrefs.getElapsedRealtime(this.context) > SystemClock.elapsedRealtime()) {
			LogUtils.logError("TodayStepCounter",
					"上次运行的时间大于当前运行时间判断为重启，只是增加精度，极端情况下连续重启，会判断不出来");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true once per date change or pending reset, after storing the new date and clearing
	 * shutdown, bootFlag and needReset.
	 */
	private synchronized boolean checkNewDay() {
		//新的一天或者需要重置
		if (!todayDate().equals(lastDate) || needReset) {
			lastDate = todayDate();
			StepPrefs.setLastDate(this.context, lastDate);
			shutdown = false;
			StepPrefs.setShutdown(this.context,shutdown);
			bootFlag = false;
			needReset = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the saved "sensorTotal,millis" record; with no record, or more than one day since it,
	 * a start count is generated, otherwise the steps since the record are spread over waking
	 * hours.
	 */
	private void restoreStep() {
		String lastSensorStepString = StepPrefs.getLastSensorStepRecord(this.context);
		LogUtils.logError("TodayStepCounter",
				"lastSensorStepString " + lastSensorStepString + " sSensorStep " + sensorStep);

		if (!TextUtils.isEmpty(lastSensorStepString)) {
			String[] lastValues = lastSensorStepString.split(",");
			int lastSensorStep = Integer.parseInt(lastValues[0]);
			long lastTime = Long.parseLong(lastValues[1]);
			TimeHelper booTimeCalendar = TimeHelper.now().setTime(lastTime);
			int bootDay = booTimeCalendar.dayOfYear();

			TimeHelper currTimeCalendar = TimeHelper.now();
			int currDay = currTimeCalendar.dayOfYear();
			LogUtils.logError("TodayStepCounter", "lastDayOfYear " + bootDay + " dayOfYear " + currDay);
			// The day-of-year difference ignores the year, so 365 and 1 give 364 and also lead to
			// a generated start count.
			int tempDistance = Math.abs(currDay - bootDay);
			if (tempDistance > 1) {
				//如果关机现在已经过了好多天按第一次
				generateStartStep();
			} else {
				//假设正常开机，中间重启一次，某个时间点重启，把之前的平均到之后里每个时间点
				int bootHour = booTimeCalendar.hourOfDay();
				int nowHour = currTimeCalendar.hourOfDay();

				int hour2Bed = 23 - bootHour;
				int hour2Sup = nowHour - 6;
				int validHour = hour2Bed > 0 ? hour2Bed : 0;
				int hour2NowFromSup = hour2Sup > 0 ? hour2Sup : 1;

				// Example: record at hour 20 and now hour 9 give 3 hours before 23 and 3 hours
				// after 6; a 1200-step rise becomes 1200 / 6 * 3 = 600, with integer division
				// applied first.
				int totalHour = validHour + hour2NowFromSup;
				int totalStep = sensorStep - lastSensorStep;
				if (totalStep >= 0) {
					setTodayStep(totalStep / totalHour * hour2NowFromSup);
				} else {
					setTodayStep(sensorStep);
				}

				LogUtils.logError(
						"TodayStepCounter",
						"lastHour " + bootHour + " hour " + nowHour + " lastValidHours " + validHour + " validHours "
								+ hour2NowFromSup + " sCurrStep " + currStep + " sOffsetStep "
								+ offsetStep);
			}
		} else {
			generateStartStep();
		}
	}

	// 按当前时段生成初始步数
	private void generateStartStep() {
		// Picks a start count by hour band; at hour 14, for example, it comes from
		// RandomUtil.randomInt(2500, 3000).
		int hour = TimeHelper.now().hourOfDay();
		if (hour >= 18) {
			setTodayStep(RandomUtil.randomInt(3000, 3500));
		} else if (hour >= 13) {
			setTodayStep(RandomUtil.randomInt(2500, 3000));
		} else if (hour >= 7) {
			setTodayStep(RandomUtil.randomInt(2000, 2500));
		} else {
			setTodayStep(RandomUtil.randomInt(500, 800));
		}
	}

	/**
	 * Creates a new formatter on each call; the yyyy-MM-dd string in the default time zone serves
	 * as the day key.
	 */
	private String todayDate() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * Reads the last computed count without synchronization.
	 */
	public int getCurrStep() {
		return currStep;
	}
}
