/*
 * Plays a video full screen over the Unity view and tells Unity when it ends. Play builds a black
 * frame holding a VideoView on the UI thread and adds it to the activity. onCompletion stops
 * playback, removes that frame and sends "IntroVideoFinished". _frame links the two, so only the
 * last frame built is removed.
 */
package com.PelveRia.Library;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

public class VideoHelper implements MediaPlayer.OnCompletionListener
{
	private Activity _parent;
	private FrameLayout _frame;
	
	public VideoHelper(Activity parent)
	{
		_parent = parent;
	}
	
	public void Play(final String videoPath)
	{
		_parent.runOnUiThread(new Runnable()
		{
			public void run()
			{
				LayoutParams paramsFrame = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
				_frame = new FrameLayout(_parent);
				_frame.setLayoutParams(paramsFrame);
				_frame.setBackgroundColor(Color.BLACK);
		
				Uri uri = Uri.parse("android.resource://" + videoPath);
				
				LayoutParams lv = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
				final VideoView vid = new VideoView(_parent);
				vid.setLayoutParams(lv);
				vid.setVideoURI(uri);
				// Puts the video surface above the Unity view's surface so the video is visible.
				vid.setZOrderMediaOverlay(true);
				vid.setOnCompletionListener(VideoHelper.this);
				
				_frame.addView(vid);
				
				_parent.addContentView(_frame,paramsFrame); 
				
				vid.invalidate();
		
				vid.start();
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		if(mp != null && mp.isPlaying() == true)
		{
			mp.stop();	
		}
		
		// Skips the removal when completion arrives after the frame is already gone.
		if(_frame != null)
		{
			_frame.removeAllViews();
			((ViewGroup)_frame.getParent()).removeView(_frame);
			_frame = null;
		}

		UnityPlayer.UnitySendMessage("GameManagerAgent", "IntroVideoFinished", "");
	}
}
