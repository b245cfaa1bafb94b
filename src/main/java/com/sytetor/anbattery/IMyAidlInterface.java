/*
 * Defines a Binder interface with one call, sendMessage, which takes a string and returns a
 * boolean across processes. Stub is the receiving side: a subclass supplies sendMessage, and
 * onTransact unpacks incoming calls into it. Proxy is the calling side: it packs the string into a
 * Parcel and unpacks the boolean reply. asInterface chooses between the local object and a Proxy.
 */
package com.sytetor.anbattery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMyAidlInterface extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IMyAidlInterface {
        /**
         * Both sides write or check this token, so it must be identical in the caller's and the
         * receiver's copies; enforceInterface rejects a call whose token differs.
         */
        private static final String DESCRIPTOR = "com.sytetor.anbattery.IMyAidlInterface";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.sytetor.anbattery.IMyAidlInterface interface,
         * generating a proxy if needed.
         */
        public static IMyAidlInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the Stub itself only inside the same process, and then
            // calls skip Parcel marshalling; any other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMyAidlInterface))) {
                return ((IMyAidlInterface) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the token above.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.sendMessage(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and Proxy reads
                    // any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Codes not matched above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * This is the only call code, equal to FIRST_CALL_TRANSACTION; adding a method needs a new
         * code and matching cases in onTransact and Proxy.
         */
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements IMyAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 给服务端发送消息
             */
            @Override
            public boolean sendMessage(String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();//包方式传递数据
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
                    // Rethrows on the calling side any exception the receiver wrote in place of
                    // writeNoException, before the result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both Parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


        }
    }

    boolean sendMessage(java.lang.String message) throws RemoteException;
}
