package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Jobs 14 and 15 in battle: the battle music takes over from the menu music, the win has its
 * sound; hiding the canvas stops the sound and opens the pause menu, showing it again restarts
 * the battle music; the pause menu's main menu entry leaves for the menu and its music. Sounds
 * load again after one of them failed to load.
 */
public class BattleSoundTest {
    @Test
    public void theBattleMusicTakesOverAndAWinPlaysItsSound() {
        Phone.startToMenu();
        Phone.waitFor("the menu music", () -> BattleTestSupport.playing() == 0);
        BattleScreen battle = BattleTestSupport.launch(1);
        assertEquals(Game.gameMusic, BattleTestSupport.playing());
        Opponent.drainHealth(Opponent.getHealthValue());
        Phone.waitFor("the results", () -> battle.state == 2);
        assertEquals(Game.winSound, BattleTestSupport.playing());
    }

    @Test
    public void hidingStopsTheSoundAndPausesShowingRestartsTheMusic() {
        BattleScreen battle = BattleTestSupport.launch(1);
        MainCanvas.canvas.hideNotify();
        assertEquals(-1, BattleTestSupport.playing());
        assertEquals("the pause menu", 3, battle.state);
        MainCanvas.canvas.showNotify();
        assertEquals(Game.gameMusic, BattleTestSupport.playing());
        Phone.paint();
        Phone.key(Phone.FIRE);
        assertEquals("continue", 1, battle.state);

        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertSame(MainCanvas.menuScreen, MainCanvas.currentScreen);
        Phone.waitFor("the menu music", () -> BattleTestSupport.playing() == 0);
    }

    @Test
    public void soundsLoadAgainAfterOneOfThemFailedToLoad() {
        Phone.start();
        SoundPlayer player = new SoundPlayer(1);
        String[] sounds = {"/menu.mid", "/game.mid"};
        byte[] wavThenMidi = {1, 0};
        player.loadSounds(sounds, wavThenMidi, new byte[2]);
        assertNull("a MIDI file is no WAV", ((Player[]) Phone.field(player, "players"))[0]);
        player.loadSounds(sounds, wavThenMidi, new byte[2]);
        assertNotNull(((Player[]) Phone.field(player, "players"))[1]);
    }
}
