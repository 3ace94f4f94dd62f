/*
 * Plays raw 16 kHz mono 16-bit PCM byte arrays through a streaming AudioTrack. The constructor
 * creates the track, and play() recreates it on the music stream whenever it is missing or its
 * format differs. play() writes the data under mAudioLock in 2000-byte chunks. stop() sets the
 * volatile isStopping flag from any thread, so the write loop pads with silence and leaves early.
 * release() takes the same lock, so it waits for a running play() to finish before freeing the
 * track.
 */
package com.iflytek.client.player;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.iflytek.util.log.Logging;

public class IflyAudioPlayer {
	private final static String TAG = "AudioPlayer";
	private      AudioTrack mAudio = null;
	private static final int SAMPLE_RATE = 16000;
	private int  mStreamType = AudioManager.STREAM_MUSIC;
	private int  mBuffSize;

	private volatile boolean isStopping = false;
	private Object mAudioLock = new Object();
	
	public IflyAudioPlayer(int streamType) {
		createAudio(streamType);
	}
	
	public int getStreamType(){
		if(mAudio != null){
			return mAudio.getStreamType();
		}
		
		// Reports 0 when no track exists, for example after release().
		return 0 ;
	}

	@SuppressLint("NewApi")
	private void createAudio(int streamType) throws IllegalArgumentException {
		mStreamType = streamType;
		mBuffSize = AudioTrack.getMinBufferSize(
				SAMPLE_RATE, 
				AudioFormat.CHANNEL_CONFIGURATION_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);	
			// Frees any previous track, so only one AudioTrack is held at a time.
			if(mAudio !=null){
				release();
			}
			
		// The buffer is four times the minimum, so a minimum of 1280 bytes would give 5120.
		mAudio = new AudioTrack(mStreamType, SAMPLE_RATE, 
				AudioFormat.CHANNEL_CONFIGURATION_MONO, 
				AudioFormat.ENCODING_PCM_16BIT,
				mBuffSize * 4,                
			    AudioTrack.MODE_STREAM);
		
		if(mAudio !=null)
			Logging.d(TAG, "AudioTrack create ok buffer = "+mBuffSize*4);		
	}
	
	
	private void prepAudioPlayer(){
		// A track is rebuilt when it is null or its rate, encoding or channel setting differs, and
		// the rebuilt track always uses STREAM_MUSIC rather than the stream given to the
		// constructor.
		if (mAudio==null
			|| SAMPLE_RATE 
			!= mAudio.getSampleRate() 
			|| AudioFormat.ENCODING_PCM_16BIT != mAudio.getAudioFormat() 
			|| AudioFormat.CHANNEL_CONFIGURATION_MONO 
			!= mAudio.getChannelConfiguration()){
			
			Logging.d(TAG, "prepAudioPlayer | create");
			release();
			createAudio(AudioManager.STREAM_MUSIC);
		}
	}
	
	
	public void release() {
		synchronized(mAudioLock)
		{
			if(mAudio != null) 
			{
				if(mAudio.getPlayState()==AudioTrack.PLAYSTATE_PLAYING){ 
					mAudio.stop(); 
				}
				mAudio.release();
				mAudio = null;
			}
		}
		
	}
	
	

	public void stop(){
		isStopping = true;
		// A local copy, since release() may clear the field meanwhile.
		AudioTrack audio = mAudio;
		if(audio !=null){
			if(audio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
				 audio.flush();
				 audio.stop();
			}
		} 
	}	


	public void play(int streamType, byte[] buf) {
		
		prepAudioPlayer();
		if(mAudio==null){
			Logging.e(TAG, "play mAudio null");
			return;
		}
		
		//not initialized
		if(mAudio.getState() != AudioTrack.STATE_INITIALIZED){
			Logging.e(TAG, "play mAudio STATE_INITIALIZED");
			return;
		}
		int offsetInBytes = 0;
		int sizeInBytes = 2000;
		isStopping = false;
		
		// One minimum buffer of silence, written when a stop is seen in the middle of the loop.
		byte[] zero = new byte[mBuffSize];
		synchronized(mAudioLock)
		{
			try{
				  // play() is called only when the track is not already playing and no stop has
				  // arrived since isStopping was reset.
				  if((mAudio.getPlayState()!=AudioTrack.PLAYSTATE_PLAYING)&&!isStopping){
					 Logging.e(TAG, " play mAudio not PLAYSTATE_PLAYING");
					 mAudio.play();
				  }
		
				  while (offsetInBytes < buf.length) {
						
					if(isStopping){
						Logging.e(TAG, "play but Aisound is stopped.");
						mAudio.write(zero, 0, zero.length);
						break;	
					}
					// Only the last chunk shrinks, so 4500 bytes go out as 2000, 2000 and 500.
					if(buf.length -offsetInBytes < sizeInBytes){
						sizeInBytes = buf.length -offsetInBytes;
					}
					if(isStopping){
						Logging.e(TAG, "play but Aisound is stopped.");
						mAudio.write(zero, 0, zero.length);
						break;
					}
					int ret=mAudio.write(buf, offsetInBytes, sizeInBytes);
					// A failed write is only logged, and the offset still moves past the chunk.
					if(ret<=0){
					  Logging.e(TAG, " mAudio write data ret ="+ret); 
					}
					offsetInBytes += sizeInBytes;
				  }//end while
		
				}catch(Exception e){
					Logging.e(TAG, e.toString());
				}
		}
	}
}
