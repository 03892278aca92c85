/*
 * Plays one background track as soon as it is constructed, unless GameConfig flag 0 is off. Track
 * 28 is chosen for area 7 and track 26 for any other area. A file whose path contains langla_data/
 * is played as is. Any other file is decoded with Utlis.decodeByteArray, written to
 * langla_data/music/<id>.mp3 and played from that copy. stop halts and releases the loaded sound.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import dnd.Utlis;

public class MusicPlayer {
    short kind;
    long stamp;
    public BackgroundLayer[] tracks;
    long duration;
    private Sound sound;
    private int area;

    public MusicPlayer(short kind, long stamp, BackgroundLayer[] tracks, int area) {
        this.kind = kind;
        this.stamp = stamp;
        this.tracks = tracks;
        this.duration = 5000L;
        this.area = area;
        play();
    }

    public final void play() {
        try {
            if (GameConfig.getInstance().getFlag(0)) {
                int musicId = 26;
                if (this.area == 7) {
                    musicId = 28;
                }
                
                
                FileHandle fileHandle = Utlis.unifiedData("music/" + (byte)musicId);
                if (fileHandle.exists()) {
                    
                    if (fileHandle.path().contains("langla_data/")) {
                        sound = Gdx.audio.newSound(fileHandle);
                    } else {
                        
                        // Giai ma file nhac va luu ban sao vao langla_data/music/ truoc khi phat
                        try {
                            byte[] b = fileHandle.readBytes();
                            byte[] decoded = Utlis.decodeByteArray(b);
                            
                            // The folder is created first so the write below has a target.
                            FileHandle dataDir = Utlis.external("langla_data/music/");
                            if (!dataDir.exists()) {
                                dataDir.mkdirs();
                            }
                            
                            FileHandle outFile = Utlis.external("langla_data/music/" + (byte)musicId + ".mp3");
                            // Passing false overwrites any earlier copy instead of appending to
                            // it.
                            outFile.writeBytes(decoded, false);
                            
                            if (outFile.exists()) {
                                sound = Gdx.audio.newSound(outFile);
                            } else {
                                sound = Gdx.audio.newSound(fileHandle);
                            }
                        } catch (Exception e) {
                            Utlis.println("Failed to copy music " + (byte)musicId + ": " + e.getMessage());
                            sound = Gdx.audio.newSound(fileHandle);
                        }
                    }
                    sound.play();
                }
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    public final void stop() {
        // sound is null when play loaded nothing, for example with flag 0 off or no file found.
        if (sound != null) {
            sound.stop();
            sound.dispose();
        }
    }
}
