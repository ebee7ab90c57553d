/*
 * Preference row whose image toggles play and stop for a bundled sound, using one MediaPlayer it
 * owns. onClick does nothing until assignSoundResource() has created the player.
 * releaseSoundResource() frees it. onCompletion and every state change set the image back to play.
 */
package jp.or.evnedor.NHK_Clock;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.Preference;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

public class SoundtestPreference extends Preference implements MediaPlayer.OnCompletionListener
{

	private MediaPlayer sePlayer = null;

	ImageView buttonPlayStop = null;

	public SoundtestPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWidgetLayoutResource(R.layout.soundtestpreference);
	}
	
	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		// The button is null until the view is bound. Rebinding restores its image from the player
		// state.
		buttonPlayStop = (ImageView)view.findViewById(R.id.soundtestpreference);
		
		if(buttonPlayStop != null && sePlayer != null)
		{
			if(sePlayer.isPlaying())
			{
				buttonPlayStop.setImageResource(R.drawable.stop);
			}
			else
			{
				buttonPlayStop.setImageResource(R.drawable.play);
			}
		}

	}

	@Override
	protected void onClick()
	{
		if(sePlayer != null)
		{
			if(sePlayer.isPlaying())
			{
				sePlayer.stop();
				releaseSoundResource();
				// A stopped MediaPlayer cannot start again without being prepared. Recreating it
				// yields a ready player and resets the image.
				assignSoundResource();
			}
			else
			{
				sePlayer.start();
				if(buttonPlayStop != null)
				{
					buttonPlayStop.setImageResource(R.drawable.stop);
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if(buttonPlayStop != null)
		{
			buttonPlayStop.setImageResource(R.drawable.play);
		}
	}

	public void releaseSoundResource()
	{
		if(sePlayer != null)
		{
			sePlayer.setOnCompletionListener(null);
			sePlayer.release();
			sePlayer = null;
		}
	}

	public void assignSoundResource()
	{
		if(sePlayer == null)
		{
			sePlayer = MediaPlayer.create(getContext(), R.raw.pipipipon);
			sePlayer.setOnCompletionListener(this);
		}
		if(buttonPlayStop != null)
		{
			buttonPlayStop.setImageResource(R.drawable.play);
		}
	}

	public void stopIfPlaying()
	{
		if(sePlayer != null && sePlayer.isPlaying())
		{
			try
			{
				sePlayer.stop();
				// Unlike onClick, this keeps the same player: it re-prepares it and rewinds. The
				// checked IOException is rethrown unchecked.
				sePlayer.prepare();
				sePlayer.seekTo(0);
				if(buttonPlayStop != null)
				{
					buttonPlayStop.setImageResource(R.drawable.play);
				}
			}
			catch(IOException ex)
			{
				throw new AndroidRuntimeException(ex);
			}
		}
	}
	
}
