/*
 * Defines a Binder interface of seven calls and the marshalling for both sides of it: Stub is
 * subclassed on the service side, which supplies the implementations, and Proxy runs in a client
 * and turns each call into a Parcel transaction. A client gets an instance through
 * Stub.asInterface, which returns the service object itself when it lives in the same process and
 * a Proxy otherwise. Each Proxy method writes the descriptor token and its arguments, sends a
 * fixed transaction code, then reads an exception marker and any result. onTransact reads the same
 * values in the same order, calls the implementation and writes the reply in the mirrored layout.
 */
package com.valvizo.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a Proxy call goes through transact, which can
 * throw it; on the Stub side onTransact calls the implementations directly.
 */
public interface IRemoteService extends IInterface {
    boolean sendNotification(int nId, int nAction) throws RemoteException;
    public abstract boolean setCoinReamins(int areaID, int nRemain) throws RemoteException;
    public abstract boolean setCoinSettings(int areaID, int nMax, int nIncraseMunite) throws RemoteException;
    public abstract float GetServiceVerion() throws RemoteException;
    public abstract void SetUserLastOpt() throws RemoteException;
    public abstract void SetSkuUserLastOpt(String skuId) throws RemoteException;
    public abstract void StopService() throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteService
    {
		/**
		 * Token that every Proxy call writes first and every onTransact branch checks with
		 * enforceInterface; both sides must use the same string or the call fails, and
		 * queryLocalInterface finds the local object by it.
		 */
		private static final String DESCRIPTOR = "com.valvizo.util.IRemoteService";
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it and skip the Proxy for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.valvizo.util.IRemoteService interface,
         * generating a proxy if needed.
         */
        public static IRemoteService asInterface(IBinder obj)
        {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if ((obj==null)) {
                return null;
            }
            // Returns the attached Stub when obj is a local Binder from this process; for a remote
            // binder it returns null and control falls through to a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IRemoteService))) {
                return ((IRemoteService)iin);
            }
            // Each call wraps obj in a fresh Proxy; no proxy is cached.
            return new Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        /**
         * Dispatches an incoming transaction by code; each branch must read arguments in exactly
         * the order the matching Proxy method wrote them, since Parcel values carry no names.
         * Returning true marks the code as handled.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the framework's descriptor query without enforceInterface, since
                    // this request carries no interface token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            	case TRANSACTION_sendNotification:
                {
                    // Throws if the caller's token differs from DESCRIPTOR, so a client built for
                    // another interface is never dispatched to these methods.
                    data.enforceInterface(DESCRIPTOR);
                    int nId = data.readInt();
                    int nAction = data.readInt();
                    boolean _result = this.sendNotification(nId, nAction);
                    // The no-exception marker must come before the result, because Proxy's
                    // readException consumes it before reading the int.
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                
            	case TRANSACTION_setCoinReamins:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int area = data.readInt();
                    int reamins = data.readInt();
                    boolean _result=setCoinReamins(area, reamins);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            	
            	case TRANSACTION_setCoinSettings:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int area = data.readInt();
                    int Max = data.readInt();
                    int rate = data.readInt();
                    boolean _result = setCoinSettings(area, Max, rate);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            	
            	case  TRANSACTION_GetServiceVerion:
            	{
            		data.enforceInterface(DESCRIPTOR);
            		float fVerion = this.GetServiceVerion();
            		reply.writeNoException();
            		reply.writeFloat(fVerion);
            		return true;
            	}
            	
            	case  TRANSACTION_SetUserLastOpt:
            	{
            		data.enforceInterface(DESCRIPTOR);
            		// Void calls write only the no-exception marker, so the Proxy reads nothing
            		// after readException.
            		this.SetUserLastOpt();
            		reply.writeNoException();
            		return true;
            	}
            	
            	case  TRANSACTION_SetSkuUserLastOpt:
            	{
            		data.enforceInterface(DESCRIPTOR);
            		// writeString and readString carry null through, so a null skuId reaches
            		// SetSkuUserLastOpt as null.
            		String skuId = data.readString();
            		this.SetSkuUserLastOpt(skuId);
            		reply.writeNoException();
            		return true;
            	}
            	
            	case TRANSACTION_StopService:
            	{
            		data.enforceInterface(DESCRIPTOR);
            		this.StopService();
            		reply.writeNoException();
            		return true;
            	}
            	
                default:
                	// Codes not listed here go to Binder's default handling, which covers the
                	// framework's own transactions and returns false for unknown ones.
                	return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that holds the remote binder; each method is one blocking
         * round trip to the service.
         */
        private static class Proxy implements IRemoteService
        {
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            
            @Override public IBinder asBinder()
            {
                // Returns the remote binder, so passing this Proxy's binder back through
                // asInterface produces another Proxy over the same binder.
                return mRemote;
            }

            /**
             * Not part of IRemoteService; returns the same token that every call writes first.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override public boolean  sendNotification(int nId, int nAction) throws RemoteException
            {
                // Parcels come from a shared pool and go back in finally even when transact or
                // readException throws, so neither is lost on failure.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(nId);
                    _data.writeInt(nAction);
                    // Flags 0 make this a synchronous call: it waits until the service's
                    // onTransact has written the reply.
                    mRemote.transact(TRANSACTION_sendNotification, _data, _reply, 0);
                    // Rethrows an exception the service side reported in the reply, before any
                    // result is read.
                    _reply.readException();
                    _result = ((_reply.readInt()!=0)?true:false);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            public boolean setCoinReamins(int areaID, int nRemain) throws RemoteException
            {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                	_data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(areaID);
                    _data.writeInt(nRemain);
                    
                    // The order areaID then nRemain must match the reads in the setCoinReamins
                    // branch of onTransact.
                    mRemote.transact(TRANSACTION_setCoinReamins, _data, _reply, 0);
                    _reply.readException();
                    _result = ((_reply.readInt()!=0)?true:false);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            public boolean setCoinSettings(int areaID, int nMax, int nIncraseMunite) throws RemoteException
            {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                	_data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(areaID);
                    _data.writeInt(nMax);
                    _data.writeInt(nIncraseMunite);
                    // Three ints in the order areaID, nMax, nIncraseMunite, mirrored by the
                    // setCoinSettings branch of onTransact.
                    mRemote.transact(TRANSACTION_setCoinSettings, _data, _reply, 0);
                    _reply.readException();
                    _result = ((_reply.readInt()!=0)?true:false);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            public float GetServiceVerion() throws RemoteException
            {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                float _result = 0.0f;
                try {
                	_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_GetServiceVerion, _data, _reply, 0);
                    _reply.readException();
                    
                    // The reply holds only the marker and this float, written by writeFloat in the
                    // GetServiceVerion branch.
                    _result = _reply.readFloat();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            
            public void SetUserLastOpt() throws RemoteException
            {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                try {
                	_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_SetUserLastOpt, _data, _reply, 0);
                    _reply.readException();
                    
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void SetSkuUserLastOpt(String skuId) throws RemoteException
            {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                try {
                	_data.writeInterfaceToken(DESCRIPTOR);
                	// skuId is the only argument; onTransact reads it back with readString.
                	_data.writeString(skuId);
                    mRemote.transact(TRANSACTION_SetSkuUserLastOpt, _data, _reply, 0);
                    _reply.readException();
                    
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void StopService() throws RemoteException
            {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                try {
                	_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_StopService, _data, _reply, 0);
                    _reply.readException();
                    
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
        }
        
        
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; client and service
         * must agree on every number, so changing one breaks any peer that still uses the other
         * numbering.
         */
        static final int TRANSACTION_sendNotification = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setCoinReamins = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setCoinSettings = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_GetServiceVerion = (IBinder.FIRST_CALL_TRANSACTION +3);
        static final int TRANSACTION_SetUserLastOpt = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_SetSkuUserLastOpt = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_StopService = (IBinder.FIRST_CALL_TRANSACTION + 6);
	}
}
