/*
 * Parses the reply bytes of the load-initialising command into the fields below in one pass in the
 * constructor. Each getter returns a single byte or a fresh copy of an array, so callers cannot
 * change the stored bytes.
 */
package cn.com.milalix.yijitong.edep;

import java.nio.ByteBuffer;

public class ResponseForLoad {
    
	private byte[] m_balance = new byte[4];
	private byte[] m_transactionSN = new byte[2];
	private byte  m_secretDLK;
	private byte  m_algorithmDLK;
	private byte[] m_pseudoRandomnumber = new byte[4];
	private byte[] m_MAC1 = new byte[4];
    
	public ResponseForLoad(byte[] bytes) {
		// Fields are taken in the order 4, 2, 1, 1, 4 and 4 bytes, 16 in all, matching Le 0x10 in
		// InitalizeForLoad; fewer bytes make get throw BufferUnderflowException.
		ByteBuffer tempbuffer = ByteBuffer.wrap(bytes);
		tempbuffer.get(m_balance, 0, 4);
		tempbuffer.get(m_transactionSN, 0, 2);
		m_secretDLK = tempbuffer.get();
		m_algorithmDLK = tempbuffer.get();
		tempbuffer.get(m_pseudoRandomnumber, 0, 4);
		tempbuffer.get(m_MAC1, 0, 4);
    }
    
    public byte[] Getbalance() {
        
    	byte balance[] = new byte[4];
    	System.arraycopy(m_balance, 0, balance, 0, m_balance.length);
    	return balance;
    	
    }
    
    public byte[] GettransactionSN() {
    	
    	byte transactionSN[] = new byte[2];
    	System.arraycopy(m_transactionSN, 0, transactionSN, 0, m_transactionSN.length);
    	return transactionSN;
    }
    
    public byte GetsecretDLK() {
       
    	return m_secretDLK;
    }
    
    public byte GetalgorithmDLK() {
        
    	return m_algorithmDLK;
    }
    
    public byte[] GetpseudoRandomnumber() {
       
     	byte pseudoRandomnumber[] = new byte[4];
    	System.arraycopy(m_pseudoRandomnumber, 0, pseudoRandomnumber, 0, m_pseudoRandomnumber.length);
    	return pseudoRandomnumber;
    	
    }
    
    public byte[] GetMAC1() {
       
    	byte MAC1[] = new byte[4];
    	System.arraycopy(m_MAC1, 0, MAC1, 0, m_MAC1.length);
    	return MAC1;
    }
}
