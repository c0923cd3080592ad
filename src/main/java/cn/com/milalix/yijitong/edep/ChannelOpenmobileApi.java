/*
 * Opens a logical channel to a card application through the Open Mobile API and passes command
 * bytes over it. init first waits for the SEService to connect, then opens a session on the first
 * reader whose name starts with SIM. It then opens a logical channel selecting the given AID and
 * returns it only if the select response ends in status 9000. transceive sends through the stored
 * channel, and release closes the channel, the session and the service in that order.
 */
package cn.com.milalix.yijitong.edep;

import android.content.Context;
import android.util.Log;

import java.util.NoSuchElementException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class ChannelOpenmobileApi {
	
	/**
	 * Monitor shared by the connection callback, which notifies it, and getConnectedSEService,
	 * which waits on it.
	 */
	private Object m_waitConnected;
	private Channel m_channel;
	private Session m_session;
	private SEService m_seService;
	private Context m_context;

	public Channel init(String appAID, Context context) throws SecurityException, NoSuchElementException, Exception {
		m_context = context.getApplicationContext();
		SEService tempseService = getConnectedSEService();
		if (null == tempseService) return null;
		
		if (null == appAID || 0 == appAID.length()) {
			throw new Exception("appAID error");
		}
		
		Channel channel = openSIMChannel(tempseService, Method.str2bytes(appAID));
		if (null == channel) {
			throw new Exception("GPAC Rules Error");
		} else {
			m_seService = tempseService;
			byte[] response = channel.getSelectResponse();
			ApduResponse result = new ApduResponse(response);
			if(result.isOkey()) {
				return channel;
			}
		}
		return null;
	}
	
	public void release() {
		if (null != m_channel) {
			if (!m_channel.isClosed()) {
				m_channel.close();
			}
			m_channel = null;
		}
		if (null != m_session) {
			if (!m_session.isClosed()) {
				m_session.close();
			}
			m_session = null;
		}
		if (null != m_seService) {
			if (m_seService.isConnected()) {
				m_seService.shutdown();
			}
			m_seService = null;
		}
		m_waitConnected = null;
		m_context = null;
	}

	public  ApduResponse transceive(byte[] cmmdByte) {
		
		 if ( null == m_channel){
			return new ApduResponse(null);
		 }
		 if(m_channel.isClosed()) 
	 		 return new ApduResponse(null);
		
		try {

			System.out.println("Send------->" + Method.bytesToHexString(cmmdByte));
			byte[] bRes = m_channel.transmit(cmmdByte);
			ApduResponse resp = new ApduResponse(bRes);
			System.out.println("return<-------" + Method.bytesToHexString(bRes));
			return resp;
			
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the channel after a transmit failure makes every later call return an empty
			// response until init runs again.
			m_channel = null;
			return new ApduResponse(null);
		}
	}
 
	private Channel openSIMChannel(SEService services, byte[] ssd_aid) throws SecurityException, NoSuchElementException,
			Exception {

		Reader reader = getSimReader(services);
		m_session = reader.openSession();

		Channel channel = m_session.openLogicalChannel(ssd_aid);
		m_channel = channel;
		return channel;
	}

	private Reader getSimReader(SEService seService) {
		Reader[] readers = seService.getReaders();
		Reader simReader = null;
		for (Reader reader : readers) {
			if (reader.getName().startsWith("SIM")) {
				simReader = reader;
				break;
			}
		}
		// Null when no reader name starts with SIM.
		return simReader;
	}

	private class SEInfoServieCB implements SEService.CallBack {
		public SEInfoServieCB() {
		}

		@Override
		public void serviceConnected(SEService se) {
			synchronized (m_waitConnected) {
				m_waitConnected.notifyAll();
			}
		}
	}

	private SEService getConnectedSEService() {
		if (null == m_waitConnected) {
			m_waitConnected = new Object();
		}
		SEService seService = new SEService(m_context, new SEInfoServieCB());

		// wait up to three times 2 seconds for the service to connect
		for (int i = 0; i < 3; ++i) {
			// Each pass waits at most 2000 ms and stops early once the service is connected.
			// Checking isConnected after the wait also covers a connection that arrived before
			// waiting began. The three passes bound the wait to about 6 seconds.
			synchronized (m_waitConnected) {
				try {
					m_waitConnected.wait(2000);
					if (seService.isConnected()) {
						break;
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the next pass begins.
					Log.v("PbocAdapter", "waitSEServiceConnected interruptted! But relax, it's Ok.");
				}
			}
		}
		if (seService.isConnected()) {
			m_seService = seService;
			return seService;
		}
		// A service that never connected is shut down, and the null return makes init return null
		// without throwing.
		seService.shutdown();
		return null;
	}
}
