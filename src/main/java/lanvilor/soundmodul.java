package lanvilor;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

public class soundmodul {

    /**
     * The leading slash makes Class.getResourceAsStream resolve from the classpath root.
     */
    String pfad="/lanvilor/sounds/";
    /**
     * Array position is the sound number passed to play_sound and stop_sound.
     */
    String[] wavfile={"klick.wav","error.wav","entfernen.wav","levelfertig.wav"};
    Clip[] saund=new Clip[wavfile.length];

    soundmodul() {
        for (int a=0;a<wavfile.length;a++) {
            // A stream out of the jar lacks mark/reset, which getAudioInputStream needs.
            // Both streams are closed once the clip holds the data, or when loading fails.
            try (InputStream ein=new BufferedInputStream(getClass().getResourceAsStream(pfad+wavfile[a]));
                AudioInputStream aiStream=AudioSystem.getAudioInputStream(ein)) {
                AudioFormat format=aiStream.getFormat();
                // Buffer size in bytes, e.g. 22050 frames of 4 bytes give 88200.
                DataLine.Info linfo=new DataLine.Info(Clip.class,
                    format,(int)aiStream.getFrameLength()*format.getFrameSize());
                saund[a]=(Clip) (AudioSystem.getLine(linfo));
                saund[a].open(aiStream);
            } catch (Exception ex) {
                System.out.println("Sound-Problem initializing: "+pfad+wavfile[a]);
                // Leaves saund[a] null; play_sound and stop_sound then skip that number.
                continue;
            }
        } // for...
    } // Konstruktor

    void play_sound(int switch_sound) {
        if (saund[switch_sound]==null) return;
        // Rewind so that a repeated play starts from the beginning.
        saund[switch_sound].setFramePosition(0);
        saund[switch_sound].start();

    } // play_sound

    void stop_sound(int switch_sound) {
        if (saund[switch_sound]==null) return;
        saund[switch_sound].stop();
    } // stop_sound

    void close_soundall() {
        for (int a=0;a<wavfile.length;a++) {
            try {saund[a].close();
            } catch (Exception ex) {}
        }
    } // close_soundall
}
