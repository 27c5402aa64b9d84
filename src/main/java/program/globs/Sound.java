package program.globs;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Riproduzione di file audio (wav).
 */
public class Sound {

	/**
	 * Suona il file indicato senza attendere la fine; un file mancante o non leggibile non fa nulla.
	 */
	public static void play(String filename) {
		if (filename == null || !new File(filename).isFile())
			return;
		try {
			final Clip clip = AudioSystem.getClip();
			try (AudioInputStream ais = AudioSystem.getAudioInputStream(new File(filename))) {
				clip.open(ais);
			}
			// The line is released when playback ends.
			clip.addLineListener(new LineListener() {
				public void update(LineEvent event) {
					if (event.getType() == LineEvent.Type.STOP)
						clip.close();
				}
			});
			clip.start();
		} catch (Exception e) {
			Globs.gest_errore(null, e, true, false);
		}
	}
}
