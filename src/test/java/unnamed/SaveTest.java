/*
 * Runs two tests. The first fills a profile through PlayerData's setters, saves it to slot 2 with
 * the coins, clears both and loads them back. It compares one text line built from every read-back
 * field. Then it loads slot 4, which was never saved, and expects a fresh profile and no new
 * record store. The second test writes a profile-list entry and nulls ProfileScreen's static level
 * and hero arrays. It expects a new profile screen to read the entry back from its store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 13: the coins (RMS_GLOBALS), a profile slot (PLAYER_SLOT_n) and the profile list come back
 * after the game's state is dropped, as after a restart.
 */
public class SaveTest {
    /**
     * An empty inventory or quick slot prints as "-", so null items still compare as text.
     */
    private static String id(Item item) {
        return item == null ? "-" : String.valueOf(item.getId());
    }

    /** Every saved field of the profile, and the coins, in one line. */
    private static String profile() {
        // Joins every field into one line, so a single assertEquals compares the whole profile at
        // once.
        StringBuffer s = new StringBuffer();
        s.append("coins ").append(GameData.coins).append(" slot ").append(PlayerData.getSlot())
                .append(" hero ").append(PlayerData.getHero()).append(" level ").append(PlayerData.getLevel())
                .append(" xp ").append(PlayerData.getXp()).append(" difficulty ").append(PlayerData.getDifficulty())
                .append(" progress ").append(PlayerData.progress).append(" staff ").append(PlayerData.getStaffId())
                .append('/').append(PlayerData.getClub());
        for (int i = 0; i < 4; i++) {
            s.append(" stat").append(i).append(' ').append(PlayerData.getStat(i)).append('/')
                    .append(PlayerData.getBaseStat(i)).append('/').append(PlayerData.getDefense(i));
        }
        for (int i = 0; i < 5; i++) {
            s.append(" item").append(i).append(' ').append(id(PlayerData.getInventoryItem(i)));
        }
        s.append(" quick ").append(id(PlayerData.getQuickSlot1())).append('/').append(id(PlayerData.getQuickSlot2()));
        // Lists only the owned spells among ids 0 to 22.
        for (int i = 0; i < 23; i++) {
            if (PlayerData.hasSpell(i)) {
                s.append(" owns ").append(i);
            }
        }
        // The keeper flags are read straight from bossStates[i][1], beside the boss states and
        // defeated count.
        s.append(" bosses ").append(PlayerData.getBossState(0)).append('/').append(PlayerData.getBossState(1))
                .append('/').append(PlayerData.getDefeatedBossCount()).append(" keepers ")
                .append(PlayerData.bossStates[0][1]).append('/').append(PlayerData.bossStates[1][1])
                .append(" score ").append(PlayerData.getScore());
        return s.toString();
    }

    @Test
    public void aProfileAndTheCoinsComeBackFieldByFieldAndASlotNeverSavedIsFresh() throws Exception {
        Phone.startToMenu();
        PlayerData.reset();
        PlayerData.setSlot(2);
        PlayerData.setHero(2);
        PlayerData.setDifficulty(3);
        PlayerData.levelUp();
        PlayerData.levelUp();
        PlayerData.addXp(2000);
        PlayerData.increaseStat(0);
        PlayerData.increaseStat(3);
        PlayerData.increaseStat(3);
        PlayerData.setClub(5);
        PlayerData.setStaffId(5);
        PlayerData.setInventoryItem(1, ShopScreen.spells[2]);
        PlayerData.setInventoryItem(4, ShopScreen.spells[7]);
        PlayerData.setQuickSlot1(ShopScreen.spells[9]);
        PlayerData.setQuickSlot2(ShopScreen.spells[22]);
        PlayerData.progress = 23;
        PlayerData.setBossState(0, 1);
        PlayerData.onBossDefeated();
        PlayerData.unlockKeeper(0);
        PlayerData.addExperience(500);
        PlayerData.updateScore();
        GameData.coins = 4321;
        // The snapshot is taken before savePlayer(2) and saveGlobals store the profile and the
        // coins.
        String saved = profile();
        SaveData.savePlayer(2);
        SaveData.saveGlobals();

        // Reset, slot 0 and no coins give a different line. The assertNotEquals proves the load
        // below has something to restore.
        PlayerData.reset();
        PlayerData.setSlot(0);
        GameData.coins = 0;
        String fresh = profile();
        assertNotEquals(saved, fresh);
        SaveData.loadGlobals();
        // Loading the globals and slot 2 back must reproduce the snapshot field for field.
        SaveData.loadPlayer(2);
        assertEquals(saved, profile());

        PlayerData.reset();
        PlayerData.setSlot(4);
        fresh = profile();
        // levelUp changes the profile, so the equality below shows that loading the unsaved slot
        // itself restores fresh values.
        PlayerData.levelUp();
        SaveData.loadPlayer(4);
        assertEquals("a slot never saved gives a fresh profile", fresh, profile());
        assertFalse("and loading it makes no store", Arrays.asList(RecordStore.listRecordStores()).contains("PLAYER_SLOT_5"));
    }

    @Test
    public void theProfileListComesBackFromItsStore() throws Exception {
        Phone.startToMenu();
        // Records level 7 and hero 2 for slot 3, as the reads below confirm.
        ProfileScreen.updateProfile(7, 3, 2);
        // Nulling both static arrays by reflection forces the new ProfileScreen to rebuild them
        // from the store instead of reusing memory.
        for (String name : new String[] {"slotLevels", "slotHeroes"}) {
            Field list = ProfileScreen.class.getDeclaredField(name);
            list.setAccessible(true);
            list.set(null, null);
        }
        ProfileScreen options = new ProfileScreen(MainCanvas.canvas);
        MainCanvas.currentScreen = options;
        Phone.waitFor("the slot list", () -> Phone.intField(options, "state") == 1);
        Phone.paint();
        int[] levels = (int[]) Phone.field(ProfileScreen.class, "slotLevels");
        assertEquals(7, levels[3]);
        assertEquals(2, ((int[]) Phone.field(ProfileScreen.class, "slotHeroes"))[3]);
        // Slot 4 never had an entry, so its level stays -1.
        assertEquals("the other slots stay empty", -1, levels[4]);
    }
}
