package com.unity3d.ads.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ETest
{
	private int _fetches;

	@Test
	public void readyIsLoggedAndReportedOnlyWhileNotYetReported()
	{
		UnityAds.c = false;
		UnityAds.q = new UnityAds.Listener()
		{
			public void onFetchCompleted()
			{
				_fetches++;
			}
		};
		new e().run();
		assertEquals("Unity Ads ready.", ShadowLog.getLogsForTag("UnityAds").get(0).msg);
		assertEquals(1, _fetches);
		assertTrue(UnityAds.c);

		new e().run();
		assertEquals(1, _fetches);
		assertEquals(1, ShadowLog.getLogsForTag("UnityAds").size());
	}
}
