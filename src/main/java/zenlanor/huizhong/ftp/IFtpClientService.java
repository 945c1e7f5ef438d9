/*
 * Defines a Binder IPC contract for a remote FTP browsing service and implements both of its ends.
 * A caller obtains an IFtpClientService through Stub.asInterface, which gives back the service
 * object itself when it lives in the same process and otherwise a Proxy. Each Proxy method writes
 * its arguments into a Parcel, sends them with a transaction code, and reads the reply. On the
 * service side, Stub.onTransact reads the arguments back in the same order and calls the concrete
 * implementation. Directory listings cross the boundary as typed lists of FtpEntry, and booleans
 * cross as ints.
 */
package zenlanor.huizhong.ftp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.net.ftp.FtpEntry;

import java.util.List;

/**
 * Each method declares RemoteException because, through a Proxy, it runs as a synchronous
 * cross-process call that can fail in transport; the Stub side still calls these methods directly
 * on the implementation.
 */
public abstract interface IFtpClientService extends IInterface {
  public abstract List<FtpEntry> changeDirectory(String path) throws RemoteException;

  public abstract void chmod(String path, int permissions) throws RemoteException;

  public abstract boolean deleteFileFolder(int fileType, String path) throws RemoteException;

  public abstract List<FtpEntry> getFtpList() throws RemoteException;

  public abstract String getHomePath() throws RemoteException;

  public abstract String getHost() throws RemoteException;

  public abstract String getUserName() throws RemoteException;

  public abstract List<FtpEntry> goHomeDirectory() throws RemoteException;

  public abstract boolean makeDirectory(String path) throws RemoteException;

  public abstract List<FtpEntry> parentDirectory() throws RemoteException;

  public abstract boolean renameFileFolder(String from, String to) throws RemoteException;

  /**
   * Returns nothing. Through the Proxy, the caller still blocks until the remote implementation
   * returns, because the transaction is sent without the one-way flag.
   */
  public abstract void retrieveFile(int fileType, String path, long fileLength, String outPath) throws RemoteException;

