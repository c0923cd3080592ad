/*
 * Issues the card commands of a stored-value application over a ChannelOpenmobileApi: balance
 * queries, PIN checks, binary and record reads and updates, challenges and a two-step load. Each
 * command builds an ApduRequest, sends its bytes through transceive, and returns the ApduResponse
 * or a value taken from it. init must succeed before any command, because every command uses
 * m_channel directly. A load runs InitalizeForLoad, whose 16-byte reply ResponseForLoad parses,
 * and then CreditForLoad.
 */
package cn.com.milalix.yijitong.edep;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class PbocCardEDEP {
	
	private ChannelOpenmobileApi m_channel = null;

	/**
	 * An existing channel wrapper makes this return at once instead of opening a second one.
	 */
	public void init(String aid,Context context) throws SecurityException, NoSuchElementException, Exception {
		
		if (null != m_channel) {
			return;
		}
		m_channel = new ChannelOpenmobileApi();
		try {
			m_channel.init(aid,context);
		} catch (Exception e) {
			// A failed setup leaves nothing open, so the next init starts again.
			release();
			throw e;
		}
	}

	public void release() {
		
		if (null != m_channel) {
			m_channel.release();
			m_channel = null;
		}
	}
	 
	public int GetBalance(byte type) 
	{
		// Asks for 4 bytes of balance; P2 chooses which balance, 0x02 in GetBalance() and 0x01 in
		// GetEdBalance.
		ApduRequest request = new ApduRequest(constdef.CUP_CLA, constdef.INS_GET_BALANCE, (byte)0x00, type, (byte)0x04);
		ApduResponse result = m_channel.transceive(request.toBuffer());

		if(result.isOkey())
		{
			int balance = Method.bytes2Int(result.getBytes());
			return balance;
			
		}
		else
		{
			// -1 marks any status other than 9000, including the empty response from a closed
			// channel.
			return -1;
		}
	}
	
	public float GetBalance() 
	{
         int balance = GetBalance((byte)0x02);
         if (balance >=0)
         {
        	 // Divides by 100, so a card value of 1234 returns 12.34.
        	 float bal = (float)(balance/100.0);
        	 return bal;
         }
         return -1;
	}
	
	public int GetEdBalance() {
		
		String pin = "000000";
		// The PIN literal is parsed as hex, so each two digits become one byte, and Lc is that
		// byte count.
		ApduRequest request = new ApduRequest(constdef.ISO_CLA, constdef.INS_VERFY, (byte)0x00, (byte)0x00, (byte)stringToByteArray(pin).length, stringToByteArray(pin));
		ApduResponse result = m_channel.transceive(request.toBuffer());

		if(result.isOkey()) {
			int balance = GetBalance((byte)0x01);
			if (balance >=0) {
				return balance;
			}
			return -1;
		}
		else
		{
			return -1;
		}
	}
	
	public ApduResponse ReadBinary(byte SFI,byte offset,byte le) {
		
		// Setting the top bit of P1 tells the card that its low bits name a short file identifier;
		// SFI 0x15 gives P1 0x95.
		byte p1 = (byte) (SFI|0x80);
		
		ApduRequest request = new ApduRequest(constdef.ISO_CLA, constdef.INS_READ_BIN,p1,offset, le);
		ApduResponse result = m_channel.transceive(request.toBuffer());
		return result;
	}
	
	public ApduResponse ReadRecord(byte SFI,byte count) {
	
		
		byte p1 = count;
		// SFI fills the top five bits of P2 and 0x04 the low three, which reads the record
		// numbered in P1; SFI 0x18 gives P2 0xC4. Under ISO 7816, Le 0 asks for up to 256 bytes.
		byte p2 = (byte) ((SFI<<3)&0xF8|0x04);
		
		ApduRequest request = new ApduRequest(constdef.ISO_CLA, constdef.INS_READ_RECORD,p1,p2,(byte)0);
		ApduResponse result = m_channel.transceive(request.toBuffer());
		return result;
	}
	public ApduResponse GetpseudoRandom() {
		ApduRequest request = new ApduRequest(constdef.ISO_CLA,constdef.INS_GET_CHALLENGE,(byte)0x00,(byte) 0x00, (byte)0x04);
		ApduResponse result = m_channel.transceive(request.toBuffer());
		return result;
	}
	public ApduResponse UpdataBinary(byte SFI,byte offset,byte[] data,byte[] mac) {
		// A MAC of any length other than 4 gives null without sending. Otherwise data and MAC go
		// out together, and Lc is their combined length cast to a byte.
		if (4 == mac.length) {
			byte file = (byte) (SFI|0x80);
			byte pdata[] = new byte[data.length+mac.length];
			System.arraycopy(data,0,pdata,0,data.length);
			System.arraycopy(mac,0, pdata,data.length,mac.length);
			byte length = (byte) pdata.length;
			ApduRequest request = new ApduRequest(constdef.ISO_CLA_MAC,constdef.INS_UPDATE_BIN,file,offset, length,pdata);
			ApduResponse result = m_channel.transceive(request.toBuffer());
			return result;
		} else {
			return null;
		}
	}
	
	public ApduResponse UpdataRecord(byte SFI,byte p1,byte index,byte[] data,byte[] mac) {
		// The caller's index fills the low three bits of P2, and the MAC length is not checked
		// here.
		byte p2 = (byte) ((SFI<<3)&0xF8|index);
		byte pdata[] = new byte[data.length+mac.length];
		System.arraycopy(data, 0, pdata, 0, data.length);
		System.arraycopy(mac, 0, pdata, data.length, mac.length);
		byte length = (byte) pdata.length;
		ApduRequest request = new ApduRequest(constdef.ISO_CLA_MAC,constdef.INS_UPDATE_RECORD,p1,p2,length,pdata);
		ApduResponse result = m_channel.transceive(request.toBuffer());
		return result;
	}
	
	public ApduResponse sendapdu(byte[] cmdapdu){
		ApduResponse result = m_channel.transceive(cmdapdu);
		return result;
    }
	
	public ApduResponse sendapdu(String cmdapdu){
		ApduResponse result = m_channel.transceive(stringToByteArray(cmdapdu));
		return result;
    }
	
	public ApduResponse InitalizeForLoad(byte type,byte secrtID,int cash,byte[] terminalID){
		// The key index, amount and terminal ID must fill exactly the 11 bytes declared as Lc
		// 0x0B; a longer input makes put throw BufferOverflowException. Le 0x10 asks for the 16
		// bytes ResponseForLoad reads.
		ByteBuffer buff = ByteBuffer.allocate(11);
		byte[] dealcash = Method.intToByteArray(cash);
		buff.put(secrtID).put(dealcash).put(terminalID);
		ApduRequest request = new ApduRequest(constdef.CUP_CLA,constdef.INS_INIT_LOAD,(byte)0x00,type,(byte)0x0B,buff.array(),(byte)0x10);
		ApduResponse result = m_channel.transceive(request.toBuffer());
		return result;
    }
	
	
	public boolean veifyPin(String password){
		 ApduRequest request = new ApduRequest(constdef.ISO_CLA, constdef.INS_VERFY, (byte)0x00, (byte)0x00, (byte)stringToByteArray(password).length, stringToByteArray(password));
		 ApduResponse result = m_channel.transceive(request.toBuffer());
		if(result.isOkey()){
			return true;
		}else{
			return false;
		}
    }
	
	public ApduResponse CreditForLoad(byte[] dealDate,byte[] dealTime,byte[] MAC2){
		// Date, time and MAC2 must together fill the 11 bytes sent as Lc 0x0B; Le 4 asks for a
		// 4-byte reply.
		ByteBuffer buff = ByteBuffer.allocate(11);
		buff.put(dealDate).put(dealTime).put(MAC2);
		ApduRequest request = new ApduRequest(constdef.CUP_CLA,constdef.INS_CREDIT_LOAD,(byte)0x00,(byte)0x00,(byte)0x0B,buff.array(),(byte)0x04);
		ApduResponse result = m_channel.transceive(request.toBuffer());
		return result;
    }

	// parses a hex string into bytes; returns null on odd length or a non-hex pair
	public static byte[] stringToByteArray(String s) {
		Vector<Integer> v = new Vector<Integer>();
		String operate = s;
		// Spaces, tabs, newlines and one trailing semicolon are removed first, so "00 A4;" becomes
		// {0x00, 0xA4}.
		operate = operate.replaceAll(" ", "");
		operate = operate.replaceAll("\t", "");
		operate = operate.replaceAll("\n", "");
		if (operate.endsWith(";"))
			operate = operate.substring(0, operate.length() - 1);
		if (operate.length() % 2 != 0)
			return null;
		int num = 0;
		while (operate.length() > 0) {
			try {
				num = Integer.parseInt(operate.substring(0, 2), 16);
			} catch (NumberFormatException nfe) {
				return null;
			}
			v.add(num);
			operate = operate.substring(2);
		}
		byte[] result = new byte[v.size()];
		int i = 0;
		Iterator<Integer> it = v.iterator();
		while (it.hasNext())
			result[i++] = (byte) (it.next().intValue());
		return result;
	}
}
