package com.PelveRia.Library;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Thin wrapper over FlurryAgent; every method passes straight through, so Flurry's own rules for
 * sessions and events apply.
 */
public class FlurryHelper
{
	private Context _parent;
	private String _applicationKey = null;
	
	/**
	 * Creates the helper for the given context.
	 * @param parent (Context) parent context.
	 */
	public FlurryHelper(Context parent)
	{
		_parent = parent;
	}
	
	/**
	 * Activate the Flurry Agent for a given ID.
	 * The Id for your App can be obtained at http://www.flurry.com. 
	 * @param applicationKey (String) ID for your application.
	 */
	public void StartSession(String applicationKey)
	{
		FlurryAgent.onStartSession(_parent, applicationKey);	
		// The key is stored only after a keyed start, so the parameterless StartSession can reopen
		// the session on resume.
		_applicationKey = applicationKey;
	}
	
	/**
	 * Restarts the session with the last key given; does nothing until StartSession(String) has
	 * run once.
	 */
	public void StartSession()
	{
		if(_applicationKey != null)
		{
			FlurryAgent.onStartSession(_parent, _applicationKey);	
		}
	}
	
	/**
	 * Ends the Session of the Flurry Agent.
	 */
	public void EndSession()
	{
		FlurryAgent.onEndSession(_parent);
	}
	
	/**
	 * Sets the name of the current user
	 * @param userId (String): a user id or name
	 */
	public void SetUserId(String userId)
	{
		FlurryAgent.setUserId(userId);
	}
	
	/**
	 * Sets the age of the user.
	 * @param age (int): age
	 */
	public void SetAge(int age)
	{
		FlurryAgent.setAge(age);
	}
	
	/**
	 * Sets the gender of the current user.
	 * @param gender (string) - Use "Male" or "Female" otherwise "not specified" will be send as a parameter. 
	 */
	public void SetGender(String gender)
	{
		// Mapping: "Male" sends 1, "Female" sends 0, anything else, including null, sends -1. The
		// match is case sensitive, so "male" sends -1.
		if("Male".equals(gender))
		{
			FlurryAgent.setGender((byte)1);
		}
		else if("Female".equals(gender))
		{
			FlurryAgent.setGender((byte)0);
		}
		else
		{
			FlurryAgent.setGender((byte)-1); 
		}
	}
	
	/**
	 * Logs the specified event without metadata.
	 * @param eventName (String):
	 * @param timedEvent (boolean): 
	 */
	public void LogEvent(String eventName, boolean timedEvent)
	{
		FlurryAgent.logEvent(eventName,timedEvent);
	}
	
	/**
	 * Logs the specified event with meta data.
	 * @param eventName (String): name of the custom event
	 * @param timedEvent (boolean):
	 * @param keys (String[]): custom event parameters.
	 * @param values (String[]): values for the custom parameters.
	 * @param length (int): number of parameters that should be send to Flurry.
	 */
	public void LogEventWithParameters(String eventName, boolean timedEvent, String[] keys, String[] values, int length)
	{
		// length must not exceed either array's length or an ArrayIndexOutOfBoundsException is
		// thrown; zero or less sends an empty map. A repeated key keeps its last value.
		HashMap<String,String> eventParameter = new HashMap<String,String>();
		
		for(int i = 0; i < length; i++)
		{
			eventParameter.put(keys[i], values[i]);
		}
		
		FlurryAgent.logEvent(eventName, eventParameter, timedEvent);
	}
	
	/**
	 * Ends a specific timed event without meta data.
	 * @param eventName (String): name of the custom event.
	 */
	public void EndTimedEvent(String eventName)
	{
		FlurryAgent.endTimedEvent(eventName);
	}
	
	/**
	 * Ends a specific timed event with meta data.
	 * @param eventName (String): name of the custom event.
	 * @param keys (String[]): custom event parameters.
	 * @param values (String[]): values for the custom parameters.
	 * @param length (int): number of parameters that should be send to Flurry.
	 */
	public void EndTimedEventWithParameters(String eventName, String[] keys, String[] values, int length)
	{
		// Same parameter rules as LogEventWithParameters.
		HashMap<String,String> eventParameter = new HashMap<String,String>();
		
		for(int i = 0; i < length; i++)
		{
			eventParameter.put(keys[i], values[i]);
		}
		
		FlurryAgent.endTimedEvent(eventName,eventParameter);
	}
	
}
