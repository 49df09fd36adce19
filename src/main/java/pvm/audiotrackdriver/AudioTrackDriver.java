package pvm.audiotrackdriver;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioTrackDriver
{
	/**
	 * The lock is static, so every driver instance shares it: native fills, pause waits, notifies
	 * and buffer changes are serialized across all drivers.
	 */
	private static Object soundLock = new Object();
	
	int     		nativeDataPtr = 0;
	
	volatile boolean exitFlag   = false;
	boolean			isRunning  = false;
	byte    		fillVal    = (byte) 0;
	Thread			thread     = null;
	volatile boolean pauseRendering	= false;
	boolean			isPaused		= false;
	
	int             sampleRateInHz = 44100;
	int             channelConfig  = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	int             audioFormat    = AudioFormat.ENCODING_PCM_16BIT;    		
	int 			bufferSizeInSamples = 44100 * 200 / 1000;
	int				byteBufferSizeInBytes = bufferSizeInSamples * 2 / 4;
	int				sampleSize = 1;
	
	public static AudioTrackDriver createDriver( int nativeDataPtr, int samplingRate, int bps, boolean isStereo, int bufferSizeMS )
	{
		AudioTrackDriver at = null;
		
		// Only 8- or 16-bit samples are accepted; any other depth returns null and no thread is
		// started.
		if ( bps == 8 || bps == 16 )
		{
			at = new AudioTrackDriver();
			at.startSound( nativeDataPtr, samplingRate, bps, isStereo, bufferSizeMS );
		}
		
		return at;
	}

	public void changeBufferLength( int newBufferSizeMS )
	{
		// The old thread is stopped outside the shared lock, which it needs to leave its pause wait
		// or finish its fill; the restart holds the lock, so no native fill runs while it is set up.
		stopSoundThread();
		synchronized (soundLock) 
		{
			startThread( newBufferSizeMS );
		}
	}
	
	public int getCurrentBufferLengthMS()
	{
		// In stereo the sample count covers both channels, so the time is halved. For example,
		// 17640 samples at 44100 Hz gives 400, which becomes 200 ms.
		int ms = ( ( bufferSizeInSamples * 1000 / sampleRateInHz ) );
		if ( channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO  )
		{
			ms = ms / 2;
		}
		return ms;
	}

	public int getCurrentBufferLengthInBytes()
	{
		return bufferSizeInSamples * sampleSize;
	}

	protected void stopSoundThread()
	{
		if ( thread != null )
		{
			if ( thread.isAlive() )
			{
				// The exit flag is set before resuming, so a thread parked in wait() wakes up and
				// then leaves the loop instead of rendering again.
				exitFlag = true;
				resumeDevice();
				
				try
				{
					// The join waits at most two seconds. A thread still alive after that is
					// interrupted, and the loop checks the interrupt flag before each fill.
					thread.join( 2000 );
				} 
				catch (Exception e) 
				{
				}
				
				if ( thread.isAlive() == true )
				{
					thread.interrupt();
				}
				
				thread = null;
			}
		}
	}

	protected void startSound( int nativeDataPtr, int samplingRate, int bps, boolean isStereo, int bufferSizeMS )
	{
		if ( isRunning == false )
		{
			this.nativeDataPtr = nativeDataPtr;
			sampleRateInHz = samplingRate;

			if ( isStereo )
			{
				channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			}
			else
			{
				channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			}
			
			if ( bps == 16 )
			{
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			} 
			else
			{
				audioFormat =  AudioFormat.ENCODING_PCM_8BIT;
			}
			
			// Bytes per sample: 16 gives 2 and 8 gives 1. createDriver admits only these two
			// depths, so this is never zero when used as a divisor below.
			sampleSize = bps >> 3;
			startThread( bufferSizeMS );
		}
	}
	
	protected void startThread( int bufferSizeMS )
	{
		exitFlag = false;
		pauseRendering = false;
		
		// set buffer size in samples
		bufferSizeInSamples = sampleRateInHz * bufferSizeMS;  
		if ( channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO )
		{
			bufferSizeInSamples *= 2;
		}
		bufferSizeInSamples /= 1000;
		
		int unadjustedBufferSizeInSamples = 0;
		int adjustedBufferSizeInSamples = 0;
		
		// compute buffer info variables
		int amountofBytes = AudioTrack.getMinBufferSize( sampleRateInHz, channelConfig, audioFormat );
		// The byte count from getMinBufferSize is converted to samples and replaces the
		// millisecond-based value computed above. For example, 8192 bytes at 16 bits gives 4096
		// samples.
		unadjustedBufferSizeInSamples = amountofBytes / sampleSize;  
		bufferSizeInSamples = unadjustedBufferSizeInSamples;
		
		// compute dword-aligned buffer size
		int stepSizeInSamples = 1;
		
		if ( channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO )
		{
			stepSizeInSamples = 2;
		}
		
		// The three bit tests round the count up to a multiple of 8, for example 13 becomes 14 and
		// then 16.
		adjustedBufferSizeInSamples = ( unadjustedBufferSizeInSamples / stepSizeInSamples );

		if ( ( adjustedBufferSizeInSamples & 1 ) != 0 )
		{
			adjustedBufferSizeInSamples ++;
		}

		if ( ( adjustedBufferSizeInSamples & 2 ) != 0 )
		{
			adjustedBufferSizeInSamples+=2;
		}

		if ( ( adjustedBufferSizeInSamples & 4 ) != 0 )
		{
			adjustedBufferSizeInSamples+=4;
		}

		// the buffer size is scaled by the step size; the aligned value is not applied
		bufferSizeInSamples = unadjustedBufferSizeInSamples * stepSizeInSamples;
		
		Runnable audio_setup = new Runnable() 
		{
			public void run() 
			{
				try 
				{
					audio_thread();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		};
		thread = new Thread( audio_setup );
		thread.start();
	}
	
	public void notifyThread()
	{
		if ( thread != null && thread.isAlive() )
		{
			synchronized( soundLock )
			{
				try
				{
					soundLock.notifyAll();   // Signals sound locker to resume sound.		
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void suspendDevice()
	{
		pauseRendering = true;
	}
	
	public void resumeDevice()
	{
		pauseRendering = false;

		notifyThread();
		System.out.println( "-----> resumeDevice" );
	}
	
	public boolean isDeviceSuspended()
	{
		return isPaused; 
	}
	
	/**
	 * Native fills take the same lock as pause and restart, so a fill never overlaps a buffer
	 * change.
	 */
	private int sNativeDriveFillBuffer( int nativeDataPtr, ByteBuffer bb )
	{
		synchronized( soundLock )
		{
			return nativeDriveFillBuffer( nativeDataPtr, bb );
		}
	}
	
	public void audio_thread() throws IOException 
	{
		isRunning = true;
		isPaused  = false;
		
		// The higher sample rate we allow this to go the more samples we'll blow through.  If we're
		// not careful, we could conceivably buffer up so much we have a latency of tens of seconds.
		// Lets helps avoid this.
		byteBufferSizeInBytes = bufferSizeInSamples * sampleSize / 4;
		
		ByteBuffer audioBuffer = ByteBuffer.allocateDirect(byteBufferSizeInBytes);
		byte[] audioData = new byte[ byteBufferSizeInBytes ];
		
		// SETUP AUDIO TRACK ------------------------------
		// AudioTrack Info:
		// ---> streamType == AudioManager.STREAM_MUSIC
		// ---> bufferSizeInBytes == minimum buffer size for output AudioTrack
		// ---> mode == AudioTrack.MODE_STREAM => data is written continuously from java

		int amountofBytes = AudioTrack.getMinBufferSize( sampleRateInHz, channelConfig, audioFormat );
		final int streamtype = AudioManager.STREAM_MUSIC;
		int mode = AudioTrack.MODE_STREAM;
		AudioTrack oTrack = new AudioTrack( streamtype, sampleRateInHz, channelConfig, audioFormat, amountofBytes, mode );
		
		Log.i("PVM", "start audio (buffer size in bytes - " + byteBufferSizeInBytes + ")" );
		
		oTrack.play();

		int paintRes, writeRes;
		
		while ( exitFlag == false )
		{
			if ( pauseRendering )
			{
				synchronized( soundLock )
				{
					// pause playback and block the thread until resumeDevice signals the lock
					isPaused = true;
					
					try
					{
						oTrack.pause();
						// wait() releases soundLock, so fills on other drivers and resumeDevice's
						// notifyAll can proceed. The track is paused only for the duration of the
						// wait, which is skipped when resumeDevice came before it.
						while ( pauseRendering ) soundLock.wait();
						oTrack.play();
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			// This is cleared on every pass, so isDeviceSuspended reports true only while the
			// thread is blocked in the wait.
			isPaused = false;

			if ( Thread.currentThread().isInterrupted() )
			{
				break;
			}
			
			paintRes = sNativeDriveFillBuffer( nativeDataPtr, audioBuffer );

			if ( paintRes != 0 )
			{
				audioBuffer.position( 0 );
				audioBuffer.get( audioData );
			}
			else
			{
				for ( int i = 0; i < audioData.length; i++ )
				{
					audioData[i] = fillVal;
				}
				paintRes = audioData.length;
			}

			writeRes = oTrack.write( audioData, 0, paintRes );
	
			if ( writeRes < 0 )
			{
				if ( writeRes == AudioTrack.ERROR_INVALID_OPERATION )
				{
					// nothing to do...
				}
					
				if ( writeRes == AudioTrack.ERROR_BAD_VALUE )
				{
					// invalid parameters
				}
					
				if ( writeRes == AudioTrack.ERROR )
				{
					// generic error code
				}
					
				if ( writeRes == AudioTrack.ERROR_DEAD_OBJECT )
				{
					// Especially if this happens with writing zero bytes, resetting the player
					// could help.
				}

				// Attempt to keep sound alive
				writeRes = 0;
			}
		}
		
		Log.i("PVM", "stop audio");
		
		oTrack.stop();
		oTrack.release();

		isRunning = false;
	}

	private native int nativeDriveFillBuffer( int dataPtr, ByteBuffer buffer )		;
}
