/*
 * Gives static access to one shared audio engine, created lazily on first use from the stored
 * Context, and forwards each background-music and sound-effect call to it unchanged. setContext
 * must run before any other method, because the engine is built only once from whatever context is
 * stored at that moment.
 */
package com.velvovan.DCPortableGameClient;

import android.content.Context;

import com.velvovan.DCPortableGameClient.audio.DCAudioEngine;

public class DCAudioEngineBridge {
	/**
	 * Read only when the engine is first created; a later setContext does not rebuild an existing
	 * engine, so the first context stays in use.
	 */
	protected static Context context = null;
	protected static DCAudioEngine audioEngine = null;
	
	public static void setContext(Context ctx){
		context = ctx;
	}
	
	/**
	 * Creates the engine on the first call and returns the same instance afterwards; if setContext
	 * was never called, the engine is built with a null context.
	 */
	public static DCAudioEngine getAudioEngine(){
		if(audioEngine == null){
			audioEngine = new DCAudioEngine(context);
		}
		return audioEngine;
	}
	
	/**
	 * Both music-extension settings are stored on the engine itself, so they survive for as long
	 * as the shared instance does.
	 */
	public static void setAutoFixBackGroundMusicExtension(boolean bAutoFix){
		getAudioEngine().setAutoFixBackGroundMusicExtension(bAutoFix);
	}	
	
	public static boolean isAutoFixBackGroundMusicExtension(){
		return getAudioEngine().isAutoFixBackGroundMusicExtension();
	}
	
	public static void setDefaultBackGroundMusicExtension(String sDefaultExt){
		getAudioEngine().setDefaultBackGroundMusicExtension(sDefaultExt);
	}
	
	public static String getDefaultBackGroundMusicExtension() {
		return getAudioEngine().getDefaultBackGroundMusicExtension();
	}	
	
	public static void setAutoFixSoundEffectExtension(boolean bAutoFix){
		getAudioEngine().setAutoFixSoundEffectExtension(bAutoFix);
	}	
	
	public static boolean isAutoFixSoundEffectExtension(){
		return getAudioEngine().isAutoFixSoundEffectExtension();
	}	
	
	public static void setDefaultSoundEffectExtension(String sDefaultExt){
		getAudioEngine().setDefaultSoundEffectExtension(sDefaultExt);
	}	
	
	public static String getDefaultSoundEffectExtension(){
		return getAudioEngine().getDefaultSoundEffectExtension();
	}
	
	// Background music
	public static void enableBackGroundMusic(boolean bEnable){
		getAudioEngine().enableBackGroundMusic(bEnable);
	}
	
	public static boolean isBackGroundMusicEnable(){
		return getAudioEngine().isBackGroundMusicEnable();
	}
	
	public static void preloadBackGroundMusic(String sFilename){
		getAudioEngine().preloadBackGroundMusic(sFilename);
	}
	
	/**
	 * The looping choice is left to the engine's own one-argument overload.
	 */
	public static void playBackGroundMusic(String sFilename){
		getAudioEngine().playBackGroundMusic(sFilename);
	}	
	
	public static void playBackGroundMusic(String sFilename, boolean isLoop){
		getAudioEngine().playBackGroundMusic(sFilename, isLoop);
	}
	
	public static void stopBackGroundMusic(){
		getAudioEngine().stopBackGroundMusic();
	}
	
	public static void pauseBackGroundMusic(){
		getAudioEngine().pauseBackGroundMusic();
	}	
	
	public static void resumeBackGroundMusic(){
		getAudioEngine().resumeBackGroundMusic();
	}
	
	public static void rewindBackGroundMusic(){
		getAudioEngine().rewindBackGroundMusic();
	}	
	
	/**
	 * Reads the value straight from the engine; the bridge keeps no volume state of its own.
	 */
	public static float getBackGroundMusicVolume(){
		return getAudioEngine().getBackGroundMusicVolume();
	}
	
	public static boolean isBackGroundMusicPlaying(){
		return getAudioEngine().isBackGroundMusicPlaying();
	}
	
	public static void setBackGroundMusicVolume(float volume){
		getAudioEngine().setBackGroundMusicVolume(volume);
	}	
	
	public static void fadeBackGroundMusicToVolume(float volume, float duration){
		getAudioEngine().fadeBackGroundMusicToVolume(volume, duration);
	}	
	
	// Sound effects
	public static void enableSoundEffect(boolean bEnable){
		getAudioEngine().enableSoundEffect(bEnable);
	}	
	
	public static boolean isSoundEffectEnable(){
		return getAudioEngine().isSoundEffectEnable();
	}	
	
	public static void preloadSoundEffect(String sFilename){
		getAudioEngine().preloadSoundEffect(sFilename);
	}	
	
	/**
	 * Plays once with no loop; the returned int is the engine's id for this playback, which the
	 * pause, resume and stop methods below take as their soundId.
	 */
	public static int playSoundEffect(String sFilename){
		return getAudioEngine().playSoundEffect(sFilename, false);
	}
	
	/**
	 * Pitch and gain are passed through unchanged, so any range checks are the engine's.
	 */
	public static int playSoundEffect(String sFilename, boolean loop, float pitch, float gain){
		return getAudioEngine().playSoundEffect(sFilename, loop, pitch, gain);
	}	
	
	public static int playSoundEffectWithPitch(String sFilename, float pitch){
		return getAudioEngine().playSoundEffectWithPitch(sFilename, pitch);
	}	
	
	public static float getSoundEffectsVolume(){
		return getAudioEngine().getSoundEffectsVolume();
	}	
	
	public static void setSoundEffectsVolume(float volume){
		getAudioEngine().setSoundEffectsVolume(volume);
	}	
	
	public static void pauseSoundEffect(int soundId){
		getAudioEngine().pauseSoundEffect(soundId);
	}	
	
	public static void pauseAllSoundEffects(){
		getAudioEngine().pauseAllSoundEffects();
	}	
	
	public static void resumeSoundEffect(int soundId){
		getAudioEngine().resumeSoundEffect(soundId);
	}	
	
	public static void resumeAllSoundEffects(){
		getAudioEngine().resumeAllSoundEffects();
	}
	
	public static void stopSoundEffect(int soundId){
		getAudioEngine().stopSoundEffect(soundId);
	}
	
	public static void stopAllSoundEffects(){
		getAudioEngine().stopAllSoundEffects();
	}	
	
	/**
	 * Takes the file name rather than a playback id, the same key used by preloadSoundEffect.
	 */
	public static void unloadSoundEffect(String sFilename){
		getAudioEngine().unloadSoundEffect(sFilename);
	}
}
