package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import app.config.GameSettings;
import app.config.GameState;

/**
 * Persists data in MIDP record stores, always as record 1 of its store.
 */
public class RecordStorage
{

	public RecordStore store = null;

	public RecordStore openStore(String name)
	{
		// MIDP limits store names to 32 characters; a null here makes callers fall into their
		// catch blocks.
		if (name.length() > 32)
		{
			return null;
		}

		try
		{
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

			// The first save adds record 1 and later saves overwrite it, so a store holds one
			// record.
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

	public boolean saveSettings(GameSettings gameSettings)
	{
		RecordStore recordStore = null;

		recordStore = openStore("sjm");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		boolean success = false;
		try
		{
			// The level code goes first and loadSettings reads it into GameState.loadedVersion;
			// the field order below must match loadSettings exactly.
			if (GameState.gameMode == 0)
			{
				dos.writeInt(GameState.LEVEL_EASY);
			} else if (GameState.gameMode == 1)
			{
				dos.writeInt(GameState.LEVEL_HARD);
			}
			dos.writeInt(gameSettings.originY);
			dos.writeInt(gameSettings.originX);
			dos.writeInt(gameSettings.width);
			dos.writeInt(gameSettings.height);
			dos.writeInt(gameSettings.score);
			for (int n = 0; n < gameSettings.flags.length; n++)
			{
				dos.writeInt(gameSettings.flags[n]);
			}
			dos.writeInt(gameSettings.lives);
			dos.writeInt(gameSettings.speed);
			dos.writeInt(gameSettings.level);
			dos.writeInt(gameSettings.stage);
			dos.writeInt(gameSettings.timer);
			dos.writeInt(gameSettings.count);
			dos.writeInt(gameSettings.maxSpeed);
			for (int j = 0; j < gameSettings.slots.length; j++)
			{
				dos.writeInt(gameSettings.slots[j]);
			}
			dos.writeInt(gameSettings.extra);
			// The record is 44 ints (176 bytes) plus two boolean bytes, 178 bytes in all.
			dos.writeBoolean(gameSettings.soundOn);
			dos.writeBoolean(gameSettings.vibrate);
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
			// Returns false if the store is still open or does not exist.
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
			// A missing store or record lands in the catch, leaving values at 0 and 0.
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
			
			// If reading stops partway, fields already read keep the new values and the rest keep
			// their old ones.
			byte[] data = recordStore.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			GameState.loadedVersion = dis.readInt();
			gameSettings.originY = dis.readInt();
			gameSettings.originX = dis.readInt();
			gameSettings.width = dis.readInt();
			gameSettings.height = dis.readInt();
			gameSettings.score = dis.readInt();
			for (int n = 0; n < gameSettings.flags.length; n++)
			{
				gameSettings.flags[n] = dis.readInt();
			}
			gameSettings.lives = dis.readInt();
			gameSettings.speed = dis.readInt();
			gameSettings.level = dis.readInt();
			gameSettings.stage = dis.readInt();
			gameSettings.timer = dis.readInt();
			gameSettings.count = dis.readInt();
			gameSettings.maxSpeed = dis.readInt();
			for (int j = 0; j < gameSettings.slots.length; j++)
			{
				gameSettings.slots[j] = dis.readInt();
			}
			gameSettings.extra = dis.readInt();
			gameSettings.soundOn = dis.readBoolean();
			gameSettings.vibrate = dis.readBoolean();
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
	}
}
