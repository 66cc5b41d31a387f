package unnamed;

/**
 * One shop good: a potion, a spell or a staff. ShopScreen builds them with new Item() followed by
 * init, and staffs then get their stat bonuses through setBonuses. The frame is both the icon
 * frame and the potion or spell type the battle acts on; the id is the index into
 * ShopScreen.spells or ShopScreen.staffs.
 */
public final class Item {
   private int frame;
   private int price;
   private int level;
   private boolean consumable;
   private int id;
   private int manaCost;
   private String name;
   // life, mana, attack, defense, in the order of ShopScreen's stat rows
   private int[] bonuses = new int[4];

   public final void init(int frame, int price, int level, boolean consumable, int id, int manaCost, String name) {
      this.frame = frame;
      this.price = price;
      this.level = level;
      this.consumable = consumable;
      this.id = id;
      this.manaCost = manaCost;
      this.name = name;
   }

   public final void setBonuses(int life, int mana, int attack, int defense) {
      this.bonuses[0] = life;
      this.bonuses[1] = mana;
      this.bonuses[2] = attack;
      this.bonuses[3] = defense;
   }

   /**
    * stat is 0 life, 1 mana, 2 attack or 3 defense. Items never given bonuses return 0.
    */
   public final int getBonus(int stat) {
      return this.bonuses[stat];
   }

   public final int getId() {
      return this.id;
   }

   public final int getPrice() {
      return this.price;
   }

   /**
    * The player level needed to buy the item; 0 means no requirement.
    */
   public final int getLevel() {
      return this.level;
   }

   public final int getFrame() {
      return this.frame;
   }

   /**
    * The spell's base mana cost, 0 for potions and staffs. PlayerData.getManaCost turns it into
    * what the player pays.
    */
   public final int getManaCost() {
      return this.manaCost;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * Potions are consumable and go into the five inventory slots; spells are not and go into the
    * two quick slots.
    */
   public final boolean isConsumable() {
      return this.consumable;
   }
}
