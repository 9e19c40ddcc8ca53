/*
 * Lets Lua scripts drive speech dictation and voice playback through a static Instance that the
 * constructor sets, so the constructor must run before the static entry points. Lua registers
 * function handles with the set*Func methods and sends 1, 2 or 3 through setSpeachAction;
 * SpeechHandler then runs start, stop or cancel on its own thread. The recognizer listener
 * collects recognized words and, on the last result, calls the result handle on the GL thread with
 * the text and the recording length. playVoice plays a file or asset and calls the completion
 * handle with the duration, or with an empty string on failure. Recording and playback both pause
 * background music and resume it when done if it was playing.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.ReflectionHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.belberio.plugin.YeahPermission;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechHelper {
	private static String TAG = "SpeechHelper";
	
	private UnityPlayerNativeActivity mActivity = null;
	public StringBuffer mResultText;
	private SpeechRecognizer mIat;
	private Toast mToast;

	/**
	 * Read when the object is built, so UnityPlayer.currentActivity must be set by then; setParam
	 * gives it to the recognizer as the audio save path.
	 */
	private String mAutoPath = Environment.getExternalStorageDirectory() + "/Android/data/" + UnityPlayer.currentActivity.getPackageName() + "/files/wavaudio.pcm";
	private String mAutoEncode = "/sdcard/iflytek/wavaudio.amr";
	/**
	 * Lua function handles; 0 means none is registered, and each setter releases the handle it
	 * replaces.
	 */
	private int mVolumeChangeFunc = 0;
	private int mOnResultFunc = 0;
	private int mCompleteFunc = 0;
	
	/**
	 * Values of msg.what sent through setSpeachAction; the handler ignores any other value.
	 */
	private static final int SpeechStart = 1;			//启动语音识别
	private static final int SpeechStop = 2;			//语音识别停止
	private static final int SpeechCancel = 3;			//取消语音识别

	/**
	 * Static so setSpeachAction can post without an instance; each constructor replaces it.
	 */
	private static SpeechHandler mSpeechHandler = null;
    private long _recordStartTime = 0;
	/**
	 * Recording length in whole seconds, rounded up in stop and zeroed by cancel; appended to each
	 * final result.
	 */
	private int _voiceLength = 0;
    /**
     * Shared by recording and playback, so whichever started last decides whether music resumes.
     */
    private boolean isMusicPlaying = false;

    /**
     * Written only by the permission callback from checkPermission, which may run after start has
     * read it.
     */
    private boolean isAudioPermission = false;
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds it, so
	 * start, stop and cancel run there in posting order; the weak reference does not keep the
	 * helper alive.
	 */
	static class SpeechHandler extends Handler{
		WeakReference<SpeechHelper> mReference;

		SpeechHandler(SpeechHelper manager){
			mReference = new WeakReference<SpeechHelper>(manager);
		}

		@Override
		public void handleMessage(Message msg){
			
	    	switch(msg.what){
	    		case SpeechStart:
	    			mReference.get().start();
	    			break;
	    		case SpeechStop:
	    			mReference.get().stop();
	    			break;
	    		case SpeechCancel:
	    			mReference.get().cancel();
	    			break;
	    	}

	        super.handleMessage(msg);
	    }
	}

	private boolean isVoicePlaying = false;
	private MediaPlayer voiceMediaPlayer;
	private Queue<String> _voicePathQueue = new LinkedList<String>();

	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// A non-zero code is an init error; the tip is a string resource looked up by name,
			// with the code appended.
			if (code != 0) {
				showTip(mActivity.getString(mActivity.getResources().getIdentifier("InitFailure", "string", mActivity.getPackageName())) + code);
			}
		}
	};

	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// Clears text from the previous session, since onResult only appends.
			mResultText.setLength(0);
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
			// Only a tip is shown; no Lua handle is called, so the script gets no result for this
			// session.
			showTip(error.getPlainDescription(true));
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			StringBuffer newbuffer = new StringBuffer();
			try {

				// Each result is JSON whose "ws" array holds one entry per word with candidates in
				// "cw", and the first candidate's "w" is appended; e.g.
				// {"ws":[{"cw":[{"w":"ni"}]},{"cw":[{"w":"hao"}]}]} appends "nihao".
				JSONTokener tokener = new JSONTokener(results.getResultString());

				JSONObject joResult = new JSONObject(tokener);

				JSONArray words = joResult.getJSONArray("ws");

				for (int i = 0; i < words.length(); i++) {

					JSONObject turnObject = words.getJSONObject(i);

					JSONArray textArray = turnObject.getJSONArray("cw");

					JSONObject wordObject = textArray.getJSONObject(0);

					mResultText.append(wordObject.getString("w"));

				}
			} catch (Exception e) {

				// A malformed result is skipped, while words appended before the error stay in the
				// buffer.
				e.printStackTrace();

			}
			// Partial results accumulate and only the last one is sent, e.g. "nihao|3" for a
			// three-second recording, built on the GL thread.
			if (isLast) {
				mActivity.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						ReflectionHelper.nativeCallLuaFunctionWithString(mOnResultFunc, mResultText.toString()+"|"+_voiceLength);
					}
				});
			}
		}

		@Override
		public void onVolumeChanged(final int volume, byte[] args) {
			// Each volume change is forwarded as a decimal string on the GL thread that runs Lua.
			mActivity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					ReflectionHelper.nativeCallLuaFunctionWithString(mVolumeChangeFunc, Integer.toString(volume));
				}
			});


		}
	};
	public SpeechHelper(UnityPlayerNativeActivity pActivity) {
		mActivity = pActivity;
		// The recognizer must exist before setParam, which configures it.
		mIat = SpeechRecognizer.createRecognizer(mActivity, mInitListener);
		mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
		Instance = this;
        setParam();
        mResultText = new StringBuffer();
        mSpeechHandler = new SpeechHandler(this);
        voiceMediaPlayer = null;

		mCurrentPath = null;
	}
	
	public void showTip(final String str) {  
	    Log.d(TAG, str);	
	    // One Toast is reused and updated on the UI thread, so a new tip replaces the shown text.
	    mActivity.runOnUiThread(new Runnable() {
  					
  		    @Override
			public void run() {
				mToast.setText(str);
				mToast.show();
				}
		});
	}  


	public void destroy()
	{
		// Cancels any session before destroying the recognizer, then releases the current player.
		mIat.cancel();
        mIat.destroy();
        
        if(voiceMediaPlayer != null){
        	voiceMediaPlayer.release();
        }
      }

    @SuppressLint("SdCardPath")
	public void setParam() {
        // 设置参数
        
        //设置采样率
        mIat.setParameter("sample_rate", "8000");
		// 设置听写引擎
        mIat.setParameter("domain", "iat");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域,mandarin:普通话
        mIat.setParameter("accent","mandarin");

        // 设置语音前端点、后端点及标点符号
        mIat.setParameter("vad_bos","4000");  
        // Re-applied at every start, so each session begins with these values.
        mIat.setParameter("vad_eos","1000");  
        mIat.setParameter("asr_ptt","1"); 

        // 设置音频保存路径
        mIat.setParameter("asr_audio_path", mAutoPath);
        
	}
    
    void start()
    {
    	// The check is posted to the UI thread. The flag is set before the next line only when
    	// this already runs on the UI thread and the permission is held; otherwise the value read
    	// comes from an earlier check.
    	checkPermission();
    	if (!isAudioPermission) {
    		showTip(mActivity.getString(mActivity.getResources().getIdentifier("CheckAudioPermissionInNo", "string", mActivity.getPackageName())));
    		return;
		}
        // Recorded before pausing so stop or cancel resumes music only if it was playing.
        isMusicPlaying = Cocos2dxHelper.isBackgroundMusicPlaying();
        Log.d(TAG, "SpeechHelper start() code = " + isMusicPlaying);
    	Cocos2dxHelper.pauseBackgroundMusic();
    	setParam();
    	// Cancels any running session so startListening begins fresh.
    	mIat.cancel();
    	int ret = mIat.startListening(recognizerListener);
		if (ret != 0) {
			showTip(mActivity.getString(mActivity.getResources().getIdentifier("DictationFailure", "string", mActivity.getPackageName())) + ret);
		}
		
		// Set even when startListening failed, so a later stop still computes a length.
		_recordStartTime = System.currentTimeMillis();
    }

	void stop()
	{
		// Rounds up to whole seconds, e.g. 2300 ms gives 2.3 and then 3. The final text arrives
		// afterward through onResult carrying this length.
		_voiceLength = (int)Math.ceil((System.currentTimeMillis() - _recordStartTime) / 1000.0);
		mIat.stopListening();
		Log.d(TAG, "SpeechHelper start() code = " + isMusicPlaying);
		if (isMusicPlaying) {
			Cocos2dxHelper.resumeBackgroundMusic();
		}
	}
	
	void cancel()
	{
		// Zeroed so any result still delivered reports a length of 0.
		_voiceLength = 0;
		mIat.cancel();
		Log.d(TAG, "SpeechHelper start() code = " + isMusicPlaying);
		if (isMusicPlaying) {
			Cocos2dxHelper.resumeBackgroundMusic();
		}
	}
	
	private String mCurrentPath;
	/**
	 * Replaces any playing voice. Each failure after the null check calls the completion handle
	 * with an empty string, and a finished playback calls it with the duration in milliseconds.
	 */
	public void playVoiceInternal(final String pPath) {

		// A null path returns without calling the completion handle.
		if (pPath == null) {
			Log.e(TAG, "playVoiceInternal pPath is null");
			return;
		}
		isVoicePlaying = true;

		if(voiceMediaPlayer != null){

			try {
				// If stopping the old player throws, completion is reported with an empty string,
				// yet the new path is still loaded and played below.
				voiceMediaPlayer.stop();
				voiceMediaPlayer.release();
				voiceMediaPlayer = null;
			} catch (Exception e) {
				isVoicePlaying = false;
				Log.e(TAG, "play voice: error state");

				mActivity.runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, "");
					}
				});
			}
		}
				

		Log.e(TAG, pPath);
		voiceMediaPlayer = createMediaplayerFromAssets(pPath);
		if (voiceMediaPlayer == null) {
			isVoicePlaying = false;
			Log.e(TAG, "voice media player is null");
			mActivity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, "");
				}
			});	
		}
		else {
			voiceMediaPlayer.setLooping(false);
			
			// Captured here so the completion listener can pass the duration to Lua.
			final int duration = voiceMediaPlayer.getDuration();
			
			try {
				// Remembered so the completion listener resumes music only if it was playing.
				isMusicPlaying = Cocos2dxHelper.isBackgroundMusicPlaying();
				if (isMusicPlaying) {
					Cocos2dxHelper.pauseBackgroundMusic();
				}
				// On completion the player is released and nulled, the playing flag cleared, music
				// resumed if isMusicPlaying is still set, and the duration sent to Lua.
				voiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
				    public void onCompletion(MediaPlayer arg0) {  
				    	voiceMediaPlayer.release();
						voiceMediaPlayer = null;
				    	isVoicePlaying = false;
						if (isMusicPlaying) {
							isMusicPlaying = false;
							Cocos2dxHelper.resumeBackgroundMusic();
						}

						mActivity.runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, ""+duration);
							}
						});
				    }  
				});  
				voiceMediaPlayer.start();
			} catch (Exception e) {
				isVoicePlaying = false;
				Log.e(TAG, "play voice: error state");

				mActivity.runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						ReflectionHelper.nativeCallLuaFunctionWithString(mCompleteFunc, "");
					}
				});
			}
		}
	}

	// 以"/"开头的路径按文件加载，其余按assets加载
	private MediaPlayer createMediaplayerFromAssets(String pPath) { 
		// Returns a prepared player at full volume, or releases it and returns null when any step
		// throws. openFd works only for assets stored uncompressed in the APK.
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			if (pPath.startsWith("/")) {
				mediaPlayer.setDataSource(pPath);
			} else {
				AssetFileDescriptor assetFileDescritor = mActivity.getAssets().openFd(pPath);
				mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
				assetFileDescritor.close();
			}
			mediaPlayer.prepare();
			mediaPlayer.setVolume(1.0f, 1.0f);
		} catch (Exception e) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}
	
	/**
	 * Set by the most recent constructor; playVoice, getResultText, getAudioPath,
	 * getIsVoicePlaying and the set*Func methods read it.
	 */
	public static SpeechHelper Instance = null;

	public static void playVoice(String pPath) {
		Instance.playVoiceInternal(pPath);
	}

	public static String getResultText() {
		return Instance.mResultText.toString();
	}

	public static String getAudioPath() {
		return Instance.mAutoPath;
	}

	/**
	 * Same directory as mAutoPath, rebuilt from the current activity on each call.
	 */
	public static String getVoicePath() {
		return Environment.getExternalStorageDirectory() + "/Android/data/" + UnityPlayer.currentActivity.getPackageName() + "/files/";
	}
	
	public static boolean getIsVoicePlaying() {
		return Instance.isVoicePlaying;
	}
	
	/**
	 * Posts instead of calling, so the action runs later on the handler's thread: 1 starts, 2
	 * stops, 3 cancels.
	 */
	public static void setSpeachAction(int action){
		Message msg = new Message();
		msg.what = action;
		mSpeechHandler.sendMessage(msg);
	}
	
	public static void setVolumeFunc(int pFunc) {
		// 0 counts as no handle, so nothing is released for it.
		if (Instance.mVolumeChangeFunc != 0) {
			ReflectionHelper.nativeReleaseLuaFunction(Instance.mVolumeChangeFunc);
		}
		Instance.mVolumeChangeFunc = pFunc;
	}
	
	public static void setResultFunc(int pFunc) {
		if (Instance.mOnResultFunc != 0) {
			ReflectionHelper.nativeReleaseLuaFunction(Instance.mOnResultFunc);
		}
		Instance.mOnResultFunc = pFunc;
	}

	public static void setCompleteFunc(int pFunc) {
		if (Instance.mCompleteFunc != 0) {
			ReflectionHelper.nativeReleaseLuaFunction(Instance.mCompleteFunc);
		}
		Instance.mCompleteFunc = pFunc;
	}

	private void checkPermission() {
        // Goes through YeahPermission's runtime flow, so the request waits while a mandatory flow
        // or its dialog is pending.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //检查录音权限
                YeahPermission.requestPermissions(UnityPlayer.currentActivity, new String[]{android.Manifest.permission.RECORD_AUDIO}, new YeahPermission.PermissionsCallBack() {
                    @Override
                    public void onSucceed() {
                        isAudioPermission = true;
                    }

                    @Override
                    public void onFailure() {
                        isAudioPermission = false;

                    }
                });
            }
        });
	}
	
}
