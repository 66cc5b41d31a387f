/*
 * Plays audio resources through MMAPI Players with one playback slot. loadSounds realizes one
 * Player per resource, and playSound starts one of them in the slot chosen by the low bit of that
 * sound's soundData byte. While slot 0 holds a started player, every new request is dropped. When
 * the slot is idle, the same sound is rewound and restarted, and a different sound replaces the
 * old player after stopping it. stopChannel, used by stopAll, setEnabled, setVolume and reloading,
 * stops the slot and forgets its sound. playSound does nothing until loadSounds has run.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Handles sound playback.
 */
public final class SoundPlayer {
    /**
     * Indexed by the per-resource byte passed to loadSounds: 0 for MIDI, 1 for WAV.
     */
    private static final String[] MIME_TYPES = {
        "audio/midi",
        "audio/x-wav"
    };

    private int channelCount;
    private byte[] soundData;
    private Player[] players;
    private boolean enabled = true;
    private boolean loaded;
    private int[] volumes;
    private Player[] activePlayers;
    private int[] playingIds;

    /**
     * channels is not used. Each array gets one slot, starting at full volume (100) with no sound
     * playing (-1).
     */
    public SoundPlayer(int channels) {
        channelCount = 1;

        volumes = new int[1];
        activePlayers = new Player[1];
        playingIds = new int[1];

        int i = 1;
        while (i-- != 0) {
            volumes[0] = 100;
            playingIds[0] = -1;
        }
    }

    /**
     * Realizes the player so it is ready to start. On any failure it closes whatever was opened
     * and returns null, and playSound then returns false for that sound.
     */
    private Player createPlayer(Player player, String path, int mimeIdx) {
        InputStream stream = null;
        try {
            (player = Manager.createPlayer(stream = this.getClass().getResourceAsStream(path), MIME_TYPES[mimeIdx])).realize();
            return player;
        } catch (Throwable e) {
            if (player != null) {
                player.close();
            } else if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Reloading stops the playing sound and closes every loaded player before replacing them.
     * channels[i] is a MIME index, not a channel. Always returns true.
     */
    public final boolean loadSounds(String[] res, byte[] channels, byte[] data) {
        if (loaded) {
            for (int loadedIdx = 0; loadedIdx < soundData.length; ++loadedIdx) {
                int channel = (soundData[loadedIdx] & 1) == 0 ? 0 : 1;
                if (playingIds[channel] == loadedIdx) {
                    playingIds[channel] = -1;
                    stopChannel(channel);
                }
                if (players[loadedIdx] != null) {
                    players[loadedIdx].close();
                }

                players[loadedIdx] = null;
            }

            soundData = null;
            loaded = false;
        }

        soundData = data;
        players = new Player[res.length];

        for (int i = 0; i < res.length; ++i) {
            String resPath = res[i];
            int channel = channels[i];
            players[i] = createPlayer(players[i], resPath, channel);
        }

        loaded = true;
        return true;
    }

    public final boolean playSound(int sound, int loop) {
        if (!enabled || !loaded) {
            return true;
        }
        // 400 is Player.STARTED. For example, while a looping track plays, every other request is
        // dropped and still reports true.
        if (activePlayers[0] != null && activePlayers[0].getState() == 400) {
            return true;
        } else {
            int channel = (soundData[sound] & 1) == 0 ? 0 : 1;
            // A muted slot counts as success without playing anything.
            if (volumes[channel] == 0) {
                return true;
            } else {
                if (playingIds[channel] != sound) {
                    stopChannel(channel);
                    activePlayers[channel] = players[sound];
                } else {
                    try {
                        // Stopping and setting a negative media time rewind the player to its
                        // start, so the sound plays again from the beginning.
                        activePlayers[channel].stop();
                        activePlayers[channel].setMediaTime(-1L);
                    } catch (Throwable e) {
                    }
                }

                // A resource that failed to load left a null player here.
                if (activePlayers[channel] == null) {
                    return false;
                } else {
                    // A loop count of -1 repeats until the player is stopped.
                    activePlayers[channel].setLoopCount(loop);

                    try {
                        activePlayers[channel].prefetch();
                        VolumeControl volume;
                        if ((volume = (VolumeControl) activePlayers[channel].getControl("VolumeControl")) != null) {
                            volume.setLevel(volumes[channel]);
                        }

                        activePlayers[channel].start();
                    } catch (Throwable e) {
                        // A failed start leaves no sound recorded for the slot.
                        playingIds[channel] = -1;
                        return false;
                    }

                    playingIds[channel] = sound;
                    return true;
                }
            }
        }
    }

    public final void stopAll() {
        for (int i = 0; i < channelCount; ++i) {
            stopChannel(i);
        }

    }

    private void stopChannel(int channel) {
        if (activePlayers[channel] == null) {
            return;
        }

        try {
            int state;
            // Only PREFETCHED (300) and STARTED (400) players are stopped. The slot is cleared
            // either way, even if stop throws.
            if ((state = activePlayers[channel].getState()) == 300 || state == 400) {
                activePlayers[channel].stop();
            }
        } catch (Throwable e) {
        }

        activePlayers[channel] = null;
        playingIds[channel] = -1;
    }

    /**
     * Disabling stops playback at once; enabling only lets later playSound calls through.
     */
    public final void setEnabled(boolean enable) {
        enabled = enable;
        if (enabled) {
            return;
        }

        stopAll();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * channel is not used; only slot 0 changes. The level is clamped to 0..100, so 150 becomes
     * 100. It is applied at once only to a started player, and a level of 0 stops that player.
     */
    public final void setVolume(int channel, int vol) {
        if (vol < 0) {
            vol = 0;
        } else if (vol > 100) {
            vol = 100;
        }

        volumes[0] = vol;
        Player player;
        if ((player = activePlayers[0]) != null && player.getState() == 400) {
            if (vol != 0) {
                VolumeControl volume;
                if ((volume = (VolumeControl) player.getControl("VolumeControl")) != null) {
                    volume.setLevel(volumes[0]);
                }

            } else {
                stopChannel(0);
            }
        }
    }
}
