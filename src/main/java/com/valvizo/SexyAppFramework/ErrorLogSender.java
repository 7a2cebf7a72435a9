/*
 * Sends a crash report over TLS. SendErroLog puts the device-info prefix from GetAppendMsg in
 * front of the message, ends it with "|\r\n" and hands it to a new TcpSocket. TcpSocket.SendMsg
 * connects through keepLive, making up to three attempts with a five-second pause after each
 * failure. It then writes the bytes once and closes the connection in a finally block, so each
 * report gets its own connection.
 */
package com.valvizo.SexyAppFramework;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ErrorLogSender {
	
	public void SendErroLog(String msg){
		try {
			// If the activity, game app or surface view is missing, the prefix is empty and only
			// msg plus the terminator is sent.
			String targMsg = GetAppendMsg() + msg + "|\r\n";
			TcpSocket tcpSocket = new TcpSocket();
			// Write or flush failures land in the catch below; if all three connect attempts fail,
			// SendMsg returns quietly and the report is dropped.
			tcpSocket.SendMsg(targMsg);

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	 // Builds the '|'-separated device info prefix of a crash report; empty if the app is not ready.
	 private String GetAppendMsg() {
			// Each field after this tag ends in '|', except the used and available memory pair and
			// the network type and status pair, which are joined by '-'.
			String strResult = "12crash_1|";
			if (SexyAppFrameworkActivity.instance() == null) {
				return "";
			}
			AndroidGameApp m_app = SexyAppFrameworkActivity.instance().getGameApp();
			if (m_app == null) {
				return "";
			}

			AndroidSurfaceView surfaceView = SexyAppFrameworkActivity.instance().getSurfaceView();
			if (surfaceView == null) {
				return "";
			}
			
			strResult = strResult + m_app.Diag_GetHardwareModel();
			strResult = strResult + "|";
			strResult = strResult + m_app.Diag_GetOSVersion();
			strResult = strResult + "|";
			// The call fills both slots of this two-element array, which are then joined as "AxB".
			int[] screenSize = new int[2];
			surfaceView.Graphics_GetScreenSizeInPixels(screenSize);
			strResult = strResult + Integer.toString(screenSize[0]) + "x"
					+ Integer.toString(screenSize[1]);
			strResult = strResult + "|";
			strResult = strResult + m_app.Diag_GetDeviceIMEI();
			strResult = strResult + "|";
			strResult = strResult + Integer.toString(m_app.Diag_GetMobileCardType());
			strResult = strResult + "|";
			strResult = strResult + Long.toString(m_app.Diag_GetUsedMemory());
			strResult = strResult + "-";
			strResult = strResult + Long.toString(m_app.Diag_GetAvailMemory());
			strResult = strResult + "|";
			strResult = strResult + m_app.Util_GetPackageName();
			strResult = strResult + "|";
			strResult = strResult + m_app.Info_SysGetProductVersionString();
			strResult = strResult + "|";
			strResult = strResult + m_app.Diag_GetNetworkType();
			AndroidHttpProxy httpProxy = new AndroidHttpProxy(SexyAppFrameworkActivity.instance());
			strResult = strResult + "-";
			strResult = strResult +Integer.toString(httpProxy.GetNetworkStatus());
			strResult = strResult + "|";

			return strResult;
		}
	 		
		class TcpSocket{
			  private String logSrvAddr = "reports.example";
			  Socket mSocket = null;
			  DataOutputStream mDos = null;
		    
		    public TcpSocket(){
		    	
		    }
		    
		    public boolean keepLive(){
		    	boolean ret = false;
		    	try{
		    		
		    		// SendMsg always uses a fresh TcpSocket, so on that path mSocket starts null
		    		// and this branch always connects.
		    		if( mSocket == null || !mSocket.isConnected() || mSocket.isClosed())
		    		{		
		    			InetAddress netAddress = InetAddress.getByName(logSrvAddr);
		    			// The report holds the device's IMEI, so it goes over TLS, to a server whose
		    			// certificate names logSrvAddr.
		    			SSLSocket sslSocket = (SSLSocket)SSLSocketFactory.getDefault().createSocket(netAddress.getHostName(), 4346);
		    			SSLParameters sslParams = sslSocket.getSSLParameters();
		    			sslParams.setEndpointIdentificationAlgorithm("HTTPS");
		    			sslSocket.setSSLParameters(sslParams);
		    			mSocket = sslSocket;
		    			mSocket.setKeepAlive(true);
		    			mDos = new DataOutputStream(mSocket.getOutputStream());
		    		}
		    		// Reached only if no IOException was thrown above.
		    		ret = true;
		    	}catch(IOException e)
		    	{
		    		// Clears a half-built connection so the next attempt starts fresh; the sleep
		    		// means three failures block the caller for about fifteen seconds.
		    		if(mSocket!=null)
		    		{
		    			NetWorkReset();
		    		}
		    		try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
		    	}
		    	return ret;
		    }
		    
		    public void NetWorkReset(){
		    	try {
		    		if( mDos != null){
		    			mDos.close();
		    		}
		    			
		    		if( mSocket != null){
		    			mSocket.close();
		    		}
		    		// Nulling both fields makes keepLive reconnect next time, but an IOException
		    		// from close skips these lines and leaves the old references set.
		    		mSocket = null;
		    		mDos   = null;
				} catch (IOException e) {
				}
		    }
		    
		    public void SendMsg(String msg) throws IOException{
		    	int tryCount = 0;
		    	
		        while(!keepLive())
		        {
		        	tryCount++;
		        	// After three failed keepLive calls tryCount is 3, which exceeds 2, so the
		        	// method returns without sending.
		        	if(tryCount > 2)
		        	{
		        		return;
		        	}
		        }
		        try {
		        	// getBytes encodes the message with the platform default charset.
		        	mDos.write(msg.getBytes()); 
		        	mDos.flush(); 
		        } finally {
		        	NetWorkReset();
		        }
		    }

		}
}
