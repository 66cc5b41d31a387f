package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 11 on a 176x220 phone, where the results panel of a win with its bonus is taller than wide.
 */
public class SmallScreenTest {
    @Test
    public void theResultsPanelOpensToItsWholeHeight() {
        Phone.start(176, 220);
        BattleScreen battle = BattleTestSupport.launch(1);
        Opponent.drainHealth(Opponent.getHealthValue());
        Phone.waitFor("the results panel open", () -> BattleTestSupport.is("resultShown"));
        int height = Phone.intField(battle, "panelHeight");
        assertTrue("taller than wide", height > ShopScreen.layoutPanelWidth);
        assertTrue("shown whole", BattleTestSupport.get("clipH") >= height);
    }
}
