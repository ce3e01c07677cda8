package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging (the push service is not reachable
 * here). register answers a registration token derived from the sender ids and the app's
 * package, and fails with an IOException while tests set available to false.
 */
public class GoogleCloudMessaging
{
	public static boolean available = true;

	private final String _packageName;

	private GoogleCloudMessaging(String packageName)
	{
		_packageName = packageName;
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context.getPackageName());
	}

	public String register(String... senderIds) throws IOException
	{
		if(!available)
		{
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((_packageName + "|" + String.join(",", senderIds)).getBytes(StandardCharsets.UTF_8));
			return "APA91" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}
}
