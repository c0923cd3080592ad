/*
 * Splits one record response into fixed fields and returns each as a hex string. initRecord must
 * run before any getter, because the arrays are allocated only there.
 */
package cn.com.milalix.yijitong.edep;

import java.nio.ByteBuffer;

public class RecordTrade {

	
	private byte[] m_tradeSSC;
	private byte[] m_ExceededofTrade;
	private byte[] m_AmountTrade;
	private byte m_tradeType;
	private byte[] m_posId;
	private byte[] m_tradeDate;
	private byte[] m_tradeTime;
	public void initRecord(ApduResponse response){
		
		m_tradeSSC = new byte[2];
		m_ExceededofTrade = new byte[3];
		m_AmountTrade = new byte[4];
		m_posId = new byte[6];
		m_tradeDate = new byte[4];
		m_tradeTime = new byte[3];
		
		// The payload is read in the order 2, 3, 4, 1, 6, 4 and 3 bytes, 23 in all. A shorter
		// payload makes get throw BufferUnderflowException, and extra bytes are ignored.
		ByteBuffer tempbuffer = ByteBuffer.wrap(response.getBytes());
		tempbuffer.get(m_tradeSSC,0,2);
		tempbuffer.get(m_ExceededofTrade, 0, 3);
		tempbuffer.get(m_AmountTrade, 0, 4);
		m_tradeType = tempbuffer.get();
		tempbuffer.get(m_posId, 0, 6);
		tempbuffer.get(m_tradeDate,0,4);
		tempbuffer.get(m_tradeTime,0,3);
	}
	public String GetTradeSSC(){
		return Method.bytesToHexString(m_tradeSSC);
	}
	public String GetExceededofTrade(){
		return Method.bytesToHexString(m_ExceededofTrade);
	}
	public String GetAmountTrade(){
		return Method.bytesToHexString(m_AmountTrade);
	}
	public String GetTradeType(){
		 return Method.byte2HexString(m_tradeType);
	}
	public String GetposId(){
		return Method.bytesToHexString(m_posId);
	}
	public String GetTradeDate(){
		return Method.bytesToHexString(m_tradeDate);
	}
	public String GetTradeTime(){
		return Method.bytesToHexString(m_tradeTime);
	}
	
	
}
