/*
 * Keeps a lease for a remote object: an absolute expiry time in milliseconds and a table of
 * sponsors that can be asked to extend it. Register and Unregister change the sponsor table under
 * the instance lock and log afterwards, outside it. The two-argument Register first extends the
 * lease through Renew. Renew only moves the expiry forward and reports the time left.
 * renewSponsors works on a copy of the table, asks sponsors one by one and passes the first
 * successful answer to Renew.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.util.logging.Log;

import java.util.Enumeration;
import java.util.Hashtable;

public class LeaseManager implements com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ILease{
    /**
     * Sponsors are stored as keys with an empty-string value, so registering the same sponsor
     * twice keeps a single entry.
     */
    protected Hashtable sponsors = new Hashtable();
    /**
     * Absolute expiry in epoch milliseconds; it starts at zero, so the first Renew with a
     * non-negative span sets it while ObjRef.flag is zero.
     */
    protected long  expiryTime;

    // XOR-decodes an obfuscated string literal
    private static String decryptString(String encoded) {
      char[]  data;
      int 	 dataLen;

      data      = encoded.toCharArray();
      dataLen   = data.length;
      for (int i=0; dataLen > 1 ? i < dataLen : i < 1; i++){
        switch (i % 5) {
          case 0  : data[i] = (char) ((int)data[i] ^   9 );  break;
          case 1  : data[i] = (char) ((int)data[i] ^  64 );  break;
          case 2  : data[i] = (char) ((int)data[i] ^  117 );  break;
          case 3  : data[i] = (char) ((int)data[i] ^  54 );  break;
          default : data[i] = (char) ((int)data[i] ^  20 );  break;
        }
      }
      return new String(data);
    }

        public void Register(com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ISponsor ms){
            synchronized (this)
            {
                sponsors.put(ms,"");
            }
            if (ObjRef.flag != 0)
            {
                Log.log(Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME) ? 1 : 0, 4096L, decryptString(""));
            }
            else if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
            {
                Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, decryptString(""));
            }
        }

        /**
         * The span's ticks are added to System.currentTimeMillis, so they count as milliseconds.
         * With now at 1000, ticks 500 and expiry 1200, the target 1500 replaces the expiry and
         * about 500 is returned; with expiry 2000 nothing changes and about 1000 is returned, so a
         * shorter span never shortens the lease.
         */
        public TimeSpan Renew(TimeSpan t){
            int remotingFlag = ObjRef.flag;
            long temp = System.currentTimeMillis() + t.ticks;
            if (expiryTime<temp){
                if (remotingFlag == 0)
                    expiryTime = temp;
            }
            if (remotingFlag == 0)
            {
                if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
                {
                    Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, new StringBuffer().append(decryptString("")).append(expiryTime - System.currentTimeMillis()).toString());
                }
            }
            else
            {
                Log.log(expiryTime < temp ? -1 : expiryTime == temp ? 0 : 1, Log.OBJECT_LIFETIME, new StringBuffer().append(decryptString("")).append(expiryTime - System.currentTimeMillis()).toString());
            }
            return new TimeSpan(expiryTime - System.currentTimeMillis());
        }

        public void Register(com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ISponsor ms, TimeSpan time){
            // Renew runs before the sponsor is added, so the lease is already extended when the
            // new sponsor becomes visible to renewSponsors.
            Renew(time);
            synchronized (this)
            {
                sponsors.put(ms,"");
            }
            if (ObjRef.flag != 0)
            {
                Log.log(Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME) ? 1 : 0, 4096L, decryptString(""));
            }
            else if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
            {
                Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, decryptString(""));
            }
        }

        public void Unregister(com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ISponsor ms){
            synchronized (this)
            {
                // Removing a sponsor that was never registered leaves the table unchanged.
                sponsors.remove(ms);
            }
            if (ObjRef.flag != 0)
            {
                Log.log(Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME) ? 1 : 0, 4096L, decryptString(""));
            }
            else if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
            {
                Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, decryptString(""));
            }
        }

        // asks the sponsors in turn until one of them renews the lease
        public void renewSponsors(){
            int remotingFlag = ObjRef.flag;
            Hashtable temp = null;
        synchronized (this)
        {
            // The lock is held only for the copy, so Renewal calls run outside it and sponsors
            // added or removed meanwhile do not affect this pass.
            temp = (Hashtable)sponsors.clone();
        }
            Enumeration en = temp.keys();
            boolean skipCheck = remotingFlag != 0;
            while (true){
                if (!skipCheck && !en.hasMoreElements())
                    break;
                skipCheck = false;
                Object o = en.nextElement();
                try{
                    TimeSpan t = ((com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ISponsor)o).Renewal(this);

                    if (remotingFlag == 0)
                    {
                        if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
                        {
                            Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, new StringBuffer().append(decryptString("")).append(t.ticks).toString());
                        }

                        // The sponsor's answer goes through Renew, so an answer shorter than the
                        // time already left does not shorten the lease.
                        Renew(t);
                    }
                    // Only the first sponsor that answers without throwing is used; the rest of
                    // the copy is not asked.
                    break;
                }
                catch (Throwable t2){
                    if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
                    {
                        Log.log(Log.ERROR, Log.LOG_ALL, new StringBuffer().append(decryptString("")).append(t2.getMessage()).toString());
                    }
                }
            }
        }

}
