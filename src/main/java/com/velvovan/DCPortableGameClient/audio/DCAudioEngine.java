/*
 * Plays game audio on Android: one MediaPlayer for background music and a SoundPool for short
 * sound effects, both read from expansion files or app assets. Every path first passes through an
 * extension rewrite, so callers may pass names with any extension or none. Music state is the
 * current player, its path and a paused flag. Effects are tracked by two maps: path to sound ID,
 * and sound ID to the last stream it played on. A timer-driven fader steps the music volume toward
 * a target, and end() releases the player and pool, then rebuilds a fresh pool through initData so
 * the engine stays usable.
 */
package com.velvovan.DCPortableGameClient.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.velvovan.DCPortableGameClient.utility.SysUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DCAudioEngine {
    
    /**
     * Passed to the SoundPool as its limit on streams that can sound at once.
     */
    protected static final int    MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
    /**
     * Normal playback speed, used by the plain playSoundEffect; the pitch overloads pass their own
     * rate instead.
     */
    protected static final float  SOUND_RATE      =  1.0f;
    /**
     * Same priority for every effect stream, so none outranks another in the pool.
     */
    protected static final int    SOUND_PRIORITY     =  1;
    /**
     * Passed as the SoundPool's third constructor argument, its sample-rate converter quality.
     */
    protected static final int    SOUND_QUALITY   =  5;
    protected static final String TAG = "DCAudioEngine";
    protected Context     mContext;
    
    // Background Music
    protected boolean     bAutoFixBackGroundMusicExtension = true;
    /**
     * Extension written onto every music path while auto-fix is on, e.g. "intro.wav" becomes
     * "intro.mp3".
     */
    protected String      sDefaultBackGroundMusicExtension = "mp3";
    /**
     * Fader tick length in seconds: the timer fires every 1000 * 0.05 = 50 ms, and each step
     * covers this fraction of the fade duration.
     */
    protected float       fBGMUpdateTime = 0.05f;
    /**
     * When false, play prepares the track but does not start it, resume does nothing and
     * isBackGroundMusicPlaying reports false.
     */
    protected boolean     bBGMEnable = true;
    /**
     * Music volume per channel, kept even while no player exists and applied on every player
     * creation, start and resume.
     */
    protected float       mBGMLeftVolume;
    protected float       mBGMRightVolume;

    /**
     * Single player for the current track; null until the first load and after end() or a failed
     * creation.
     */
    protected MediaPlayer mBackgroundMediaPlayer;
    /**
     * Active fade, or null; the fader clears it itself through onBackGroundMusicFaderStopped.
     */
    protected BackGroundMusicFader   backGroundMusicFader;
    
    /**
     * True after a pause, or after play while music was disabled; resumeBackGroundMusic acts only
     * when it is set.
     */
    protected boolean     mIsPaused;
    /**
     * Normalized path of the last track loaded, used to tell a restart of the same track from a
     * switch to a new one.
     */
    protected String      mBGCurrentPath; 
    
    // Sound effect
    protected boolean     bAutoFixSoundEffectExtension = true;
    /**
     * Extension written onto every effect path while auto-fix is on.
     */
    protected String      sDefaultSoundEffectExtension = "ogg";
    
    /**
     * When false, every play method returns INVALID_SOUND_ID without touching the pool.
     */
    protected boolean     bSoundEffectEnable = true;
    /**
     * Effect volume per channel, starting at 0.5 and kept within 0..1 by setSoundEffectsVolume.
     */
    protected float       mLeftVolume;
    protected float       mRightVolume;
    protected SoundPool   mSoundPool;
    /**
     * Normalized path to SoundPool sound ID, so each file is loaded once and then reused.
     */
    protected HashMap<String, Integer>  mPathSoundIDMap;
    /**
     * Sound ID to the stream ID of its latest play, INVALID_STREAM_ID until it first plays; each
     * new play of a sound stops its previous stream, so a sound keeps one live stream.
     */
    protected HashMap<Integer, Integer> mSoundIdStreamIdMap;
    
    /**
     * Returned by the load and play methods when loading fails or effects are off.
     */
    protected final int INVALID_SOUND_ID = -1;
    protected final int INVALID_STREAM_ID = -1;
    
    public DCAudioEngine(Context context) {
        mContext = context;
        // initData builds the SoundPool and both maps, so the object is usable right after
        // construction.
        initData();
    }
    
    // Initialization; the enable flags keep their current values
    protected void initData() {
        
        // Audio variable defaults
        // Background music defaults
        bAutoFixBackGroundMusicExtension = true;
        sDefaultBackGroundMusicExtension = "mp3";
        fBGMUpdateTime = 0.05f;
        mBGMLeftVolume = mBGMRightVolume = 1.0f;
        mBackgroundMediaPlayer = null;
        mIsPaused = false;
        mBGCurrentPath = null;
        
        // Sound effects defaults
        bAutoFixSoundEffectExtension = true;
        sDefaultSoundEffectExtension = "ogg";
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
        mPathSoundIDMap = new HashMap<String, Integer>();
        mSoundIdStreamIdMap = new HashMap<Integer, Integer>();
        // A new pool each time, since end() releases the old one before calling this.
        mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
    }

    // Life cycle
    public void end() {
        // Player release errors are caught so the sound pool below is still released.
        try {
            if (mBackgroundMediaPlayer != null) {
                mBackgroundMediaPlayer.release();
                mBackgroundMediaPlayer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "end error: " + e.getMessage(), e);
        }
        
        // The pool and both maps are discarded together, since the IDs in the maps belong to this
        // pool.
        mSoundPool.release();
        mPathSoundIDMap.clear();
        mSoundIdStreamIdMap.clear();
        
        // Initialize data
        initData();
    }
    
    /****************  Background Music *******************************/

    public void setAutoFixBackGroundMusicExtension(boolean bAutoFix) {
        bAutoFixBackGroundMusicExtension = bAutoFix;
    }
    
    public boolean isAutoFixBackGroundMusicExtension() {
        return bAutoFixBackGroundMusicExtension;
    }
    
    public void setDefaultBackGroundMusicExtension(String sDefaultExt) {
        sDefaultBackGroundMusicExtension = sDefaultExt;
    }
    
    public String getDefaultBackGroundMusicExtension() {
        return sDefaultBackGroundMusicExtension;
    }
    
    /**
     * Replaces the text after the last dot with the default extension, or appends one if there is
     * no dot: with "mp3", "bgm/title.ogg" gives "bgm/title.mp3" and "title" gives "title.mp3".
     * Running it twice gives the same result, so the repeated calls in the load paths change
     * nothing.
     */
    protected String updateBackGroundMusicExtension(String sFilename) {
        if (bAutoFixBackGroundMusicExtension) {
            int nDot = sFilename.lastIndexOf(".");
            if (nDot != -1) {
                sFilename = sFilename.substring(0, nDot + 1) + sDefaultBackGroundMusicExtension;
            } else {
                sFilename = sFilename + "." + sDefaultBackGroundMusicExtension;
            }
        }
        return sFilename;
    }
    
    public void enableBackGroundMusic(boolean bEnable) {
        // Acts only on a change, so repeated calls with the same value do not pause or resume
        // again.
        if (bBGMEnable != bEnable) {
            bBGMEnable = bEnable;
            if (bBGMEnable) {
                resumeBackGroundMusic();
            } else {
                pauseBackGroundMusic();
            }
        }
    }
    
    public boolean isBackGroundMusicEnable() {
        return bBGMEnable;
    }
    
    /**
     * Loads the track without starting it; a call with the already loaded path does nothing, so
     * the current player and its position are kept.
     */
    public void preloadBackGroundMusic(String path) {
        path = updateBackGroundMusicExtension(path);
        if (mBGCurrentPath == null ||
            !mBGCurrentPath.equals(path)) {
            
            try {
                if (mBackgroundMediaPlayer != null) {
                    mBackgroundMediaPlayer.release();
                }
                // On failure this yields null rather than an exception, and the path is still
                // recorded below.
                mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
            } catch (Exception e) {
                Log.e(TAG, "preloadBackGroundMusic error: " + e.getMessage(), e);
            }
            mBGCurrentPath = path;
        }
    }
    
    /**
     * Loops by default.
     */
    public void playBackGroundMusic(String path) {
        playBackGroundMusic(path, true);
    }
    
    /**
     * Three cases: with no track yet it creates a player; a new path releases the old player and
     * creates one; the same path returns early if already playing, or else restarts it from the
     * start.
     */
    public void playBackGroundMusic(String path, boolean isLoop) {
        path = updateBackGroundMusicExtension(path);
        
        if (mBGCurrentPath == null) {
            try {
                mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
            } catch (Exception e) {
                Log.e(TAG, "playBackGroundMusic error: " + e.getMessage(), e);
            }
            mBGCurrentPath = path;
        } else if (!mBGCurrentPath.equals(path)) {
            try {
                if (mBackgroundMediaPlayer != null) {
                    mBackgroundMediaPlayer.release();
                }
                mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
            } catch (Exception e) {
                Log.e(TAG, "playBackGroundMusic error: " + e.getMessage(), e);
            }
            mBGCurrentPath = path;
        } else {
            try {
                if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "playBackGroundMusic error: " + e.getMessage(), e);
                return;
            } 
        }
        
        // Reached when creation failed, or when the same path was recorded without a player.
        if (mBackgroundMediaPlayer == null) {
            Log.e(TAG, "playBackGroundMusic: background media player is null");
            return;
        }
        
        try {
            // stop then prepare returns the MediaPlayer to the prepared state after playing,
            // pausing or completing, and seekTo(0) makes every call start the track from the
            // beginning.
            mBackgroundMediaPlayer.stop();
            mBackgroundMediaPlayer.prepare();
            mBackgroundMediaPlayer.seekTo(0);
            if (bBGMEnable) {
                mBackgroundMediaPlayer.start();
                // Looping and volume are set on each play, since the same player is reused across
                // calls with different loop flags.
                mBackgroundMediaPlayer.setLooping(isLoop);
                mBackgroundMediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
                mIsPaused = false;
                
            } else {
                // With music disabled the track is left prepared, looping as asked, and marked
                // paused, so enableBackGroundMusic(true) can start it through resumeBackGroundMusic.
                mBackgroundMediaPlayer.setLooping(isLoop);
                mIsPaused = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "playBackGroundMusic error: " + e.getMessage(), e);
        }   
    }
    
    /**
     * Leaves the player stopped; a later play with the same path prepares it again, but
     * resumeBackGroundMusic does nothing because mIsPaused is cleared.
     */
    public void stopBackGroundMusic() {
        if (mBackgroundMediaPlayer != null) {
            try {
                mBackgroundMediaPlayer.stop();
                mIsPaused = false;
            } catch (Exception e) {
                Log.e(TAG, "stopBackGroundMusic error: " + e.getMessage(), e);
            } 
        }
    }

    /**
     * Only a playing track is paused and marked, so pausing a stopped or unstarted track leaves
     * mIsPaused as it was.
     */
    public void pauseBackGroundMusic() {
        if (mBackgroundMediaPlayer != null) {
            try {
                if (mBackgroundMediaPlayer.isPlaying()) {
                    mBackgroundMediaPlayer.pause();
                    mIsPaused = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "pauseBackGroundMusic error: " + e.getMessage(), e);
            } 
        }
    }
    
    /**
     * Needs music enabled, a player and the paused mark; a stopped track is not restarted here.
     */
    public void resumeBackGroundMusic() {
        if (bBGMEnable && mBackgroundMediaPlayer != null && mIsPaused) {
            try {
                mBackgroundMediaPlayer.start();
                // Volume is reapplied because setBackGroundMusicVolume only reaches the player
                // while it is playing, so a change made during the pause takes effect here.
                mBackgroundMediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
                mIsPaused = false;
            } catch (Exception e) {
                Log.e(TAG, "resumeBackGroundMusic error: " + e.getMessage(), e);
            } 
        }
    }
    
    /**
     * Restarts the current track from the start; with music disabled it does nothing, whereas play
     * still prepares the track.
     */
    public void rewindBackGroundMusic() {
        if (bBGMEnable && mBackgroundMediaPlayer != null) {
            try {
                mBackgroundMediaPlayer.stop();
                mBackgroundMediaPlayer.prepare();
                mBackgroundMediaPlayer.seekTo(0);
                mBackgroundMediaPlayer.start();
                mBackgroundMediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
                mIsPaused = false;
    
            } catch (Exception e) {
                Log.e(TAG, "rewindBackGroundMusic error: " + e.getMessage(), e);
            } 
        }
    }
    
    /**
     * Disabled music counts as not playing, and a player error is logged and also reported as
     * false.
     */
    public boolean isBackGroundMusicPlaying() {
        if (!bBGMEnable) {
            return false;
        }
        
        if (mBackgroundMediaPlayer == null) {
            return false;
        }
        
        boolean isPlaying = false;
        try {
            isPlaying = mBackgroundMediaPlayer.isPlaying();
        } catch (Exception e) {
            Log.e(TAG, "isBackGroundMusicPlaying error: " + e.getMessage(), e);
        }
        return isPlaying;
    }

    //getter and setter
    public float getBackGroundMusicVolume() {
        // Average of the two channels, e.g. 0.8 and 0.4 give 0.6; the fader reads and writes
        // volume through this pair.
        return (mBGMLeftVolume + mBGMRightVolume) / 2;
    }
    
    /**
     * No clamping here; the value is stored for later starts and pushed to the player only while
     * it is playing, since play and resume reapply it.
     */
    public void setBackGroundMusicVolume(float volume) {
        mBGMLeftVolume = mBGMRightVolume = volume;
        if (mBackgroundMediaPlayer != null) {
            try {
                if (mBackgroundMediaPlayer.isPlaying()) {
                    mBackgroundMediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
                }
            } catch (Exception e) {
                Log.e(TAG, "setBackGroundMusicVolume error: " + e.getMessage(), e);
            } 
        }
    }
    
    /**
     * Does nothing while music is disabled. A running fade is stopped first, which snaps the
     * volume to its old target, so the new fade measures its step from that volume.
     */
    public void fadeBackGroundMusicToVolume(float volume, float duration) {
        if (bBGMEnable) {
            if (backGroundMusicFader != null) {
                backGroundMusicFader.stop();
            }
            backGroundMusicFader = new BackGroundMusicFader(this, volume, duration);
        }   
    }
    
    /**
     * Called from the fader's stop(), which runs on the timer thread when a fade ends by itself.
     */
    protected void onBackGroundMusicFaderStopped() {
        backGroundMusicFader = null;
    }
    
    /**
     * Builds and prepares a player for one track with the stored music volume applied.
     */
    protected MediaPlayer createMediaplayerFromAssets(String path) {
        path = updateBackGroundMusicExtension(path);

        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor afd = SysUtils.getExpansionFileDescriptor(path);
            // A path starting with '/' is read straight from the file system. Other paths are
            // read from the expansion files, or else opened from the app's assets.
            if (path.indexOf('/') == 0) {
                mediaPlayer.setDataSource(path);
            } else {
                if (afd == null) afd = mContext.getAssets().openFd(path);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset() , afd.getLength());
                afd.close();
            }
            // A returned player is already prepared, so playBackGroundMusic can go straight to its
            // stop and prepare sequence.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
        } catch (Exception e) {
            // Any failure releases the player and yields null. Callers check for null rather than
            // catching.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
            Log.e(TAG, "createMediaplayerFromAssets error: " + e.getMessage(), e);
        }
        
        return mediaPlayer;
    }
    
    /****************  Sound Effect *******************************/
    public void setAutoFixSoundEffectExtension(boolean bAutoFix) {
        bAutoFixSoundEffectExtension = bAutoFix;
    }
    
    public boolean isAutoFixSoundEffectExtension() {
        return bAutoFixSoundEffectExtension;
    }
    
    public void setDefaultSoundEffectExtension(String sDefaultExt) {
        sDefaultSoundEffectExtension = sDefaultExt;
    }
    
    public String getDefaultSoundEffectExtension() {
        return sDefaultSoundEffectExtension;
    }
    
    /**
     * Same rewrite as for music but with the effect default: "sfx/hit.wav" becomes "sfx/hit.ogg".
     */
    protected String updateSoundEffectExtension(String sFilename) {
        if (bAutoFixSoundEffectExtension) {
            int nDot = sFilename.lastIndexOf(".");
            if (nDot != -1) {
                sFilename = sFilename.substring(0, nDot + 1) + sDefaultSoundEffectExtension;
            } else {
                sFilename = sFilename + "." + sDefaultSoundEffectExtension;
            }
        }
        return sFilename;
    }
    
    /**
     * Disabling stops every effect stream; enabling calls resumeAllSoundEffects, which resumes the
     * latest stream of each sound in the map.
     */
    public void enableSoundEffect(boolean bEnable) {
        if (bSoundEffectEnable != bEnable) {
            bSoundEffectEnable = bEnable;
            if (bSoundEffectEnable) {
                resumeAllSoundEffects();
            } else {
                stopAllSoundEffects();
            }
        }
    }
    
    public boolean isSoundEffectEnable() {
        return bSoundEffectEnable;
    }
    
    /**
     * Returns the cached ID for a known path. Otherwise it loads the file and caches it only on
     * success, with INVALID_STREAM_ID as its stream so the two maps stay in step; a failed load is
     * not cached, so the next call tries again.
     */
    public int preloadSoundEffect(String path) {
        path = updateSoundEffectExtension(path);
        
        int soundID;
        Integer nSoundID = mPathSoundIDMap.get(path);
        if (nSoundID != null) {
            soundID = nSoundID.intValue();
        } else {
            soundID = createSoundIdFromAsset(path);
            if (soundID != INVALID_SOUND_ID) {
                mSoundIdStreamIdMap.put(soundID, INVALID_STREAM_ID);
                mPathSoundIDMap.put(path, soundID);
            }
        }
        return soundID;
    }
    
    /**
     * Removes the path from both maps and frees the sample in the pool; an unknown path does
     * nothing.
     */
    public void unloadSoundEffect(String path) {
        path = updateSoundEffectExtension(path);
        
        Integer nSoundID = mPathSoundIDMap.remove(path);
        if (nSoundID != null) {
            mSoundPool.unload(nSoundID);
            mSoundIdStreamIdMap.remove(nSoundID);
        }
    }
    
    /**
     * Returns the sound ID, not the stream ID; the stream goes into mSoundIdStreamIdMap for later
     * stop, pause and resume calls by sound ID.
     */
    public int playSoundEffect(String path, boolean isLoop) {
        
        int soundId = INVALID_SOUND_ID;
        if (bSoundEffectEnable) {
            
            path = updateSoundEffectExtension(path);
            Integer nSoundID = mPathSoundIDMap.get(path);
            if (nSoundID != null) {
                soundId = nSoundID.intValue();
                // Stops this sound's previous stream before the new play, so a sound does not
                // overlap itself.
                mSoundPool.stop(mSoundIdStreamIdMap.get(soundId));
                // A loop count of -1 repeats until stopped, and 0 plays once.
                int nStreamID = mSoundPool.play(soundId, mLeftVolume, mRightVolume, SOUND_PRIORITY, isLoop ? -1 : 0, SOUND_RATE);
                mSoundIdStreamIdMap.put(soundId, nStreamID);
            } else {
                
                // First play of a path: load it, then recurse, which now finds the path in the map
                // and plays it; the recursion returns the same ID, so its result is not needed.
                soundId = preloadSoundEffect(path);
                if (soundId == INVALID_SOUND_ID) {
                    return  INVALID_SOUND_ID;
                }
                playSoundEffect(path, isLoop);
            }
        }
        
        return soundId;
    }
    
    /**
     * Like the plain overload, but pitch becomes the SoundPool rate and gain scales both channel
     * volumes: with volume 0.5 and gain 0.6, each channel plays at 0.3.
     */
    public int playSoundEffect(String path, boolean isLoop, float pitch, float gain) {

        int soundId = INVALID_SOUND_ID;
        if (bSoundEffectEnable) {
            
            path = updateSoundEffectExtension(path);
            Integer nSoundID = mPathSoundIDMap.get(path);
            if (nSoundID != null) {
                soundId = nSoundID.intValue();
                mSoundPool.stop(mSoundIdStreamIdMap.get(soundId));
                int nStreamID = mSoundPool.play(soundId, mLeftVolume * gain, mRightVolume * gain,
                        SOUND_PRIORITY, isLoop ? -1 : 0, pitch);
                mSoundIdStreamIdMap.put(soundId, nStreamID);
            } else {
                
                soundId = preloadSoundEffect(path);
                if (soundId == INVALID_SOUND_ID) {
                    return  INVALID_SOUND_ID;
                }
                playSoundEffect(path, isLoop, pitch, gain);
            }
        }
        
        return soundId;
    }
    
    /**
     * Plays once (loop count 0) at the given rate with the stored volume.
     */
    public int playSoundEffectWithPitch(String path, float pitch) {
        int soundID = INVALID_SOUND_ID;
        if (bSoundEffectEnable) {

            path = updateSoundEffectExtension(path);
            Integer nSoundID = mPathSoundIDMap.get(path);
            if (nSoundID != null) {
                soundID = nSoundID.intValue();
                mSoundPool.stop(mSoundIdStreamIdMap.get(soundID));
                int nStreamID = mSoundPool.play(soundID, mLeftVolume, mRightVolume, SOUND_PRIORITY, 0, pitch);
                mSoundIdStreamIdMap.put(soundID, nStreamID);
            } else {
                soundID = preloadSoundEffect(path);
                if (soundID == INVALID_SOUND_ID) {
                    return  INVALID_SOUND_ID;
                }
                playSoundEffectWithPitch(path, pitch);
            }
        }
        return soundID;
    }
    
    /**
     * Looks up the latest stream of the sound; a sound with no entry, or one never played, is
     * skipped.
     */
    public void stopSoundEffect(int soundId) {
        Integer nStreamID = mSoundIdStreamIdMap.get(soundId);
        if (nStreamID == null || nStreamID == INVALID_STREAM_ID) {
            return;
        }
        mSoundPool.stop(nStreamID);
        mPathSoundIDMap.remove(soundId);
    }
        
    /**
     * Pauses only the latest stream of the sound; its entry in mSoundIdStreamIdMap stays, so
     * resumeSoundEffect can find it.
     */
    public void pauseSoundEffect(int soundId) {
        Integer nStreamID = mSoundIdStreamIdMap.get(soundId);
        if (nStreamID == null || nStreamID == INVALID_STREAM_ID) {
            return;
        }
        mSoundPool.pause(nStreamID);
        mPathSoundIDMap.remove(soundId);
    }

    /**
     * Has no effect while effects are disabled, so re-enabling them goes through
     * resumeAllSoundEffects.
     */
    public void resumeSoundEffect(int soundId) {
        if (bSoundEffectEnable) {
            Integer nStreamID = mSoundIdStreamIdMap.get(soundId);
            if (nStreamID == null || nStreamID == INVALID_STREAM_ID) {
                return;
            }
            mSoundPool.resume(nStreamID);
            mPathSoundIDMap.remove(soundId);
        }
    }
    
    public void pauseAllSoundEffects() {
        pauseOrResumeAllSoundEffects(true);
    }
    
    public void resumeAllSoundEffects() {
        if (bSoundEffectEnable) {
            pauseOrResumeAllSoundEffects(false);
        }
    }
    
    /**
     * Walks every sound ID in the map; the entries stay in place, so later calls still see the
     * stopped stream IDs.
     */
    public void stopAllSoundEffects() {
        for (Map.Entry<Integer, Integer> entry : mSoundIdStreamIdMap.entrySet()) {
            int soundId = entry.getKey().intValue();
            stopSoundEffect(soundId);
        }
    }
    
    public float getSoundEffectsVolume() {
        return (mLeftVolume + mRightVolume) / 2;
    }
    
    /**
     * Clamps to 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0, then applies the value to the latest
     * stream of every sound, including those still holding INVALID_STREAM_ID.
     */
    public void setSoundEffectsVolume(float volume) {
        
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 1) {
            volume = 1;
        }
        
        mLeftVolume = mRightVolume = volume;
        
        for (Map.Entry<Integer, Integer> entry : mSoundIdStreamIdMap.entrySet()) {
            mSoundPool.setVolume(entry.getValue().intValue(), mLeftVolume, mRightVolume);
        }
    }
    
    /**
     * Loads the sample into the pool and returns its sound ID, or INVALID_SOUND_ID if the file
     * cannot be opened; it leaves the maps alone, which preloadSoundEffect fills.
     */
    public int createSoundIdFromAsset(String path) {
        int soundId = INVALID_SOUND_ID;
        path = updateSoundEffectExtension(path);
        AssetFileDescriptor afd;
        try {
            // to support APK expansion
            afd = SysUtils.getExpansionFileDescriptor(path);
            if (afd == null) {
                afd = mContext.getAssets().openFd(path);
            }
            // The pool reads the sample from the descriptor's offset and length, so the same call
            // serves expansion and asset files.
            soundId = mSoundPool.load(afd, 0);
            afd.close();
            
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        return soundId;
    }
    
    /**
     * Shared loop for pause and resume over every sound ID in the map.
     */
    protected void pauseOrResumeAllSoundEffects(boolean isPause) {
        for (Map.Entry<Integer, Integer> entry : mSoundIdStreamIdMap.entrySet()) {
            int soundId = entry.getKey().intValue();
            if (isPause) {
                pauseSoundEffect(soundId);
            } else {
                resumeSoundEffect(soundId);
            }
        }
    }
    
    /**
     * Runs on its own daemon Timer; each tick moves the music volume one step toward the target
     * and stops the timer once it is reached.
     */
    protected class BackGroundMusicFader extends TimerTask {

        protected DCAudioEngine engine;
        protected float fTargetBGMVolume;
        protected float fDeltaBGMVolume;
        protected Timer timer;
        
        public BackGroundMusicFader(DCAudioEngine audioEngine,
                            float volume, float duration) {
            engine = audioEngine;
            fTargetBGMVolume = volume;
            // Step per tick = gap * tick / duration, with duration in seconds: going from 1.0 to
            // 0.2 over 2 s gives (0.2 - 1.0) * 0.05 / 2 = -0.02, so 40 ticks of 50 ms.
            fDeltaBGMVolume = (fTargetBGMVolume - audioEngine.getBackGroundMusicVolume()) * fBGMUpdateTime / duration;
            timer = new Timer("fadeBackGroundMusicToVolumeTimer", true);
            // The first tick runs at once; as a daemon thread, the timer does not keep the process
            // alive.
            timer.scheduleAtFixedRate(this, 0, (long)(1000 * fBGMUpdateTime));
        }
        
        @Override
        public void run() {
            // Within one step of the target, the volume snaps to it, so float steps cannot
            // overshoot; the equality test below then holds and ends the fade.
            if (Math.abs(engine.getBackGroundMusicVolume() - fTargetBGMVolume) <= Math.abs(fDeltaBGMVolume)) {
                engine.setBackGroundMusicVolume(fTargetBGMVolume);
            } else {
                engine.setBackGroundMusicVolume(engine.getBackGroundMusicVolume() + fDeltaBGMVolume);
            }
                
            if (engine.getBackGroundMusicVolume() == fTargetBGMVolume) {
                stop();
            }
        }
        
        /**
         * Cancels the timer and sets the final volume even when the fade is cut short, then lets
         * the engine drop its reference.
         */
        public void stop() {
            timer.cancel();
            timer.purge();
            engine.setBackGroundMusicVolume(fTargetBGMVolume);
            engine.onBackGroundMusicFaderStopped();
        }
        
    }
}