  /**
   * Binder base class that a concrete service extends. It supplies the dispatch from transaction
   * codes to the abstract methods, so the subclass implements only the interface methods.
   */
  public static abstract class Stub extends Binder
    implements IFtpClientService
  {
    private static final String DESCRIPTOR = "zenlanor.huizhong.ftp.IFtpClientService";
    /**
     * The twelve transaction codes are distinct and run from 1 to 12. Stub and Proxy share these
     * constants, so a new method needs a code unused here, added on both sides.
     */
    static final int TRANSACTION_changeDirectory = 2;
    static final int TRANSACTION_chmod = 8;
    static final int TRANSACTION_deleteFileFolder = 5;
    static final int TRANSACTION_getFtpList = 12;
    static final int TRANSACTION_getHomePath = 11;
    static final int TRANSACTION_getHost = 9;
    static final int TRANSACTION_getUserName = 10;
    static final int TRANSACTION_goHomeDirectory = 1;
    static final int TRANSACTION_makeDirectory = 7;
    static final int TRANSACTION_parentDirectory = 3;
    static final int TRANSACTION_renameFileFolder = 6;
    static final int TRANSACTION_retrieveFile = 4;

    public Stub()
    {
      // Registers this object under the descriptor, so that queryLocalInterface in asInterface
      // finds it when the caller is in the same process.
      attachInterface(this, "zenlanor.huizhong.ftp.IFtpClientService");
    }

    /**
     * Converts a raw IBinder, such as one received when binding to the service, into the
     * interface. A null binder yields null rather than a Proxy.
     */
    public static IFtpClientService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // The lookup succeeds only for a Binder that called attachInterface with this descriptor,
      // which means a Stub in this process. In that case calls skip parceling entirely.
      IInterface localInterface = binder.queryLocalInterface("zenlanor.huizhong.ftp.IFtpClientService");
      if ((localInterface != null) && (localInterface instanceof IFtpClientService))
        return (IFtpClientService)localInterface;
      // Any other binder, typically a reference to another process, is wrapped so that calls are
      // marshalled through transact.
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Runs on the service side for each incoming call. Each case reads arguments in exactly the
     * order the matching Proxy method wrote them; changing the order on one side only would make
     * the reads pick up the wrong values.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // Answers the framework's standard descriptor query with the interface name, without
      // checking an interface token.
      case INTERFACE_TRANSACTION:
        reply.writeString("zenlanor.huizhong.ftp.IFtpClientService");
        return true;
      case TRANSACTION_goHomeDirectory:
      {
        // Checks the token the Proxy wrote with writeInterfaceToken. A parcel written for a
        // different interface fails here before any argument is read.
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        List<FtpEntry> homeList = goHomeDirectory();
        // The exception header has to come before the result, because the Proxy calls
        // readException before it reads any return value.
        reply.writeNoException();
        // Writes the list of FtpEntry objects for the Proxy to rebuild with createTypedArrayList
        // and FtpEntry.CREATOR.
        reply.writeTypedList(homeList);
        return true;
      }
      case TRANSACTION_changeDirectory:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        String path = data.readString();
        List<FtpEntry> dirList = changeDirectory(path);
        reply.writeNoException();
        reply.writeTypedList(dirList);
        return true;
      }
      case TRANSACTION_parentDirectory:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        List<FtpEntry> parentList = parentDirectory();
        reply.writeNoException();
        reply.writeTypedList(parentList);
        return true;
      }
      case TRANSACTION_retrieveFile:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        int fileType = data.readInt();
        String path = data.readString();
        long fileLength = data.readLong();
        String outPath = data.readString();
        retrieveFile(fileType, path, fileLength, outPath);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_deleteFileFolder:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        int fileType = data.readInt();
        String path = data.readString();
        boolean deleted = deleteFileFolder(fileType, path);
        reply.writeNoException();
        // A boolean travels as an int. For example, deleteFileFolder returning true writes 1, and
        // the Proxy's readInt() != 0 turns it back into true; any non-zero value would also read
        // as true.
        reply.writeInt(deleted ? 1 : 0);
        return true;
      }
      case TRANSACTION_renameFileFolder:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        String from = data.readString();
        String to = data.readString();
        boolean renamed = renameFileFolder(from, to);
        reply.writeNoException();
        reply.writeInt(renamed ? 1 : 0);
        return true;
      }
      case TRANSACTION_makeDirectory:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        String path = data.readString();
        boolean created = makeDirectory(path);
        reply.writeNoException();
        reply.writeInt(created ? 1 : 0);
        return true;
      }
      case TRANSACTION_chmod:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        String path = data.readString();
        int permissions = data.readInt();
        chmod(path, permissions);
        // No value follows the exception header, which matches the Proxy's chmod reading only
        // readException.
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getHost:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        String host = getHost();
        reply.writeNoException();
        reply.writeString(host);
        return true;
      }
      case TRANSACTION_getUserName:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        String userName = getUserName();
        reply.writeNoException();
        reply.writeString(userName);
        return true;
      }
      case TRANSACTION_getHomePath:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        String homePath = getHomePath();
        reply.writeNoException();
        reply.writeString(homePath);
        return true;
      }
      case TRANSACTION_getFtpList:
      {
        data.enforceInterface("zenlanor.huizhong.ftp.IFtpClientService");
        List<FtpEntry> ftpList = getFtpList();
        reply.writeNoException();
        reply.writeTypedList(ftpList);
        return true;
      }
      // Codes not listed here, including system ones, go to Binder's own handling, which decides
      // the result.
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Client-side implementation used when the service lives behind another process's binder.
     * Every method follows the same steps: obtain two Parcels, write the token and arguments,
     * transact, read the exception header, read the result, and recycle the Parcels.
     */
    private static class Proxy
      implements IFtpClientService
    {
      /**
       * The remote binder that all calls go through. asBinder returns it, so the framework can
       * tell when two proxies point at the same service.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "zenlanor.huizhong.ftp.IFtpClientService";
      }

      @Override
      public List<FtpEntry> changeDirectory(String path)
        throws RemoteException
      {
        // Parcels come from a shared pool, so the finally block must always recycle both,
        // including when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          data.writeString(path);
          // Flag 0 makes this a blocking two-way call. The reply parcel holds the service's answer
          // once transact returns.
          this.mRemote.transact(TRANSACTION_changeDirectory, data, reply, 0);
          // If the service-side method threw an exception that the parcel can carry, it is
          // rethrown here in the caller, so the result is read only after a normal return.
          reply.readException();
          // Rebuilds the list entry by entry from the reply using FtpEntry's Parcelable creator; a
          // null list written by the service side comes back as null here.
          return reply.createTypedArrayList(FtpEntry.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean deleteFileFolder(int fileType, String path)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          // The int is written before the path string, matching the Stub's readInt followed by
          // readString.
          data.writeInt(fileType);
          data.writeString(path);
          this.mRemote.transact(TRANSACTION_deleteFileFolder, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<FtpEntry> getFtpList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          this.mRemote.transact(TRANSACTION_getFtpList, data, reply, 0);
          reply.readException();
          return reply.createTypedArrayList(FtpEntry.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getHomePath()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          this.mRemote.transact(TRANSACTION_getHomePath, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getHost()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          this.mRemote.transact(TRANSACTION_getHost, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getUserName()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          this.mRemote.transact(TRANSACTION_getUserName, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<FtpEntry> goHomeDirectory()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          this.mRemote.transact(TRANSACTION_goHomeDirectory, data, reply, 0);
          reply.readException();
          return reply.createTypedArrayList(FtpEntry.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean makeDirectory(String path)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          data.writeString(path);
          this.mRemote.transact(TRANSACTION_makeDirectory, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<FtpEntry> parentDirectory()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          this.mRemote.transact(TRANSACTION_parentDirectory, data, reply, 0);
          reply.readException();
          return reply.createTypedArrayList(FtpEntry.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean renameFileFolder(String from, String to)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          // The source name goes first and the target second. The Stub reads them in the same
          // order, so swapping the two writes would reverse the rename.
          data.writeString(from);
          data.writeString(to);
          this.mRemote.transact(TRANSACTION_renameFileFolder, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void retrieveFile(int fileType, String path, long fileLength, String outPath)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          // The order int, String, long, String must match the four reads in the Stub's
          // retrieveFile case exactly, since a Parcel has no field names and is read strictly by
          // position.
          data.writeInt(fileType);
          data.writeString(path);
          data.writeLong(fileLength);
          data.writeString(outPath);
          this.mRemote.transact(TRANSACTION_retrieveFile, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void chmod(String path, int permissions)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("zenlanor.huizhong.ftp.IFtpClientService");
          // The path comes before the permission int here, the reverse of deleteFileFolder's
          // int-then-string order, and the Stub's chmod case reads them the same way.
          data.writeString(path);
          data.writeInt(permissions);
          this.mRemote.transact(TRANSACTION_chmod, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
