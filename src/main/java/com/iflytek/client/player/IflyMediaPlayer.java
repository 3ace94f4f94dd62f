/*
 * Wraps one Android MediaPlayer in a process-wide singleton. It loads a file path, a content or
 * resource URI, or an asset descriptor, prepares it, and forwards prepared, completion and error
 * events to one IMediaListener. A caller loads a source with a setDataSource method, which on
 * success sets mIsInitialized and attaches the completion and error callbacks, then calls start().
 * Completion, errors and release() free the MediaPlayer and clear mInstance, after which the
 * guarded controls on the old object do nothing and getInstance() builds a fresh player. The
 * control and load methods all serialise on mMediaLock.
 */
package com.iflytek.client.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.iflytek.util.log.Logging;

import java.io.IOException;

public class IflyMediaPlayer {
    private Object mMediaLock = new Object();
    private static final String TAG = "IflyMediaPlayer";
    private IMediaListener mTtsMediaListener;
    private static Context mContext;

    private IflyMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
    }
    private static IflyMediaPlayer mInstance = null;

    /**
     * Does nothing while an instance exists, so the stored context is not replaced then.
     */
    public static void createMediaPlayer(Context context){
    	if(mInstance==null){
    		mInstance = new IflyMediaPlayer();
    		mContext=context;
    	}
    }

    /**
     * Builds a new player without setting the context when none exists, including after the
     * previous one was released.
     */
    public static IflyMediaPlayer getInstance(){

    	if(mInstance==null){
    		mInstance = new IflyMediaPlayer();
    	}
    	return mInstance;
    }

    public void setOnTtsMediaListener(IMediaListener iMediaListener) {
        mTtsMediaListener = iMediaListener;
    }


    MediaPlayer.OnCompletionListener mCompletedListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Logging.d(TAG, "MediaPlayer | onCompletion");
            // Releases before notifying, so the listener receives a freed player, and a later
            // getInstance() returns a new wrapper.
            release();
            if (null != mTtsMediaListener) {
                mTtsMediaListener.onCompleted(mp);
            }
        }
    };

    MediaPlayer.OnPreparedListener mPreparedlistener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logging.d(TAG, "MediaPlayer | onPrepared");
            if (null != mTtsMediaListener) {
                mTtsMediaListener.onPrepared(mp);
            }
        }
    };

    /**
     * True only from a successful load until the next stop(), error or failed load.
     */
    private boolean mIsInitialized = false;

    MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The listener is told only when one is set, but the player is released either way;
            // returning true marks the error handled, so MediaPlayer does not also call
            // onCompletion.
            if (null != mTtsMediaListener) {
                Logging.d(TAG, "MediaPlayer | onError = " + what);
                mTtsMediaListener.onError(mp, what, extra);
            }
            mIsInitialized = false;
            release();
            return true;
        }
    };


    /**
     * Each wrapper owns one MediaPlayer, created in the constructor and never replaced, so
     * playback after release() needs a new wrapper.
     */
    private MediaPlayer mMediaPlayer;

    
    public boolean isInitialized() {
        return mIsInitialized;
    }

    public void setLooping(boolean looping) {
    	synchronized(mMediaLock){
	        // Once release() has cleared this instance as the singleton, this and the other
	        // guarded calls do nothing.
	        if(mInstance == this) {
	        	try {
	        		mMediaPlayer.setLooping(looping);
	        	} catch (Exception e) {
	        		Logging.d(TAG, "setLooping error");
	        		release();
	        	}
	        }
    	}
    }

   
    public void start() {
    	
    	synchronized(mMediaLock){
	        if(mInstance == this) {
	        	try{
	        		mMediaPlayer.start();
	        	}catch(Exception e){
	        		Logging.d(TAG, "start error");
	        		release();
	        	}
	        }
	        
    	}
    }

  
    public void stop() {
    	
    	Logging.d(TAG, "---------------->> stop()");
    	synchronized(mMediaLock){
	        if(mInstance == this) {
	        	try{
	        	  mMediaPlayer.stop();
	        	} catch(Exception e){
	        		Logging.d(TAG, "stop error");
	        	}
	        	//stop后无法在restart,要重新出init
	        	mIsInitialized = false;
	        }
	        
    	}
    }
    
  
   

    public void release() {
    	
    	Logging.d(TAG, "---------------->> release()");
    	synchronized(mMediaLock){
	        if(mInstance == this) {
	        	try{
	        		// stop() re-enters the same lock, which Java allows, and clears mIsInitialized
	        		// before the native player is freed.
	        		stop();
	        		mMediaPlayer.release();
	        		mInstance = null;
	        	} catch(Exception e){
	        		Logging.d(TAG, "stop error");
	        	}
	        }
    	    
    	}
    }
    
    public void pause() {
    	
    	synchronized(mMediaLock){
    		try{
    			if(mInstance == this){
	    			// Pauses only a player that is playing; otherwise the call does nothing.
	    			if(mMediaPlayer.isPlaying()){
	    				mMediaPlayer.pause();
	    			}
    			}
    				
    		}catch(Exception e){
    			Logging.d(TAG, "stop error");
    		}
    	}
    }
    

    public void setDataSourceAsync(String path) {

    	synchronized(mMediaLock){
	        try {
	            mMediaPlayer.reset();
	            mMediaPlayer.setDataSource(path);
	            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            mMediaPlayer.setOnPreparedListener(mPreparedlistener);
	            // Preparation ends later in onPrepared, yet mIsInitialized is set once
	            // prepareAsync returns, so the flag means loading began and readiness comes
	            // through the listener's onPrepared.
	            mMediaPlayer.prepareAsync();
	        } catch (IOException e) {
	            mIsInitialized = false;
	            return;
	        } catch (Exception e) {
	            mIsInitialized = false;
	            return;
	        }

	        mMediaPlayer.setOnCompletionListener(mCompletedListener);
	        mMediaPlayer.setOnErrorListener(mErrorListener);
	        mIsInitialized = true;
    	}
    }

    public boolean isPlaying(){
    	synchronized(mMediaLock){
			try{	
				// A released wrapper reports false instead of touching its freed MediaPlayer.
				if(mInstance != this){
					return false ;
				}else{
					return mMediaPlayer.isPlaying();
				}
			}catch(Exception e){
				Logging.d(TAG, "stop error");
				return false ;
			}
    	}
	}

    public void setDataSource(AssetFileDescriptor fd) {
        synchronized(mMediaLock){
	        try {
	            mMediaPlayer.reset();
	            // Clears any prepared listener left by setDataSourceAsync; this load prepares
	            // synchronously and is ready when prepare() returns.
	            mMediaPlayer.setOnPreparedListener(null);
	            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            mMediaPlayer.prepare();
	        } catch (IOException e) {
	        	e.printStackTrace();
	            mIsInitialized = false;
	            return;
	        } catch (Exception e) {
	        	e.printStackTrace();
	            mIsInitialized = false;
	            return;
	        }
	        mMediaPlayer.setOnCompletionListener(mCompletedListener);
	        mMediaPlayer.setOnErrorListener(mErrorListener);
	        mIsInitialized = true;
	        return;
        }
    }
    
    public void setDataSource(String path) {
        synchronized(mMediaLock){
       
	        try {
	            mMediaPlayer.reset();
	            mMediaPlayer.setOnPreparedListener(null);
	            // Content and resource URIs go through the stored context, and every other string
	            // goes to the plain path overload.
	            if (path.startsWith("content://") || path.startsWith("android.resource://")) {
	                mMediaPlayer.setDataSource(mContext, Uri.parse(path));
	            } else {
	                mMediaPlayer.setDataSource(path);
	            }
	            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            mMediaPlayer.prepare();
	        } catch (IOException e) {
	            mIsInitialized = false;
	            return;
	        } catch (Exception e) {
	            mIsInitialized = false;
	            return;
	        }
	        mMediaPlayer.setOnCompletionListener(mCompletedListener);
	        mMediaPlayer.setOnErrorListener(mErrorListener);
	        mIsInitialized = true;
	        return;
        }
    }
}
