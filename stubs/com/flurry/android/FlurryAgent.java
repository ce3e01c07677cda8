package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the Flurry analytics SDK's FlurryAgent (the analytics service is not reachable
 * here). Each call is recorded in records, one line each, and logged under the tag "Flurry";
 * timed events stay open until ended, and ending one that is not open records nothing.
 */
public final class FlurryAgent
{
	public static final List<String> records = new ArrayList<String>();
	private static final Set<String> _openTimedEvents = new HashSet<String>();
	private static String _sessionKey;

	public static void onStartSession(Context context, String apiKey)
	{
		_sessionKey = apiKey;
		record("startSession " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		record("endSession " + _sessionKey);
		_sessionKey = null;
	}

	public static void setUserId(String userId)
	{
		record("userId " + userId);
	}

	public static void setAge(int age)
	{
		record("age " + age);
	}

	public static void setGender(byte gender)
	{
		record("gender " + gender);
	}

	public static void logEvent(String eventId, boolean timed)
	{
		logEvent(eventId, null, timed);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		if(timed)
		{
			_openTimedEvents.add(eventId);
		}
		record("event " + eventId + describe(parameters) + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String eventId)
	{
		endTimedEvent(eventId, null);
	}

	public static void endTimedEvent(String eventId, Map<String, String> parameters)
	{
		if(_openTimedEvents.remove(eventId))
		{
			record("endTimedEvent " + eventId + describe(parameters));
		}
	}

	private static String describe(Map<String, String> parameters)
	{
		return parameters == null ? "" : " " + new TreeMap<String, String>(parameters);
	}

	private static void record(String line)
	{
		records.add(line);
		Log.i("Flurry", line);
	}
}
