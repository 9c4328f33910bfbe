/*
 * Process-wide counter guarded by one static lock. tryAcquire bumps the count and reports whether
 * it was below the limit. release lowers the count but never below zero.
 */
package com.dorrotor.janet.remoting;

class ConcurrencyLimiter {
    private static Integer count = new Integer(0);
    private static Object lock = new Object();

    private ConcurrencyLimiter() {
    }

    protected static int getCount() {
        synchronized (lock) {
            return count.intValue();
        }
    }

    /**
     * Every call increments the count, even when it returns false, so each call needs a matching
     * release. Example: limit 2 and count 2 give false and leave count at 3.
     */
    protected static boolean tryAcquire(int limit) {
        synchronized (lock) {
            boolean result = false;
            try {
                int countVal = count.intValue();
                if (countVal < limit) {
                    countVal++;
                    count = new Integer(countVal);
                    result = true;
                } else {
                    countVal++;
                    count = new Integer(countVal);
                    result = false;
                }
            } catch (Exception ex) {
                result = false;
            }
            return result;
        }
    }

    protected static void release() {
        synchronized (lock) {
            try {
                int countVal = count.intValue();
                countVal--;
                if (countVal >= 0) {
                    count = new Integer(countVal);
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
    }
}
