/*
 * Declares a Binder interface with two calls, start and stop, and a Stub that dispatches incoming
 * binder calls to them. onTransact picks the method by transaction code, checks the interface
 * token written by the caller, runs the matching abstract method of the implementing class, and
 * writes an empty successful reply.
 */
package com.cyvevex.wheresmyplaces.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITrackRecordingService extends IInterface {
  
  public static abstract class Stub extends Binder implements ITrackRecordingService {
    /**
     * Codes begin at FIRST_CALL_TRANSACTION. A calling proxy must send these same numbers, since
     * they alone select the method.
     */
    static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;

    public Stub() {
      // This descriptor must match the strings in onTransact, or enforceInterface rejects
      // incoming calls.
      attachInterface(this, "com.cyvevex.wheresmyplaces.location.ITrackRecordingService");
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch(code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString("com.cyvevex.wheresmyplaces.location.ITrackRecordingService");
          return true;
        }

        case TRANSACTION_start: {
          data.enforceInterface("com.cyvevex.wheresmyplaces.location.ITrackRecordingService");
          start();
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_stop: {
          data.enforceInterface("com.cyvevex.wheresmyplaces.location.ITrackRecordingService");
          stop();
          reply.writeNoException();
          return true;
        }

        default: {
          // Unknown codes fall back to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
  }

  public abstract void start();

  public abstract void stop();
}
