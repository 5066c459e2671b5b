/*
 * Saves and loads game data in MIDP record stores. Every public operation opens its store by name,
 * works only on record ID 1 and closes the store before returning, so no store stays open between
 * calls. saveValues and loadValues keep a pair of ints in a caller-named store. saveSettings and
 * loadSettings keep a GameSettings snapshot, led by a screen code, in the store named "sjm".
 * Failures are printed and turned into false, zero values or an early stop rather than thrown.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import app.config.GameSettings;
import app.config.GameState;

public class RecordStorage
{

	public RecordStore store = null;

	public RecordStore openStore(String name)
	{
		// Record store names are limited to 32 characters, so a longer name returns null without
		// trying to open a store. Callers then fail on the null and report false or zeros.
		if (name.length() > 32)
		{
			return null;
		}

		try
		{
			// The true flag creates the store when it does not exist yet.
			return RecordStore.openRecordStore(name, true);

		} catch (Exception e)
		{
			System.out.println("创建数据库错误：" + e.getMessage());
		}
		return null;
	}

	public boolean saveValues(int value0, int value1, String storeName)
	{
		RecordStore recordStore = null;

		recordStore = openStore(storeName);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		boolean success = false;
		try
		{
			dos.writeInt(value0);
			dos.writeInt(value1);
			byte[] data = bo.toByteArray();

			// In a new store the first addRecord gets ID 1, so every later save overwrites that
			// same record instead of adding another.
			if (recordStore.getNumRecords() == 0)
			{
				recordStore.addRecord(data, 0, data.length);
			} else
			{
				recordStore.setRecord(1, data, 0, data.length);
			}
			dos.close();
			bo.close();
			recordStore.closeRecordStore();
			success = true;
		} catch (Exception ee)
		{
			success = false;
			System.out.println("aaaaaaaa");
			// The store is closed on the failure path as well, so it is not left open. A second
			// failure here is only printed.
			try
			{
				recordStore.closeRecordStore();
			} catch (Exception ex)
			{
				System.out.println("dafdsfasdf:");
			}
		}
		return success;
	}

	public boolean saveSettings(GameSettings gameSettings)
	{
		RecordStore recordStore = null;

		recordStore = openStore("sjm");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		boolean success = false;
		try
		{
			// The level code goes first and loadSettings reads it into GameState.screenState;
			// the field order below must match loadSettings exactly.
			if (GameState.activeScene == 0)
			{
				dos.writeInt(GameState.SCREEN_VILLAGE);
			} else if (GameState.activeScene == 1)
			{
				dos.writeInt(GameState.SCREEN_BUILDING);
			}
			// The record is 44 ints and two booleans, 178 bytes in all: one screen code, five
			// position ints, 12 item counts, seven ints from heroPose to daysLeft, 18 spot states
			// and itemsPlaced.
			dos.writeInt(gameSettings.mapX);
			dos.writeInt(gameSettings.mapY);
			dos.writeInt(gameSettings.heroX);
			dos.writeInt(gameSettings.heroY);
			dos.writeInt(gameSettings.building);
			for (int n = 0; n < gameSettings.itemCounts.length; n++)
			{
				dos.writeInt(gameSettings.itemCounts[n]);
			}
			dos.writeInt(gameSettings.heroPose);
			dos.writeInt(gameSettings.money);
			dos.writeInt(gameSettings.feiFeiAffection);
			dos.writeInt(gameSettings.aiLiAffection);
			dos.writeInt(gameSettings.timer);
			dos.writeInt(gameSettings.meiErAffection);
			dos.writeInt(gameSettings.daysLeft);
			for (int j = 0; j < gameSettings.spotStates.length; j++)
			{
				dos.writeInt(gameSettings.spotStates[j]);
			}
			dos.writeInt(gameSettings.itemsPlaced);
			dos.writeBoolean(gameSettings.introDialog);
			dos.writeBoolean(gameSettings.tourRunning);
			byte[] data = bo.toByteArray();

			if (recordStore.getNumRecords() == 0)
			{
				recordStore.addRecord(data, 0, data.length);
			} else
			{
				recordStore.setRecord(1, data, 0, data.length);
			}
			dos.close();
			bo.close();
			recordStore.closeRecordStore();
			success = true;
		} catch (Exception ee)
		{
			success = false;
			System.out.println("aaaaaaaa");
			try
			{
				recordStore.closeRecordStore();
			} catch (Exception ex)
			{
				System.out.println("dafdsfasdf:");
			}
		}
		return success;
	}

	public boolean deleteStore(String storeName)
	{
		try
		{
			// Returns false whenever deletion throws, for example when no store by that name
			// exists.
			RecordStore.deleteRecordStore(storeName);
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	public boolean hasRecords(String storeName)
	{
		// A store that cannot be opened or read reports false.
		boolean nonEmpty = false;
		RecordStore recordStore = null;
		try
		{
			recordStore = openStore(storeName);
			if(recordStore.getNumRecords()!=0){
				nonEmpty = true;
			}else{
				nonEmpty = false;
			}
			recordStore.closeRecordStore();
		} catch (Exception e)
		{
			System.out.println("error");
			try
			{
				recordStore.closeRecordStore();
			} catch (Exception ex)
			{
				System.out.println("dafdsfasdf:");
			}
		}
		return nonEmpty;
	}

	public int[] loadValues(String storeName)
	{
		int[] values = new int[2];
		RecordStore recordStore = null;
		try
		{
			recordStore = openStore(storeName);
			// An empty store has no record 1, so getRecord throws and the method returns {0, 0}.
			byte[] data = recordStore.getRecord(1);
			
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

			values[0] = dis.readInt();
			values[1] = dis.readInt();
			dis.close();
			recordStore.closeRecordStore();
		} catch (Exception e)
		{
			System.out.println("bbbbb:");
			try
			{
				recordStore.closeRecordStore();
			} catch (Exception ex)
			{
				System.out.println("dafdsfasdf:");
			}
		}
		return values;
	}

	public void loadSettings(GameSettings gameSettings)
	{
		RecordStore recordStore = null;

		try
		{
			recordStore = openStore("sjm");
			
			// Callers can check hasRecords("sjm") first. Without a record, getRecord throws before
			// any read, so every field and GameState.screenState keep their values.
			byte[] data = recordStore.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			// Overwrites GameState.screenState directly, so loading also chooses the screen to
			// resume on.
			GameState.screenState = dis.readInt();
			gameSettings.mapX = dis.readInt();
			gameSettings.mapY = dis.readInt();
			gameSettings.heroX = dis.readInt();
			gameSettings.heroY = dis.readInt();
			gameSettings.building = dis.readInt();
			for (int n = 0; n < gameSettings.itemCounts.length; n++)
			{
				gameSettings.itemCounts[n] = dis.readInt();
			}
			gameSettings.heroPose = dis.readInt();
			gameSettings.money = dis.readInt();
			gameSettings.feiFeiAffection = dis.readInt();
			gameSettings.aiLiAffection = dis.readInt();
			gameSettings.timer = dis.readInt();
			gameSettings.meiErAffection = dis.readInt();
			gameSettings.daysLeft = dis.readInt();
			for (int j = 0; j < gameSettings.spotStates.length; j++)
			{
				gameSettings.spotStates[j] = dis.readInt();
			}
			gameSettings.itemsPlaced = dis.readInt();
			gameSettings.introDialog = dis.readBoolean();
			gameSettings.tourRunning = dis.readBoolean();
			dis.close();
			recordStore.closeRecordStore();
		} catch (Exception e)
		{
			// A record shorter than this layout throws partway through, leaving the fields read so
			// far updated and the rest unchanged.
			System.out.println("bbbbb:");
			try
			{
				recordStore.closeRecordStore();
			} catch (Exception ex)
			{
				System.out.println("dafdsfasdf:");
			}
		}
	}
}
