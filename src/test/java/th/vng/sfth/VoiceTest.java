/*
 * Drives SpeechHelper's record, cancel and playback flows through the game activity, then checks
 * the Lua calls in ReflectionHelper's record, the background music state and the toasts. The
 * recognizer stub stands in for the microphone: hear() reports a volume while listening, and its
 * words come back when listening stops. Each test starts from a fresh launch with the record
 * cleared, handle 11 for results and handle 12 for volume.
 */
package th.vng.sfth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;

import com.belberio.fbhx2.MainActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.ReflectionHelper;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.SpeechHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private MainActivity game;

    @Before
    public void launch() {
        // YeahPermission keeps its flow in static fields, so a prompt left by an earlier test
        // would otherwise carry into this one.
        TestSupport.resetYeahPermission();
        game = TestSupport.launchGame();
        ReflectionHelper.calls.clear();
        SpeechHelper.setResultFunc(11);
        SpeechHelper.setVolumeFunc(12);
    }

    /**
     * The tests use 1 to start listening, 2 to stop and 3 to cancel. Idling runs the work posted
     * to the main looper, which is where the stub host activity runs GL-thread work.
     */
    private static void action(int action) {
        SpeechHelper.setSpeachAction(action);
        TestSupport.idle();
    }

    @Test
    public void speakingReachesLuaAsWordsAndSecondsAndMusicComesBack() throws Exception {
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Replacing the volume handle releases the old one, hence "release 12" first in the
        // expected calls.
        SpeechHelper.setVolumeFunc(13);
        Cocos2dxHelper.resumeBackgroundMusic();
        action(1);
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        // The stub reports min(30, length × 3) as the volume. "xin chào" has 8 chars, which gives
        // 24.
        assertTrue(SpeechRecognizer.hear("xin chào"));
        TestSupport.idle();
        // After just over a second of listening, the test expects 2 as the seconds part after the
        // bar.
        Thread.sleep(1100);
        action(2);

        assertEquals(List.of("release 12", "call 13 24", "call 11 xin chào|2"), ReflectionHelper.calls);
        assertEquals("xin chào", SpeechHelper.getResultText());
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
    }

    @Test
    public void cancelGivesNoWordsAndLeavesStoppedMusicOff() {
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Cocos2dxHelper.pauseBackgroundMusic();
        action(1);
        SpeechRecognizer.hear("hello");
        action(3);
        // After cancel the stub has no listener, so hearing fails and the result handle is never
        // called.
        assertFalse(SpeechRecognizer.hear("more"));
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        assertTrue(ReflectionHelper.calls.stream().noneMatch(c -> c.startsWith("call 11")));

        // Starting and stopping with nothing heard makes the stub report error 10118, which shows
        // as a toast with its code.
        action(1);
        action(2);
        assertEquals("No speech was heard (error code: 10118)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheMicrophoneTheRequestGoesToThePlayerAndNothingListens() {
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        action(1);
        assertEquals(game.getString(th.vng.sfth.R.string.CheckAudioPermissionInNo), ShadowToast.getTextOfLatestToast());
        assertFalse(SpeechRecognizer.hear("hello"));
        // Without RECORD_AUDIO, the permission stub opens its bridge activity. nextStarted skips
        // the system's own prompt intent.
        assertEquals("com.belberio.permission.runtime.BridgeActivity", TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void playVoiceReportsTheDurationOrEmptyForAnUnplayablePath() {
        SpeechHelper.setCompleteFunc(21);
        // A 1500 ms duration means the looper must pass 1600 ms before the completion fires and
        // the music resumes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/voice.amr"), new ShadowMediaPlayer.MediaInfo(1500, 0));
        Cocos2dxHelper.resumeBackgroundMusic();
        SpeechHelper.playVoice("/sdcard/voice.amr");
        assertTrue(SpeechHelper.getIsVoicePlaying());
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(SpeechHelper.getIsVoicePlaying());
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());

        SpeechHelper.playVoice("/sdcard/missing.amr");
        SpeechHelper.playVoice("voice/missing.amr");
        TestSupport.idle();
        // The playable file reports its duration in ms. The missing absolute path and the relative
        // one each report an empty value.
        assertEquals(List.of("call 21 1500", "call 21 ", "call 21 "), ReflectionHelper.calls.subList(ReflectionHelper.calls.size() - 3, ReflectionHelper.calls.size()));
        assertTrue(SpeechHelper.getAudioPath().endsWith("/Android/data/th.vng.sfth/files/wavaudio.pcm"));
        assertTrue(SpeechHelper.getAudioPath().startsWith(SpeechHelper.getVoicePath()));
    }

    @Test
    public void firstBackPressAsksTheEngineToExit() {
        Cocos2dxHelper.sExitRequested = false;
        // This down event has repeat count 1 and must not request exit. The next one, with repeat
        // 0, requests exit and is consumed.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertFalse(Cocos2dxHelper.sExitRequested);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(Cocos2dxHelper.sExitRequested);
    }
}
