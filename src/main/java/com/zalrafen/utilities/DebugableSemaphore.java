/*
 * Semaphore subclass that remembers when and from which call stack the last acquireUninterruptibly
 * call got a permit, so that a permit held too long can be reported. Only acquireUninterruptibly
 * stamps this record, and only release clears it. Other acquire methods are not overridden and
 * leave the record as it is. printTraceIfNeeded reads the record and logs it once it has been held
 * past 60 s, at most once every 5 s.
 */
package com.zalrafen.utilities;

import android.util.Log;

import java.util.concurrent.Semaphore;

public class DebugableSemaphore extends Semaphore
{
  /**
   * Stack of the caller that asked for the permit, or null when there is no record.
   */
  private String lastTrace;
  private long lastLockTime;
  private long lastPrintTime;

  public DebugableSemaphore(int permits, boolean fair)
  {
    super(permits, fair);
    lastTrace = null;
    // -1 means no holder, and getLockHeldDurationMs turns it into 0.
    lastLockTime = -1;
    lastPrintTime = 0;
  }

  public void printTraceIfNeeded(String tag)
  {
    // Example: held 61 s with the last print 6 s ago, so it logs "61 sec" (61000 / 1000). The 5 s
    // gate keeps repeated polling from flooding the log.
    if (this.getLockHeldDurationMs() > 60000 && System.currentTimeMillis() - lastPrintTime > 5000)
    {
      lastPrintTime = System.currentTimeMillis();
      Log.e(tag, "DEADLOCK? Locked for " + (this.getLockHeldDurationMs() / 1000) + " sec");
      Log.e(tag, this.getLastStackTrace());
    }
  }

  public long getLockHeldDurationMs()
  {
    if (lastLockTime < 0)
      return 0;
    else
      return System.currentTimeMillis() - lastLockTime;
  }

  public String getLastStackTrace()
  {
    return lastTrace;
  }

  @Override
  public void acquireUninterruptibly()
  {
    // The trace is taken before blocking but stored only once the permit is obtained, so a waiting
    // thread does not overwrite the holder's record.
    String trace = GenerateStackTrace();
    super.acquireUninterruptibly();
    lastLockTime = System.currentTimeMillis();
    lastTrace = trace;
  }

  @Override
  public void release()
  {
    // Clears the single record on any release, even if other permits are still out. It is cleared
    // before the permit is given back, so a thread that takes it next keeps its own record.
    lastTrace = null;
    lastLockTime = -1;
    super.release();
  }

  public static String GenerateStackTrace()
  {
    Thread          thread          = Thread.currentThread();
    StackTraceElement[] traceArray  = thread.getStackTrace();

    // Reserves about 30 characters per frame; this is only a sizing hint.
    StringBuilder sb = new StringBuilder(traceArray != null ? traceArray.length * 30 : 10);
    sb.append(thread.getId()).append(" -> ").append(thread.getName());
    sb.append("\n");
    if (traceArray != null)
    {
      for(StackTraceElement e : traceArray)
      {
        sb.append(e.getFileName());
        sb.append(":");
        sb.append(e.getMethodName());
        sb.append(":");
        sb.append(e.getLineNumber());
        sb.append("\n");
      }
    }

    return sb.toString();
  }
}
