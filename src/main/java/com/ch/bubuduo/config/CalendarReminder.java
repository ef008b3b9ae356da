package com.ch.bubuduo.config;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.base.app.BaseApp;
import com.android.base.helper.Pref;
import com.ch.bubuduo.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The daily sign-in reminder, kept as a repeating event in the system calendar (the calendar
 * permission must be granted first). An event is known by the app's reminder id: the calendar row
 * it was given is remembered under that id.
 */
public class CalendarReminder {

    /** The reminder id of the daily sign-in reminder. */
    public static final int SIGN_REMINDER_ID = 2000;

    /**
     * The Pref key is this prefix plus the reminder id, e.g. "calendar_event_2000" for
     * SIGN_REMINDER_ID. The value is the event row id.
     */
    private static final String KEY_EVENT = "calendar_event_";
    private static final String LOCAL_ACCOUNT = "bubuduo";
    private static final int REMIND_HOUR = 9;

    /**
     * True while the event saved for this reminder id is still in the calendar.
     */
    public static boolean hasCalendarEvent(int id) {
        // A missing key reads as -1, which counts as no event.
        long eventId = Pref.getLong(KEY_EVENT + id, -1L);
        if (eventId < 0) {
            return false;
        }
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        // A row is only counted while DELETED is 0, since a deleted event can stay in the provider
        // with that flag set. A missing row or a null cursor also gives false.
        try (Cursor cursor = resolver().query(uri, new String[]{CalendarContract.Events.DELETED},
                null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 0;
        }
    }

    /**
     * Adds an event repeating every day at 9:00 with an alert at its start, and remembers it as
     * the sign-in reminder. Does nothing when no calendar can be found or created.
     */
    public static void addDailyReminder() {
        Context context = BaseApp.getContext();
        long calendarId = findOrCreateCalendar();
        if (calendarId < 0) {
            return;
        }
        // Today at 09:00:00.000 in the default zone. If that time has passed, the daily rule still
        // gives tomorrow's 9:00 onward.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, REMIND_HOUR);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, context.getString(R.string.app_name));
        event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        // A repeating event takes a DURATION (here ten minutes) in place of DTEND.
        event.put(CalendarContract.Events.DURATION, "PT10M");
        event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        // The provider needs a time zone on insert. The default zone keeps the event at 9:00 local
        // time.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri eventUri = resolver().insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return;
        }
        long eventId = ContentUris.parseId(eventUri);

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // 0 minutes puts the alert at the event start.
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);

        // Saved under SIGN_REMINDER_ID, overwriting any id saved before. Remove an older event
        // with deleteCalendarEvent first.
        Pref.edit().putLong(KEY_EVENT + SIGN_REMINDER_ID, eventId).apply();
    }

    /**
     * Removes the event saved for this reminder id, and forgets it.
     */
    public static void deleteCalendarEvent(int id) {
        long eventId = Pref.getLong(KEY_EVENT + id, -1L);
        // The key is removed even when no id was saved, so this can be called repeatedly.
        if (eventId >= 0) {
            resolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                    null, null);
        }
        Pref.edit().remove(KEY_EVENT + id).apply();
    }

    /**
     * The first visible calendar; when there is none, a local calendar is created for the app.
     */
    private static long findOrCreateCalendar() {
        // Only visible calendars count, and the first row returned is taken.
        try (Cursor cursor = resolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = ?", new String[]{"1"}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        Context context = BaseApp.getContext();
        String name = context.getString(R.string.app_name);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, LOCAL_ACCOUNT);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.RED);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, LOCAL_ACCOUNT);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Creating a calendar needs the sync-adapter flag together with the account name and type
        // as query parameters.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = resolver().insert(uri, calendar);
        // -1 tells addDailyReminder that there is no calendar to use.
        return created == null ? -1L : ContentUris.parseId(created);
    }

    private static ContentResolver resolver() {
        // Uses the application context, so no activity is held.
        return BaseApp.getContext().getContentResolver();
    }
}
