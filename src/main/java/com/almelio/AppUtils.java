/*
 * Static helpers that test an email against a comma-separated list, estimate the distance between
 * two coordinates, map a chat presence to a number, format the current date or time, and save or
 * read the device's time zone. The two formatters are shared static state; the zone-specific
 * methods format with clones so the shared ones keep the default zone. Each time zone method
 * points prefs at the "EmailTable" preferences before using it.
 */
package com.almelio;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.Presence;

public class AppUtils {

	private static DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy");
	private static DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static SharedPreferences prefs;

	/**
	 * Whether the comma-separated favourites list holds this exact email; an empty email never
	 * matches.
	 */
	public static boolean hasEmail(String emails, String email) {
		return !email.isEmpty() && Arrays.asList(emails.split(",\\s*")).contains(email);
	}

	public static double toRadians(double deg) {
		return (deg * Math.PI / 180.0);
	}

	public static double toDegrees(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	public static double distanceBetween(String country, double lat1,
			double lng1, double lat2, double lng2, String unit) {
		double theta = lng1 - lng2;
		double dist = Math.sin(toRadians(lat1))
				* Math.sin(toRadians(lat2))
				+ Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2))
				* Math.cos(toRadians(theta));
		// Rounding can push the cosine slightly above 1 for equal points, so it is clamped before acos.
		dist = Math.min(1.0, Math.max(-1.0, dist));
		dist = toDegrees(Math.acos(dist));
		// Degrees of arc become distance: times 60 nautical miles per degree, then 1.1515 statute
		// miles each, so 1 degree gives about 69.09, or about 111.19 with unit "K".
		dist *= 60;
		dist *= 1.1515;

		if (unit.equals("K")) { // Kilometer
			dist *= 1.609344;
		}

		// Country "India" gets the value as computed; any other country has it scaled by 0.621371,
		// so 111.19 becomes about 69.09.
		if (country.equals("India"))
			return (dist);
		else
			return (dist * 0.621371);
	}

	/**
	 * Codes are 3 for dnd, 2 for away or xa, 1 for any other mode when available, else 0; dnd and
	 * away win even when isAvailable is false.
	 */
	public static int getPresenceType(Presence.Mode mode, boolean isAvailable) {
		int s = 0;
		if (mode == Presence.Mode.dnd) {
			s = 3;
		} else if (mode == Presence.Mode.away || mode == Presence.Mode.xa) {
			s = 2;
		} else if (isAvailable) {
			s = 1;
		}
		return s;
	}

	public static String getCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		String cDate = dateFormat.format(date);
		return cDate;
	}

	public static String getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		String cTime = timeFormat.format(date);
		return cTime;
	}

	public static String getTimeInZone(String timeZone) {
		// TimeZone returns GMT for an ID it does not recognise, so a misspelt zone gives GMT time
		// rather than an error.
		TimeZone tz = TimeZone.getTimeZone(timeZone);
		Calendar cal = Calendar.getInstance(tz);
		// Uses a copy of the shared formatter, so later getCurrentTime calls keep their own
		// zone.
		DateFormat zoneFormat = (DateFormat) timeFormat.clone();
		zoneFormat.setTimeZone(tz);
		Date date = cal.getTime();
		String inZoneTime = zoneFormat.format(date);
		return inZoneTime;
	}

	public static String getDateInZone(String timeZone) {
		TimeZone tz = TimeZone.getTimeZone(timeZone);
		Calendar cal = Calendar.getInstance(tz);
		// Uses a copy as well, leaving getCurrentDate unaffected.
		DateFormat zoneFormat = (DateFormat) dateFormat.clone();
		zoneFormat.setTimeZone(tz);
		Date date = cal.getTime();
		String inZoneDate = zoneFormat.format(date);
		return inZoneDate;
	}

	public static void storeTimeZone(Context c) {
		TimeZone tz = TimeZone.getDefault();
		// The short standard-time name (daylight flag false) is stored beside the ID.
		String timeZone = tz.getDisplayName(false, TimeZone.SHORT);
		String timeZoneId = tz.getID();
		System.out.println("TimeZone   " + tz.getDisplayName(false,
				TimeZone.SHORT) + " Timezon id :: " + tz.getID());
		prefs = c.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("timezone_id", timeZoneId);
		editor.putString("timezone", timeZone);
		editor.commit();
	}

	public static String getStoredTimeZone(Context c) {
		prefs = c.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
		String timeZone = prefs.getString("timezone", "");
		// Both keys default to empty when nothing has been stored yet.
		String timeZoneId = prefs.getString("timezone_id", "");
		return timeZone + " " + timeZoneId;
	}
}
