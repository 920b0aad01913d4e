/*
 * Implements SoundDownloader.DownloadListener and holds the sound listener, sound file and context
 * given to its constructor as final fields.
 */
package app.core;

import android.content.Context;

import app.sound.SoundDownloader;

public class SoundPlayer implements SoundDownloader.DownloadListener {

	public final SoundManager.SoundListener soundListener;
	public final SoundManager.SoundFile soundFile;
	public final Context context;

	public SoundPlayer(SoundManager manager, SoundManager.SoundListener soundListener, SoundManager.SoundFile soundFile, Context context) {
		this.soundListener = soundListener;
		this.soundFile = soundFile;
		this.context = context;
	}
}
