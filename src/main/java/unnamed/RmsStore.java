/*
 * Wraps one MIDP RecordStore as a list of byte records addressed by a zero-based index, opening
 * and closing the store around every call. The one-argument constructor opens with authmode 1 and
 * writable true, the byte constructor with authmode 0 and not writable, and the vendor and suite
 * constructor opens another suite's store by name. Strings pass through the configured encoding,
 * UTF-8 by default. writeInt writes an integer as a decimal string at index 7 and readInt reads
 * index 7. Errors are printed and swallowed, so reads return null or 0 and failed writes leave the
 * store unchanged.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RmsStore 
{

	private String storeName;
	private boolean privateAuth;
	private boolean writable;
	/**
	 * When true, vendorName and suiteName are used to open the store and privateAuth and writable
	 * are not read.
	 */
	private boolean useSuite;
	private String vendorName;
	private String suiteName;
	/**
	 * A null encoding falls back to the platform default charset in both writeString and
	 * readString.
	 */
	private String encoding;
	
	public RmsStore(String storeName, byte protectInt) 
	{
		this.storeName = storeName;
		this.privateAuth = true;
		this.writable = false;
		this.useSuite = false;
		setEncoding("UTF-8");
	}

	public RmsStore(String storeName) 
	{
		this.storeName = storeName;
		this.privateAuth = false;
		this.writable = true;
		this.useSuite = false;
		setEncoding("UTF-8");
	}

	public RmsStore(String storeName, String vendorName, String suiteName) 
	{
		this.storeName = storeName;
		this.vendorName = vendorName;
		this.suiteName = suiteName;
		this.useSuite = true;
		setEncoding("UTF-8");
	}
	
	public final void setEncoding(String enc) 
	{
		this.encoding = enc;
	}

	/**
	 * Accepts null so finally blocks can call it even when opening failed.
	 */
	private static void closeStore(RecordStore r) 
	{
		if (r != null) 
		{
			try 
			{
				r.closeRecordStore();
				return;
			} 
			catch (RecordStoreException rse) 
			{	
				rse.printStackTrace();
			}
		}
		
	}

	public final void writeString(String s, int index) 
	{
		try 
		{
			byte[] data;
			if (this.encoding != null) 
			{
				data = s.getBytes(encoding);
			} 
			else 
			{
				data = s.getBytes();
			}
			writeRecord(data, index);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public final void writeRecord(byte[] data, int index) 
	{
		RecordStore r = null;
		try 
		{

			if (this.useSuite) 
			{
				r = RecordStore.openRecordStore(this.storeName, this.vendorName, this.suiteName);
			} 
			else 
			{
				// createIfNecessary is true, so the first write creates the store.
				r = RecordStore.openRecordStore(this.storeName, true, this.privateAuth ? 0 : 1,
						this.writable);
			}

			int i = r.getNumRecords();
			// An index equal to the record count appends; with 3 records, index 3 adds a record
			// and index 5 throws, which is caught and printed. writeInt therefore stores only when
			// at least 7 records already exist.
			if (index < 0 || index > i) 
			{
				throw new IndexOutOfBoundsException("bad index");
			}

			// record ids start at 1, an index past the end appends
			if (index + 1 > i) 
			{
				r.addRecord(data, 0, data.length);
			} 
			else 
			{
				r.setRecord(index + 1, data, 0, data.length);
			}
		} 
		catch (RecordStoreException rse) 
		{
			rse.printStackTrace();
		} 
		catch (Exception npe) 
		{
			npe.printStackTrace();
		}
		finally 
		{
			closeStore(r);
		}

	}

	public final void writeInt(int value) 
	{
		writeString(String.valueOf(value), 7);
	}

	public final byte[] readRecord(int index) 
	{
		byte[] data = null;
		RecordStore r = null;
		try 
		{
			if (this.useSuite) 
			{
				r = RecordStore.openRecordStore(this.storeName, this.vendorName, this.suiteName);
			} 
			else 
			{
				r = RecordStore.openRecordStore(this.storeName, true, this.privateAuth ? 0 : 1,
						this.writable);
			}

			int i = r.getNumRecords();
			if (i == 0) 
			{
				// The finally block still closes the store after this early return; an empty store
				// reads as null.
				return null;
			} 
			else 
			{
				// Index 0 always passes on a non-empty store; with 3 records, index 2 reads record
				// id 3 and index 3 throws.
				if (index < 0 || index > 0 && index >= i) 
				{
					throw new IndexOutOfBoundsException("bad index");
				}
				data = r.getRecord(index + 1);
			}

		} 
		catch (RecordStoreException r2) 
		{	
			r2.printStackTrace();
		} 
		catch (Exception r3) 
		{	
			r3.printStackTrace();
		}
		finally 
		{
			closeStore(r);
		}

		return data;
	}

	public final String readString(int index) 
	{
		String s = null;

		byte[] data = readRecord(index);

		if (data == null) 
		{
			return s;
		}

		try 
		{
			if (this.encoding != null) 
			{
				s = new String(data, encoding);
			} 
			else 
			{
				s = new String(data);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// If decoding with the named encoding fails, the platform default is tried before
			// giving up with null.
			try 
			{
				s = new String(data);
			} 
			catch (Exception e2) 
			{
				e2.printStackTrace();
			}
		}

		return s;
	}

	public final int readInt(int index) 
	{
		String i = readString(7);
		if (i == null) 
		{
			// A missing record and unparsable text both read as 0.
			return 0;
		}
		try 
		{
			return Integer.parseInt(i);
		} 
		catch (NumberFormatException nfe) 
		{
			nfe.printStackTrace();
		}
		return 0;
	}

	public final void deleteStore() 
	{
		try 
		{
			// Works because every method closes its handle before returning, since MIDP will not
			// delete a store that is still open.
			RecordStore.deleteRecordStore(this.storeName);
			return;
		} 
		catch (RecordStoreNotFoundException rsnfe) 
		{
			rsnfe.printStackTrace();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	public final boolean isEmpty() 
	{
		// Any failure to open or read also counts as empty, since readRecord returns null then.
		return readRecord(0) == null;
	}

	/**
	 * Opens without creating the store, so a missing store returns false in every mode.
	 */
	public final boolean exists() 
	{
		RecordStore r = null;
		try 
		{
			if (this.useSuite) 
			{
				r = RecordStore.openRecordStore(this.storeName, this.vendorName, this.suiteName);
			} 
			else 
			{
				r = RecordStore.openRecordStore(this.storeName, false, this.privateAuth ? 0 : 1,
						this.writable);
			}
			return true;
		} catch (RecordStoreNotFoundException rsnfe) 
		{
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			if (r != null) 
			{
				closeStore(r);
			}
		}

		return false;
	}

}
