/*
 * Hashes text to MD5 through one shared MessageDigest held by a singleton, and converts digests
 * between byte arrays and 32-character lowercase hex strings.
 */
package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import wc.utils.logging.logging;

public class Md5Hash
{
  private static final String logName="utilHash"; // logging type

  private static final char[] HEX_DIGITS=new char[] {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

  private static MessageDigest digest=null;

  private static final Md5Hash INSTANCE=new Md5Hash();

  private java.nio.charset.Charset charset=null;
  
  private Md5Hash()
  {
    try
      {
        digest=MessageDigest.getInstance("MD5");
        
        charset=Charset.forName("UTF-8");
      }
    catch (Exception e)
      {
        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perrStackTrace(logName, "utilHash", e);
          }
      }
  }

  public static Md5Hash getInstance()
  {
    return(INSTANCE);
  }

  /**
   * Synchronized because every caller shares the one static MessageDigest, whose internal state
   * would mix if two digests ran at once; the text is turned into bytes with getBytes() before
   * hashing.
   */
  synchronized public byte[] digest(String text)
  {
    return(digest.digest(text.getBytes()));
  }

  public String digestHex(String text)
  {
    StringBuffer sb=new StringBuffer();
    byte[] bytes=digest(text);

    // Each byte gives two digits, high nibble first; for byte 0xA3 the shift and mask give 0xA
    // then 0x3, so "a3", and the mask keeps sign extension out of the high digit.
    for (int i=0; i<(bytes.length-1); i++)
      {
        sb.append(HEX_DIGITS[ (bytes[i]>>4) & 0xf]);
        sb.append(HEX_DIGITS[ bytes[i] & 0xf]);
      }

    sb.append(HEX_DIGITS[ (bytes[bytes.length-1]>>4) & 0xf]);
    sb.append(HEX_DIGITS[ bytes[bytes.length-1] & 0xf]);

    return(sb.toString());
  }

  public byte[] hexToBytes(String hex)
  {
    byte[] bytes=new byte[16];

    // Only a 32-character string is parsed; any other length returns 16 zero bytes.
    if (hex.length()==32)
      {
        for (int i=0; i<32; i+=2)
          {
             bytes[i/2]=((byte)((hexValue(hex.charAt(i))<<4)+hexValue(hex.charAt(i+1))));
          }
      }

    return(bytes);
  }

  private int hexValue(char c)
  {
    // A character that is not a hex digit counts as 0.
    int v=0; // default
    
    if ((c>='0') && (c<='9'))
      {
        v=c-'0';
      }
    else
      if ((c>='A') && (c<='F'))
        {
          v=c-'A'+10;
        }
      else
        if ((c>='a') && (c<='f'))
          {
            v=c-'a'+10;
          }
    
    return(v);
  }
}
