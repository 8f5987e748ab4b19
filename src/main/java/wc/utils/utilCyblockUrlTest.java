/*
 * Runs a multithreaded URL check: main waits ten seconds, zeroes the per-category tallies, starts
 * the requested number of UrlCheckTask threads, joins them all, then prints the average time per
 * URL. All counters and timings are public static fields shared by all code in the process, and
 * each task is given the same utilCyblockUrlTest instance.
 */
package wc.utils;

import java.util.Vector;

import unnamed.FileUtils;
import unnamed.UrlCheckTask;
import unnamed.DateFormatter2;
import unnamed.SystemUtils;

public class utilCyblockUrlTest
{
  public static String urlString = "";
  public static String urlCatIndexString = "";
  public static int urlCatIndex = -1;

  public static final String BLOCK_MSG = "This is a standard message from";
  public static final String PROXY_ERROR = "502 Proxy Error";
  public static final String SERVER_ERROR = "500 Server Error";

  public static String proxyServerName = "";
  public static int proxyServerPort = -1;
  public static boolean verbose = false;
  public static boolean response = false;
  public static long delay = 500L;
  public static Vector loopMax = new Vector();
  public static Vector loopUrl = new Vector();
  public static String delimiter = "";

  public static final String REQUEST_HEADER = "GET ";
  /**
   * A request is REQUEST_HEADER plus the URL plus one footer; REQUEST_FOOTER already ends with the
   * blank line, while REQUEST_AP_FOOTER stops after "Host: " so the host name and REQUEST_AP_END
   * must follow to finish the headers.
   */
  public static final String REQUEST_FOOTER = " HTTP/1.0\r\nUser-Agent: MechaMozilla\r\nConnection: Close\r\nAccept: text/*\r\n\r\n";
  public static final String REQUEST_AP_FOOTER = " HTTP/1.0\r\nUser-Agent: MechaMozilla\r\nConnection: Close\r\nAccept: text/*\r\nHost: ";
  public static final String REQUEST_AP_END = "\r\n\r\n";
  public static int errors = 0;
  public static int total = 0;
  public static int allow = 0;
  public static int block = 0;

  /**
   * Each per-category array has 71 slots, one for each entry in catNames, so index 0 is "Other"
   * and index 59 is "Custom Category 1".
   */
  public static int[] totalPerCategory = new int[71];
  public static int[] allowPerCategory = new int[71];
  public static int[] blockPerCategory = new int[71];

  public static long timeTotal = 0L;
  public static long timeAllow = 0L;
  public static long timeBlock = 0L;

  public static long[] timeTotalPerCategory = new long[71];
  public static long[] timeAllowPerCategory = new long[71];
  public static long[] timeBlockPerCategory = new long[71];

  public static final String ALLOW = "a";
  public static final String BLOCK = "b";
  public static final String ERROR = "e";

  public static final int LIMIT_DOTS = 1;
  public static final int LIMIT_NEWLINE = 25;

  private static int maxThreads = 1;

  public static String[] catNames = { "Other", "Agriculture", "Auction/Classified", "Banners/Ads", "Business Services", "Chat", "Construction", "Cults", "Dotted Decimal", "Download Sites", "Drugs", "Education", "Email", "Employment", "Entertainment", "Environment", "Financial", "Food and Drink", "Gambling", "Games", "Government", "Hardware and Software", "Hate and Crime", "Health and Medicine", "Insurance", "Internet Services", "Legal", "Manufacturing", "Marketing", "Military", "News and Media", "Non-Profit Organizations", "Personals and Dating", "Politics", "Pornography", "Public Proxy", "Real Estate", "Reference", "Religion", "Science", "Search Engines", "Shipping", "Shopping", "Society and Culture", "Sports", "Tasteless", "Telecommunications", "Transportation", "Travel", "Unsolicited or Push", "User News Groups", "Utility", "Vehicles", "Weather", "Worthless", "Youth", "Local", "Multimedia", "Downloads", "Custom Category 1", "Custom Category 2", "Custom Category 3", "Custom Category 4", "Custom Category 5", "Custom Category 6", "Custom Category 7", "Custom Category 8", "Custom Category 9", "Custom Category 10", "Custom Category 11", "Custom Category 12" };

  public FileUtils uf = new FileUtils();

  public UrlCheckTask t = null;

  public static void main(String[] args)
  {
    utilCyblockUrlTest urlTest = new utilCyblockUrlTest();
    if (args.length < 2)
    {
      System.err.println("Usage: java utilCyblockUrlTest INPUT_FILE NUMBER_OF_THREADS");
    }
    else
    {
      System.err.println("Waiting for System to Clear...");
      SystemUtils.sleepAndLog(10000L);
      System.err.println("System ready, Starting test...");

      // The arrays start at zero already; resetting them here makes a later call to main in the
      // same process start from clean per-category tallies, though the overall totals are not
      // reset.
      for (int i = 0; i < totalPerCategory.length; i++)
      {
        totalPerCategory[i] = 0;
      }
      for (int i = 0; i < allowPerCategory.length; i++)
      {
        allowPerCategory[i] = 0;
      }
      for (int i = 0; i < blockPerCategory.length; i++)
      {
        blockPerCategory[i] = 0;
      }

      for (int i = 0; i < timeTotalPerCategory.length; i++)
      {
        timeTotalPerCategory[i] = 0L;
      }
      for (int i = 0; i < timeAllowPerCategory.length; i++)
      {
        timeAllowPerCategory[i] = 0L;
      }
      for (int i = 0; i < timeBlockPerCategory.length; i++)
      {
        timeBlockPerCategory[i] = 0L;
      }

      // args[0] is parsed as the thread count and args[1] is handed unchanged to every task.
      maxThreads = DateFormatter2.parseInt(1, args[0]);
      Thread[] threads = new Thread[maxThreads];
      for (int i = 0; i < maxThreads; i++)
      {
        // Each task gets its index and the shared instance; the field t ends up holding the last
        // task created.
        urlTest.t = new UrlCheckTask(i, args[1], urlTest);
        threads[i] = new Thread(urlTest.t);
      }
      // All threads are created before any is started.
      for (int i = 0; i < maxThreads; i++)
      {
        threads[i].start();
      }
      try
      {
        // Joining every thread before results() makes the printed average cover the work of all
        // tasks.
        for (int i = 0; i < maxThreads; i++)
        {
          threads[i].join();
        }
        urlTest.results();
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
    }
  }

  public void results()
  {
    // Prints the final count unless it is a multiple of 25; for example total 60 prints " - 60"
    // and total 50 prints nothing.
    if (total % 25 != 0) System.err.println(" - " + total);
    System.out.println("Average Milliseconds Per URL=" + avgMillisecondsPerUrl());
  }

  /**
   * Divides timeTotal by total as doubles, so 1500 ms over 60 URLs gives 25.0; with total 0 the
   * quotient is NaN or infinity rather than an exception.
   */
  public String avgMillisecondsPerUrl()
  {
    String defaultStr = "-1.0";
    return DateFormatter2.doubleToString(defaultStr, (double) timeTotal / total);
  }
}
