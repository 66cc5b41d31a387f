package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Each save is its own record store holding exactly one record. Loads read the first id the
 * enumeration returns.
 */
public final class SaveData 
{

	/**
	 * Shared by every method. The try block and the finally block both close it, and the second
	 * close throws, which the finally ignores.
	 */
	private static RecordStore store = null;

	static void saveGlobals() 
	{
		String name = "RMS_GLOBALS";
		// The new record replaces the old one only once it is written, so a failed save keeps the
		// old value.
		try 
		{
			store = RecordStore.openRecordStore(name, true);
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			DataOutputStream bitStream = new DataOutputStream(bytestream);

			// Record layout is a single big-endian int, 4 bytes.
			bitStream.writeInt(GameData.coins);

			writeRecord(bytestream.toByteArray());
			store.closeRecordStore();
		} 
		catch (Exception m) 
		{
			// ignored
		}
		finally 
		{
			if (store != null) 
			{
				try 
				{
					store.closeRecordStore();
				} 
				catch (Exception m) 
				{
					// ignored
				}
			}
		}
	}

	static void loadGlobals() 
	{
		String name = "RMS_GLOBALS";
		RecordEnumeration Enumerator;
		int EnumeratorID;
		try 
		{
			// createIfNecessary is false, so with no saved store this throws and coins keeps its
			// current value.
			store = RecordStore.openRecordStore(name, false);
			Enumerator = store.enumerateRecords(null, null, false);
			EnumeratorID = Enumerator.nextRecordId();
			byte[] bytes = store.getRecord(EnumeratorID);
			DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(bytes));
			GameData.coins = inputStream.readInt();

			store.closeRecordStore();
		} 
		catch (Exception m) 
		{
			// ignored
		}
		finally 
		{
			if (store != null) 
			{
				try 
				{
					store.closeRecordStore();
				} 
				catch (Exception m) 
				{
					// ignored
				}
			}
		}
	}

	/**
	 * Writes data over the store's one record, or adds it to an empty store, so a failed write
	 * leaves the earlier record in place.
	 */
	private static void writeRecord(byte[] data) throws Exception 
	{
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		if (records.hasNextElement()) 
		{
			store.setRecord(records.nextRecordId(), data, 0, data.length);
		} 
		else 
		{
			store.addRecord(data, 0, data.length);
		}
	}

	/**
	 * playerID 0 to 4 selects PLAYER_SLOT_1 to PLAYER_SLOT_5. Any other id leaves the name empty.
	 */
	static void savePlayer(int playerID) 
	{

		String name = "";
		if (playerID == 0) 
		{
			name = "PLAYER_SLOT_1";
		}
		if (playerID == 1) 
		{
			name = "PLAYER_SLOT_2";
		}
		if (playerID == 2) 
		{
			name = "PLAYER_SLOT_3";
		}
		if (playerID == 3) 
		{
			name = "PLAYER_SLOT_4";
		}
		if (playerID == 4) 
		{
			name = "PLAYER_SLOT_5";
		}
		try 
		{
			store = RecordStore.openRecordStore(name, true);
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			
			DataOutputStream bitStream = new DataOutputStream(bytestream);
			// define the datas reading order here
			// save all heroes
			for (int i = 0; i < 7; i++) 
			{
				// Field order and count here must match loadPlayer exactly. Each hero writes 4
				// ints plus 3 attributes, 7 ints in all, so the 7 heroes take 49 ints.
				bitStream.writeInt(PlayerData.statPoints[i]);
				bitStream.writeInt(PlayerData.heroLevel[i]);
				bitStream.writeInt(PlayerData.heroExperience[i]);
				bitStream.writeInt(PlayerData.baseStats[i]);

				for (int y = 0; y < 3; y++) 
				{
					bitStream.writeInt(PlayerData.heroAttributes[i][y]);
				}
			}
			// save the bench entry and the save slot
			bitStream.writeInt(PlayerData.benchHero);
			bitStream.writeInt(PlayerData.saveSlot);
			bitStream.writeInt(PlayerData.getDifficulty());
			bitStream.writeInt(PlayerData.getHero());
			// save various stuff
			bitStream.writeInt(PlayerData.progress);
			bitStream.writeUTF(PlayerData.getPlayerName());
			
			// save the boss and keeper states
			for (int i = 0; i < 2; i++) 
			{
				bitStream.writeInt(PlayerData.bossStates[i][0]);
				bitStream.writeInt(PlayerData.bossStates[i][1]);
			}
			// the bosses defeated
			bitStream.writeInt(PlayerData.defeatedBosses);
			// save the club and the equipped item
			bitStream.writeInt(PlayerData.getClub());
			bitStream.writeInt(PlayerData.getStaffId());

			// save the inventory
			for (int i = 0; i < 5; i++) 
			{
				if (PlayerData.getInventoryItem(i) != null) 
				{
					bitStream.writeInt(PlayerData.getInventoryItem(i).getId());
				} 
				else 
				{
					// -1 means no item. loadPlayer turns -1 back into null and uses any other
					// value as an index into ShopScreen.spells.
					bitStream.writeInt(-1);
				}
			}

			// the first quick slot
			bitStream
					.writeInt(PlayerData.getQuickSlot1() != null ? PlayerData
							.getQuickSlot1().getId() : -1);
			// the second quick slot
			bitStream
					.writeInt(PlayerData.getQuickSlot2() != null ? PlayerData
							.getQuickSlot2().getId() : -1);
			// store the last bought and not viewed item
			bitStream.writeInt(PlayerData.getLastBoughtItem());

			for (int i = 0; i < 23; i++) 
			{
				bitStream.writeInt(PlayerData.getSpellOwned(i));
			}
			
			for(int m = 0; m < 2; m++)
				{
					bitStream.writeInt(PlayerData.scoreValues[m]);
				}
			
			// The record is 94 ints, which is 376 bytes, plus the name as writeUTF: a 2-byte
			// length and its modified UTF-8 bytes. A 5-letter ASCII name gives 383 bytes.
			writeRecord(bytestream.toByteArray());
			store.closeRecordStore();
		} 
		catch (Exception m) 
		{
			// A failed save leaves the earlier save of this slot as it was.
		}
		finally 
		{
			if (store != null) 
			{
				try 
				{
					store.closeRecordStore();
				} 
				catch (Exception m) 
				{
					// ignored
				}
			}
		}
	}

	public static void loadPlayer(int playerID) 
	{
		// Reset first. If reading stops early, fields read so far keep their loaded values and the
		// rest keep reset defaults, and afterLoad is skipped.
		PlayerData.reset();
		String name = "";
		if (playerID == 0) 
		{
			name = "PLAYER_SLOT_1";
		}
		if (playerID == 1) 
		{
			name = "PLAYER_SLOT_2";
		}
		if (playerID == 2) 
		{
			name = "PLAYER_SLOT_3";
		}
		if (playerID == 3) 
		{
			name = "PLAYER_SLOT_4";
		}
		if (playerID == 4) 
		{
			name = "PLAYER_SLOT_5";
		}
		RecordEnumeration Enumerator;
		int EnumeratorID;
		try 
		{
			store = RecordStore.openRecordStore(name, false);
			Enumerator = store.enumerateRecords(null, null, false);
			EnumeratorID = Enumerator.nextRecordId();
			byte[] bytes = store.getRecord(EnumeratorID);
			
			DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(bytes));
			// Reads in the same order savePlayer writes.
			for (int i = 0; i < 7; i++) 
			{
				PlayerData.statPoints[i] = inputStream.readInt();
				PlayerData.heroLevel[i] = inputStream.readInt();
				PlayerData.heroExperience[i] = inputStream.readInt();
				PlayerData.baseStats[i] = inputStream.readInt();

				for (int y = 0; y < 3; y++) 
				{
					PlayerData.heroAttributes[i][y] = inputStream.readInt();
				}
			}
			PlayerData.benchHero = inputStream.readInt();
			PlayerData.saveSlot = inputStream.readInt();
			
			PlayerData.setDifficulty(inputStream.readInt());
			PlayerData.setHero(inputStream.readInt());
			PlayerData.progress = inputStream.readInt();
			PlayerData.setPlayerName(inputStream.readUTF());
			for (int i = 0; i < 2; i++) 
			{
				PlayerData.bossStates[i][0] = inputStream.readInt();
				PlayerData.bossStates[i][1] = inputStream.readInt();
			}
			PlayerData.defeatedBosses = inputStream.readInt();
			PlayerData.setClub(inputStream.readInt());
			PlayerData.setStaffId(inputStream.readInt());
			
			for (int i = 0; i < 5; i++) 
			{
				int itemId = inputStream.readInt();
				if (itemId == -1) 
				{
					PlayerData.setInventoryItem(i, null);
				} 
				else 
				{
					// A stored id outside ShopScreen.spells throws. The catch below swallows it,
					// and every later field stays at its reset value.
					PlayerData.setInventoryItem(i,ShopScreen.spells[itemId]);
				}
			}
			// load the two quick slots
			int quickSlotId = inputStream.readInt();
			PlayerData.setQuickSlot1(quickSlotId == -1 ? null : ShopScreen.spells[quickSlotId]);
			quickSlotId = inputStream.readInt();
			PlayerData.setQuickSlot2(quickSlotId == -1 ? null : ShopScreen.spells[quickSlotId]);

			PlayerData.setLastBoughtItem(inputStream.readInt());

			for(int i = 0; i < 23; i++)
				{
				PlayerData.setSpellOwned(i, inputStream.readInt());
				}
			
			for(int m = 0; m < 2; m++)
				{
					PlayerData.scoreValues[m] = inputStream.readInt();
				}
			
			PlayerData.afterLoad();
			store.closeRecordStore();
			
		} 
		catch (Exception m) 
		{
			// ignored
		} 
		finally 
		{
			if (store != null) 
			{
				try 
				{
					store.closeRecordStore();
				} 
				catch (Exception m) 
				{
					// ignored
				}
			}
		}
		// Runs whether or not the load succeeded, using whatever PlayerData now holds.
		GameScreen.loadHeroAndClub(PlayerData.getHero(), PlayerData.getClub());
	}

	/**
	 * Deleting a slot that was never saved throws, and the exception is ignored.
	 */
	static void deletePlayer(int playerID) 
	{

		String name = "";
		if (playerID == 0) 
		{
			name = "PLAYER_SLOT_1";
		}
		if (playerID == 1) 
		{
			name = "PLAYER_SLOT_2";
		}
		if (playerID == 2) 
		{
			name = "PLAYER_SLOT_3";
		}
		if (playerID == 3) 
		{
			name = "PLAYER_SLOT_4";
		}
		if (playerID == 4) 
		{
			name = "PLAYER_SLOT_5";
		}
		try 
		{
			RecordStore.deleteRecordStore(name);
		} 
		catch (Exception m) 
		{
			// ignored
		}
	}
}
