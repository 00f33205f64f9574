/*
 * Stores fixed-width values in record 1 of a MIDP RecordStore through one byte buffer and a shared
 * cursor. Opening for writing allocates 1024 bytes; each write advances nPosition, and close
 * stores the bytes written, replacing record 1 when the store holds exactly one record and
 * appending otherwise. Opening for reading loads record 1, and reads must come in the same order
 * as the writes. Ints take four big-endian bytes, booleans are ints 1 or 0, and strings are
 * fixed-size fields.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RMS {
	private RecordStore rs = null;
	private int nPosition = 0;
	private boolean bWriteMode = false;
	
	byte iobuffer[]=null;
	
	public boolean open(String strKey, boolean bWrite) {
		nPosition = 0;
		bWriteMode = bWrite;
		
		try {
			// In write mode the store is created when missing; in read mode a missing store
			// returns false.
			rs = RecordStore.openRecordStore(strKey, bWrite);
		} catch (RecordStoreException rserror) {
			return false;
		}
		
		if (bWrite){
			iobuffer=new byte[1024];
		}else{
			try {
				iobuffer=rs.getRecord(1);
			} catch (RecordStoreException rserror){
				close();
				return false;
			}
		}
		return true;
	}
	
	public void close()
	{
		try {
			if(bWriteMode)
			{
				if(rs.getNumRecords()==1)
					rs.setRecord(1, iobuffer, 0, nPosition);
				else
					rs.addRecord(iobuffer, 0, nPosition);
			}
			
			rs.closeRecordStore();
			rs=null;
		} catch (RecordStoreException rserror){
			// A failed write still closes the store.
			try {
				rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
			rs=null;
		}
		iobuffer=null;
	}
		
	
	//--------------------------------------------------------
	public void skip(int n) {
		nPosition += n;
	}
	
	public boolean readBool() {
		// Any stored value other than 1 reads as false.
		return (readInt()==1);
	}
	
	public int readInt() {
		int nRtn = readInt(iobuffer, nPosition);
		nPosition += 4;
		return nRtn;
	}
	
	public void readIntArray(int[] array) {
		for(int i=0;i<array.length;i++) array[i]=readInt();
	}
	
	
	public int readInt(byte buffer[],int offset)
	{
		int nW=0;
		// Bytes 00 00 01 02 decode to 258.
		nW =(buffer[offset] &0xFF)<<24;
		nW+=(buffer[offset+1]&0xFF)<<16;
		nW+=(buffer[offset+2]&0xFF)<<8;
		nW+=(buffer[offset+3]&0xFF);
		return nW;
	}
	
	public void readByteArray(byte[] buffer) {
		System.arraycopy(iobuffer, nPosition, buffer, 0, buffer.length);
		nPosition+=buffer.length;
	}
	
	public String readString(int nSize) {
		byte[] buffer = new byte[nSize];
		readByteArray(buffer);
		// trim strips the zero padding that writeString adds, so the read size must equal the
		// written nMAX.
		return (new String(buffer)).trim();
	}
	
	
	public void writeBool(boolean b) {
		writeInt(b?1:0);
	}
	
	public void writeInt(int n) {
		writeInt(iobuffer, nPosition, n);
		nPosition += 4;
	}
	
	//大端序写入
	public void writeInt(byte buffer[],int offset,int n)
	{
		buffer[offset+3]=(byte)(n&0xFF);
		buffer[offset+2]=(byte)((n>>8)&0xFF);
		buffer[offset+1]=(byte)((n>>16)&0xFF);
		buffer[offset+0]=(byte)((n>>24)&0xFF);
	}
	
	public void writeIntArray(int[] array) {
		for(int i=0;i<array.length;i++) writeInt(array[i]);
	}
	
	public void writeByteArray(byte[] buffer) {
		System.arraycopy(buffer, 0, iobuffer, nPosition, buffer.length);
		nPosition += buffer.length;
	}
	
	public void writeString(String strData,int nMAX)	{
		// The field is always nMAX bytes long; shorter strings are zero-padded.
		byte[] buffer = new byte[nMAX];
		System.arraycopy(strData.getBytes(), 0, buffer, 0, strData.getBytes().length);
		writeByteArray(buffer);
	}
}
