/*
 * Holds the game's sound effects and background music in one shared instance: a 38-slot Sound
 * array loaded from sound/0 to sound/37, plus a main and a secondary Music track chosen from
 * musicId. loadSounds and loadMusic store their on/off state in GameConfig flags 0 and 1, release
 * what was loaded, and reload from the data files. Encoded files are first copied to plain MP3
 * files on external storage. setMusicId drives track changes; playMusic starts only the main track
 * and playSecondaryMusic the secondary one. The muted flag blocks every play call but stops
 * nothing already playing.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import dnd.Binary;
import dnd.Utlis;

public class AudioManager {
    public boolean muted = false;
    /**
     * Slot i holds sound/i when that file exists and sounds are enabled, otherwise null; every
     * play method checks for null, so a missing file is simply silent.
     */
    public Sound[] sounds = new Sound[38];
    private Music currentMusic;
    private Music secondaryMusic;
    private static AudioManager instance;
    /**
     * Starts at -2, which the switch in loadMusic does not list, so construction loads no music
     * until setMusicId picks a listed id.
     */
    private int musicId = -2;
    /**
     * Set once playSecondaryMusic has started the secondary track; while set, that method does
     * nothing, and pauseSecondaryMusic and setMusicId clear it.
     */
    boolean secondaryStarted;
    /**
     * Set by pauseSecondaryMusic and cleared by pauseAll, setMusicId and playSecondaryMusic; while
     * set, pauseSecondaryMusic does nothing.
     */
    private boolean paused;

    /**
     * Creates the shared instance on first call, which also loads sounds and music from the saved
     * flags.
     */
    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public AudioManager() {
        // Sounds load before music; each load reads its enabled state from GameConfig and writes
        // that same state back.
        this.loadSounds(GameConfig.getInstance().getFlag(0));
        this.loadMusic(GameConfig.getInstance().getFlag(1));
    }


    public final void pauseAll() {
        try {
            // Cleared first so the pauseSecondaryMusic call below is not blocked by an earlier
            // pause; that call sets it true again when a secondary track exists.
            this.paused = false;

            for (int i = 0; i < this.sounds.length; i++) {
                if (this.sounds[i] != null) {
                    this.sounds[i].pause();
                }
            }

            if (this.currentMusic != null) {
                this.currentMusic.pause();
            }

            this.pauseSecondaryMusic();
        } catch (Exception e) {
            Utlis.println(e);
        }

    }

    /**
     * Pauses only a loaded secondary track that is not already paused, and clears secondaryStarted
     * so the next playSecondaryMusic starts it again.
     */
    public final void pauseSecondaryMusic() {
        if (this.secondaryMusic != null && !this.paused) {
            this.secondaryMusic.pause();
            this.secondaryStarted = false;
            this.paused = true;
        }
    }

    /**
     * Nulling each slot after dispose keeps the null checks in the play methods from reaching a
     * released Sound.
     */
    final void disposeSounds() {
        try {
            for (int i = 0; i < this.sounds.length; i++) {
                if (this.sounds[i] != null) {
                    this.sounds[i].dispose();
                    this.sounds[i] = null;
                }
            }
        } catch (Exception e) {
            Utlis.println(e);
        }

    }

    /**
     * Both tracks are released and nulled, so playMusic and playSecondaryMusic skip them until
     * loadMusic opens new ones.
     */
    final void disposeMusic() {
        try {
            if (this.currentMusic != null) {
                this.currentMusic.dispose();
                this.currentMusic = null;
            }

            if (this.secondaryMusic != null) {
                this.secondaryMusic.dispose();
                this.secondaryMusic = null;
            }
        } catch (Exception e) {
            Utlis.println(e);
        }

    }

    /**
     * While muted nothing happens, not even storing the id. If the id is unchanged, the main track
     * is resumed with its volume reapplied, and the secondary flags are cleared so
     * playSecondaryMusic starts that track again. A new id goes through loadMusic, which disposes
     * both tracks and honours flag 1.
     */
    public final void setMusicId(int id) {
        try {
        if (!this.muted) {
            // Example: at id 60, setMusicId(60) only resumes the main track, while setMusicId(75)
            // reloads with music/5 as main and music/11 as secondary.
            boolean changed = this.musicId != id;
            this.musicId = id;
            if (changed == false) {
                this.playMusic();
                this.paused = false;
                this.secondaryStarted = false;
                return;
            }

            this.loadMusic(GameConfig.getInstance().getFlag(1));
        }
        } catch (Exception e) {
            Utlis.println(e);
        }

    }

    /**
     * Saves flag 0 and releases the current sounds before loading, so turning sounds off leaves
     * every slot null. An exception outside the per-file copy ends the loop silently, leaving
     * later slots null.
     */
    public final void loadSounds(boolean enabled) {
        try {
            FileHandle handle;
        GameConfig.getInstance().setFlag(0, enabled);
        this.disposeSounds();
        if (enabled) {
            for (int i = 0; i < this.sounds.length; ++i) {
                if ((handle = Utlis.unifiedData("sound/" + i)).exists()) {
                    // Files already under langla_data/ are loaded as they are.
                    if (handle.path().contains("langla_data/")) {
                        this.sounds[i] = Gdx.audio.newSound(handle);
                    } else {
                        try {
                            // Any other file is decoded, written to langla_data/sound/i.mp3 on
                            // external storage and loaded from that copy. If the copy does not
                            // exist or any step throws, the original handle is loaded instead.
                            byte[] bytes = Utlis.decodeByteArray(handle.readBytes());
                            FileHandle dir;
                            if (!(dir = Utlis.external("langla_data/sound/")).exists()) {
                                dir.mkdirs();
                            }

                            FileHandle soundFile;
                            (soundFile = Utlis.external("langla_data/sound/" + i + ".mp3")).writeBytes(bytes, false);
                            if (soundFile.exists()) {
                                this.sounds[i] = Gdx.audio.newSound(soundFile);
                            } else {
                                this.sounds[i] = Gdx.audio.newSound(handle);
                            }
                        } catch (Exception e) {
                            Utlis.println("Failed to copy sound " + i + ": " + e.getMessage());
                            this.sounds[i] = Gdx.audio.newSound(handle);
                        }
                    }
                }
            }
        }
        } catch (Exception ex) {
        }
    }

    /**
     * Saves flag 1 and disposes both tracks first. Disabling music, or choosing an id the switch
     * does not list, therefore leaves no music at all.
     */
    public final void loadMusic(boolean enabled) {
        try {
            FileHandle musicFile;
            byte[] bytes;
            Music music;
        GameConfig.getInstance().setFlag(1, enabled);
        this.disposeMusic();
        if (enabled) {
            {
                byte idx = -1;
                byte secondaryIdx = -1;
                // Maps musicId to a main and a secondary index into music/N, with -1 meaning no
                // track: id 60 picks music/10 and music/4, while ids 62 and 87 set only a
                // secondary track.
                switch (this.musicId) {
                    case -1:
                        idx = 0;
                        break;
                    case 6:
                    case 7:
                    case 18:
                    case 19:
                        idx = 25;
                        break;
                    case 56:
                        idx = 24;
                        break;
                    case 57:
                        idx = 17;
                        break;
                    case 59:
                        idx = 12;
                        secondaryIdx = 15;
                        break;
                    case 60:
                        idx = 10;
                        secondaryIdx = 4;
                        break;
                    case 61:
                        idx = 17;
                        break;
                    case 62:
                        secondaryIdx = 13;
                        break;
                    case 63:
                        idx = 20;
                        break;
                    case 64:
                        idx = 21;
                        break;
                    case 65:
                        idx = 22;
                        break;
                    case 66:
                        idx = 23;
                        break;
                    case 68:
                        idx = 8;
                        secondaryIdx = 2;
                        break;
                    case 69:
                        idx = 6;
                        secondaryIdx = 14;
                        break;
                    case 70:
                        idx = 19;
                        break;
                    case 71:
                        idx = 18;
                        break;
                    case 72:
                        idx = 19;
                        break;
                    case 73:
                        idx = 20;
                        break;
                    case 74:
                        idx = 21;
                        break;
                    case 75:
                        idx = 5;
                        secondaryIdx = 11;
                        break;
                    case 76:
                        idx = 22;
                        break;
                    case 77:
                        idx = 21;
                        break;
                    case 78:
                        idx = 24;
                        break;
                    case 79:
                        idx = 17;
                        break;
                    case 80:
                        idx = 23;
                        break;
                    case 81:
                        idx = 17;
                        break;
                    case 82:
                        idx = 18;
                        break;
                    case 83:
                        idx = 9;
                        secondaryIdx = 2;
                        break;
                    case 85:
                        idx = 1;
                        secondaryIdx = 3;
                        break;
                    case 86:
                        idx = 7;
                        secondaryIdx = 2;
                        break;
                    case 87:
                        secondaryIdx = 9;
                        break;
                    case 88:
                        idx = 20;
                        break;
                    case 102:
                    case 105:
                        idx = 26;
                        break;
                    case 103:
                    case 104:
                        idx = 27;
                        break;
                    default:
                        // Unlisted ids, including the initial -2, return here after disposal, so
                        // no track is opened and playMusic is not reached.
                        return;
                }

                if (idx >= 0) {
                    if ((musicFile = Utlis.unifiedData("music/" + idx)).exists()) {
                        // A file already in langla_data/ is opened directly. Otherwise it is
                        // decoded, written through Binary.write under the name musicN, and opened
                        // from the external path that GraphicsUtil.getFilePath gives for that
                        // name.
                        if (musicFile.path().contains("langla_data/")) {
                            this.currentMusic = Gdx.audio.newMusic(musicFile);
                        } else {
                            bytes = Utlis.decodeByteArray(musicFile.readBytes());
                            Binary.write("music" + idx, bytes, "mp3");
                            music = Gdx.audio.newMusic(Utlis.external(GraphicsUtil.getFilePath("music" + idx, "mp3")));
                            this.currentMusic = music;
                        }
                    }
                }

                if (secondaryIdx >= 0) {
                    if ((musicFile = Utlis.unifiedData("music/" + secondaryIdx)).exists()) {
                        if (musicFile.path().contains("langla_data/")) {
                            this.secondaryMusic = Gdx.audio.newMusic(musicFile);
                        } else {
                            bytes = Utlis.decodeByteArray(musicFile.readBytes());
                            Binary.write("music" + secondaryIdx, bytes, "mp3");
                            music = Gdx.audio.newMusic(Utlis.external(GraphicsUtil.getFilePath("music" + secondaryIdx, "mp3")));
                            this.secondaryMusic = music;
                        }
                    }
                }


                // Runs only after both tracks have been opened; the main track then starts, while
                // the secondary waits for playSecondaryMusic.
                Binary.deleteStartsWith("music");
                this.playMusic();

            }

            return;
        }

        } catch (Exception e) {

        }
    }

    /**
     * Volume depends on musicId: 1.0 for 75, 0.2 for 59, 0.7 otherwise. The track loops, and
     * secondaryStarted and paused are left untouched.
     */
    public final void playMusic() {
        if (!this.muted) {
            try {
                if (this.currentMusic != null) {
                    if (this.musicId == 75) {
                        this.currentMusic.setVolume(1.0F);
                    } else if (this.musicId == 59) {
                        this.currentMusic.setVolume(0.2F);
                    } else {
                        this.currentMusic.setVolume(0.7F);
                    }

                    this.currentMusic.setLooping(true);
                    this.currentMusic.play();
                }
            } catch (Exception exception) {
                Utlis.println(exception);
            }
        }

    }

    /**
     * Starts the secondary track once; secondaryStarted blocks repeat calls until
     * pauseSecondaryMusic or setMusicId clears it. Volume is 1.0 for id 69, 0.1 for 60 and 0.6
     * otherwise. Clearing paused lets the next pauseSecondaryMusic take effect.
     */
    public final void playSecondaryMusic() {
        if (!this.muted) {
            try {
                if (this.secondaryMusic != null && !this.secondaryStarted) {
                    if (this.musicId == 69) {
                        this.secondaryMusic.setVolume(1.0F);
                    } else if (this.musicId == 60) {
                        this.secondaryMusic.setVolume(0.1F);
                    } else {
                        this.secondaryMusic.setVolume(0.6F);
                    }

                    this.secondaryMusic.setLooping(true);
                    this.secondaryMusic.play();
                    this.secondaryStarted = true;
                    this.paused = false;
                }
            } catch (Exception e) {
                Utlis.println(e);
            }
        }

    }

    /**
     * Plays slot 0 at default volume when not muted and the slot is loaded.
     */
    public final void playConfirmSound() {
        if (!this.muted) {
            try {
                if (this.sounds[0] != null) {
                    this.sounds[0].play();
                }
            } catch (Exception e) {
                Utlis.println(e);
            }
        }

    }

    /**
     * Looks up a sound slot for effectId and plays it at volume 1.0 when loud and 0.3 otherwise.
     * Unlisted ids and the ids grouped with default all use slot 8: effectId 22 plays slot 24,
     * while effectId 50 plays slot 8. The lookup runs even when muted, but the muted and null
     * checks come before any play, so an unloaded slot is skipped silently.
     */
    public final void playEffect(int effectId, boolean loud) {
        Sound sound;
        switch (effectId) {
            case 0:
                sound = this.sounds[19];
                break;
            case 1:
            case 3:
            case 9:
            case 15:
            case 17:
            case 21:
            case 27:
            case 30:
            case 35:
            default:
                sound = this.sounds[8];
                break;
            case 2:
                sound = this.sounds[20];
                break;
            case 4:
            case 16:
                sound = this.sounds[18];
                break;
            case 5:
            case 10:
            case 22:
            case 23:
            case 29:
                sound = this.sounds[24];
                break;
            case 6:
            case 8:
                sound = this.sounds[12];
                break;
            case 7:
                sound = this.sounds[29];
                break;
            case 11:
                sound = this.sounds[13];
                break;
            case 12:
                sound = this.sounds[14];
                break;
            case 13:
            case 19:
                sound = this.sounds[31];
                break;
            case 14:
            case 34:
                sound = this.sounds[17];
                break;
            case 18:
                sound = this.sounds[16];
                break;
            case 20:
                sound = this.sounds[15];
                break;
            case 24:
                sound = this.sounds[9];
                break;
            case 25:
                sound = this.sounds[26];
                break;
            case 26:
                sound = this.sounds[10];
                break;
            case 28:
                sound = this.sounds[11];
                break;
            case 31:
                sound = this.sounds[28];
                break;
            case 32:
                sound = this.sounds[30];
                break;
            case 33:
                sound = this.sounds[32];
                break;
            case 36:
                sound = this.sounds[37];
                break;
            case 37:
                sound = this.sounds[35];
                break;
            case 38:
                sound = this.sounds[34];
                break;
            case 39:
                sound = this.sounds[33];
                break;
            case 40:
                sound = this.sounds[36];
                break;
        }

        try {
            if (this.muted) {
                return;
            }

            if (sound == null) {
                return;
            }

            if (!loud) {
                sound.play(0.3F);
                return;
            }

            sound.play(1.0F);
        } catch (Exception e) {
            Utlis.println(e);
        }

    }

    /**
     * Slot 7, with the same mute and null checks as playConfirmSound.
     */
    public final void playCancelSound() {
        if (!this.muted) {
            try {
                if (this.sounds[7] != null) {
                    this.sounds[7].play();
                }
            } catch (Exception e) {
                Utlis.println(e);
            }
        }

    }

    /**
     * Slot 2 at default volume, same checks.
     */
    public final void playSoundTwo() {
        if (!this.muted) {
            try {
                if (this.sounds[2] != null) {
                    this.sounds[2].play();
                }
            } catch (Exception e) {
                Utlis.println(e);
            }
        }

    }

    /**
     * Slot 3 at volume 0.7, same checks.
     */
    public final void playSoundThree() {
        if (!this.muted) {
            try {
                if (this.sounds[3] != null) {
                    this.sounds[3].play(0.7F);
                }
            } catch (Exception e) {
                Utlis.println(e);
            }
        }

    }

    /**
     * Plays slot 25 at 0.7. Nothing here sets looping, and each call starts one more instance of
     * that Sound.
     */
    public final void playLoopSound() {
        if (!this.muted) {
            try {
                if (this.sounds[25] != null) {
                    this.sounds[25].play(0.7F);
                }
            } catch (Exception e) {
                Utlis.println(e);
            }
        }

    }

    /**
     * Not gated by muted, so slot 25 can still be stopped after muting; Sound.stop halts every
     * playing instance of that sound.
     */
    public final void stopLoopSound() {
        try {
            if (this.sounds[25] != null) {
                this.sounds[25].stop();
            }
        } catch (Exception e) {
            Utlis.println(e);
        }

    }

    /**
     * Slot 5 at default volume, same checks.
     */
    public final void playSoundFive() {
        if (!this.muted) {
            try {
                if (this.sounds[5] != null) {
                    this.sounds[5].play();
                }
            } catch (Exception e) {
                Utlis.println(e);
            }
        }

    }
}
