/*
 * Holds the fields of one smart-card command APDU and turns them into the bytes sent over a
 * channel. Each constructor or SetApduRequst overload fills the header and sets m_type from the
 * fields it was given: 1 for header only, 2 for header plus Le, 3 for header, Lc and data, 4 for
 * header, Lc, data and Le. toBuffer reads m_type to decide which fields to write, and toString
 * shows that same buffer as hex.
 */
package cn.com.milalix.yijitong.edep;

import java.nio.ByteBuffer;

public class ApduRequest {
	/**
	 * Chooses the encoding in toBuffer; 0 is set only by the no-argument constructor.
	 */
	public byte m_type;
	public byte m_cla;
	public byte m_ins;
	public byte m_p1;
	public byte m_p2;
	/**
	 * Stored as given and never derived from m_pdata, so the caller keeps it equal to the data
	 * length.
	 */
	public byte m_lc;
	public byte m_le;
	public byte[] m_pdata;
	public ApduRequest(){
		m_cla = 0;
		m_ins = 0;
		m_p1 = 0;
		m_p2 = 0;
		m_lc = 0;
		m_le = 0;
		m_pdata = null;
		m_type  = 0;
	}
	public ApduRequest(byte cla,byte ins,byte p1,byte p2){
		m_cla = cla;
		m_ins = ins;
		m_p1 = p1;
		m_p2 = p2;
		m_lc = 0;
		m_le = 0;
		m_pdata = null;
		m_type  = 1;
	}
	public ApduRequest(byte cla,byte ins,byte p1,byte p2,byte le){
		m_cla = cla;
		m_ins = ins;
		m_p1 = p1;
		m_p2 = p2;
		m_lc = 0;
		m_le = le;
		m_pdata = null;
		m_type  = 2;
	}
	public ApduRequest(byte cla,byte ins,byte p1,byte p2,byte lc,byte[] pdata){
		m_cla = cla;
		m_ins = ins;
		m_p1 = p1;
		m_p2 = p2;
		m_lc = lc;
		m_le = 0;
		// The data is copied, so later changes to the caller's array do not alter this command.
		m_pdata = new byte[pdata.length];
		System.arraycopy(pdata,0, m_pdata, 0, pdata.length);
		m_type  = 3;
	}
	public ApduRequest(byte cla,byte ins,byte p1,byte p2,byte lc, byte[] pdata,byte le){
		m_cla = cla;
		m_ins = ins;
		m_p1 = p1;
		m_p2 = p2;
		m_lc = lc;
		m_le = le;
		m_pdata = new byte[pdata.length];
		System.arraycopy(pdata,0, m_pdata, 0, pdata.length);
		m_type  = 4;
		
	}
	
	public void SetApduRequst(byte cla,byte ins,byte p1,byte p2){
		m_cla = cla;
		m_ins = ins;
		m_p1 = p1;
		m_p2 = p2;
		m_lc = 0;
		m_le = 0;
		m_pdata = null;
		m_type  = 1;
	}
	public void SetApduRequst(byte cla,byte ins,byte p1,byte p2,byte le){
		m_cla = cla;
		m_ins = ins;
		m_p1 = p1;
		m_p2 = p2;
		m_lc = 0;
		m_le = le;
		m_pdata = null;
		m_type  = 2;
	}
	public void SetApduRequst(byte cla,byte ins,byte p1,byte p2,byte lc,byte[] pdata){
		m_cla = cla;
		m_ins = ins;
		m_p1 = p1;
		m_p2 = p2;
		m_lc = lc;
		m_le = 0;
		m_pdata = new byte[pdata.length];
		System.arraycopy(pdata,0, m_pdata, 0, pdata.length);
		m_type  = 3;
	}
	public void SetApduRequst(byte cla,byte ins,byte p1,byte p2,byte lc, byte[] pdata,byte le){
		m_cla = cla;
		m_ins = ins;
		m_p1 = p1;
		m_p2 = p2;
		m_lc = lc;
		m_le = le;
		m_pdata = new byte[pdata.length];
		System.arraycopy(pdata,0, m_pdata, 0, pdata.length);
		m_type  = 4;
		
	}
	
	/**
	 * Buffer size follows the fields: 4 header bytes, plus 1 for Le, or 1 for Lc plus the data, or
	 * both; a 3-byte payload in case 4 gives 6 + 3 = 9 bytes.
	 */
	public byte[] toBuffer(){
		  
		if(1 ==m_type){
			ByteBuffer buff = ByteBuffer.allocate(4);
			buff.put(m_cla).put(m_ins).put(m_p1).put(m_p2);
			return buff.array();
		}else if(2==m_type){
			ByteBuffer buff = ByteBuffer.allocate(5);
			buff.put(m_cla).put(m_ins).put(m_p1).put(m_p2).put(m_le);
			return buff.array();
		}else if(3==m_type){
			ByteBuffer buff = ByteBuffer.allocate(5+m_pdata.length);
			buff.put(m_cla).put(m_ins).put(m_p1).put(m_p2).put(m_lc);
			buff.put(m_pdata);
			return buff.array();
		}else{
			ByteBuffer buff = ByteBuffer.allocate(6+m_pdata.length);
			buff.put(m_cla).put(m_ins).put(m_p1).put(m_p2);
			buff.put(m_lc).put(m_pdata).put(m_le);
			return buff.array();
		}
		
	} 
	public String toString() {
		byte bytebuf[] = toBuffer();
		return Method.bytesToHexString(bytebuf);
	}
}
