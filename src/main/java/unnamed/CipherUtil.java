/*
 * Encrypts and decrypts byte arrays with one DES key per instance. The key is read from a
 * serialized key file, or generated and written there when the file is absent. Two lazily created
 * instances exist: a default one whose key file sits in the product's database path, and one for a
 * path the caller chooses. The constructor sets up the cipher and key; encrypt and decrypt then
 * re-initialise that cipher in their own mode on every call. Each failure is logged and reported
 * as a system error rather than thrown.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * Basic utility class for encrypting/decrypting data. Such encrypting/decrypting
 * will be performed via a cryptographic algorithm.
 */
public final class CipherUtil {

    /**** Constants ****/
    public static final String KEY_FILE_NAME = "wcuck.cfg";

    private static final String LOG_MODULE   = "utilCipher";  // logging module name
    private static final String ALGORITHM    = "DES";


    /**** global vars ****/
    private static CipherUtil defaultInstance      = null;    // reference to the default single instance of this class
    private static CipherUtil keyedInstance        = null;    // reference to the keyed single instance of this class
    private static boolean    keyLoaded            = false;   // is there a key loaded?
    private        Cipher     cipher               = null;    // reference to the actual crypto cipher
    private        Key        key                  = null;    // cipher key



    /**
     * Creates the default instance on the first call, so the key file is read or created at that
     * moment; later calls reuse the same instance.
     */
    public static CipherUtil getInstance() {
        if(defaultInstance == null) {
            defaultInstance = new CipherUtil( utilProductPaths.createDbPath(KEY_FILE_NAME) );
        }
        return defaultInstance;
    }

    /**
     * Only the first call's keyfile takes effect; later calls return that instance whatever path
     * they pass, and it stays separate from the default instance.
     */
    public static CipherUtil getInstanceForPath(String keyfile) {
        if(keyedInstance == null) {
            keyedInstance = new CipherUtil(keyfile);
        }
        return keyedInstance;
    }

    private CipherUtil(String keyfile) {
        if(logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_MODULE, "<init>", "Generating utilCipher instance");
        RequestTimer timer = new RequestTimer();
        try {
            cipher = Cipher.getInstance(ALGORITHM);

            // Retrieve the key from a file.  If there's no file, create one
            File keyFile = new File(keyfile);
            // An existing file must hold a serialized Key object; a read or cast failure goes to
            // the catch below without setting keyLoaded here.
            if(keyFile.exists()) {
                if(logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_MODULE, "<init>", "Cipher Key File Found.");
                ObjectInputStream keyis = null;
                FileInputStream keyin = new FileInputStream(keyFile);
                keyis = new ObjectInputStream(keyin);
                key = (Key) keyis.readObject();
                keyis.close();
                keyLoaded = true;       // only mark as being loaded if we can load it successfully without errors!
            } else {
                if(logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_MODULE, "<init>", "Cipher Key File NOT Found, creating a new key");
                // The new key is written to the file so that later runs take the exists branch and
                // work with the same key.
                KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM);
                key = keyGen.generateKey();
                if(logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_MODULE, "<init>", "Writing Cipher Key File.");
                FileOutputStream fi = new FileOutputStream(keyFile);
                ObjectOutputStream keyos = null;
                keyos = new ObjectOutputStream(fi);
                keyos.writeObject(key);
                keyos.close();
                keyLoaded = true;
            }

        } catch (Exception e) {
            // Every failure from cipher lookup through key file I/O ends here, and the instance is
            // still handed back to callers.
            if(logging.getInstance().perrReady()) logging.getInstance().perr(LOG_MODULE, "<init>", "ERROR: Unable to properly initialize utilCipher");
            if(logging.getInstance().perrReady()) logging.getInstance().perr(LOG_MODULE, "<init>", e.toString());
            if(logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(LOG_MODULE, "<init>", e);
            loggingEvent.systemError("unable to initialize cipher key:"+e.toString());
        }
        // Logs the time elapsed since the timer was created at the top of the constructor, whether
        // or not loading succeeded.
        if(logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_MODULE, "<init>", "Loaded Cipher Key in -> (" + timer.describe() + ")");
    }


    /**
     * Returns the ciphertext, or the input array itself when no key is loaded or encryption
     * throws, so in those cases the caller gets back its plaintext.
     */
    public byte[] encrypt(byte[] data) {
        byte[] retData = data;

        if(!keyLoaded) {
            if(logging.getInstance().perrReady()) logging.getInstance().perr(LOG_MODULE, "encrypt", "Could not encrypt data due to not having a cipher key");
            loggingEvent.systemError("Could not encrypt data due to not having a cipher key");
        } else {
            try {

                // Initialising on every call is needed because decrypt switches the same cipher
                // object into decrypt mode.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                retData = cipher.doFinal(data);

            } catch (Exception e) {
                if(logging.getInstance().perrReady()) logging.getInstance().perr(LOG_MODULE, "encrypt", "ERROR: Could not encrypt data!");
                if(logging.getInstance().perrReady()) logging.getInstance().perr(LOG_MODULE, "encrypt", e.toString());
                if(logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(LOG_MODULE, "encrypt", e);
                loggingEvent.systemError("Could not encrypt data:"+e.toString());
            }
        }

        return retData;
    }


    /**
     * Works like encrypt in reverse: returns the plaintext, or the unchanged input when no key is
     * loaded or init or doFinal throws.
     */
    public byte[] decrypt(byte[] data) {
        byte[] retData = data;

        if(!keyLoaded) {
            if(logging.getInstance().perrReady()) logging.getInstance().perr(LOG_MODULE, "decrypt", "Could not decrypt data due to not having a cipher key");
            loggingEvent.systemError("Could not decrypt data due to not having a cipher key");
        } else {
            try {

                cipher.init(Cipher.DECRYPT_MODE, key);
                retData = cipher.doFinal(data);

            } catch (Exception e) {
                if(logging.getInstance().perrReady()) logging.getInstance().perr(LOG_MODULE, "decrypt", "ERROR: Could not decrypt data!");
                if(logging.getInstance().perrReady()) logging.getInstance().perr(LOG_MODULE, "decrypt", e.toString());
                if(logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(LOG_MODULE, "decrypt", e);
                loggingEvent.systemError("Could not decrypt data:"+e.toString());
            }
        }

        return retData;
    }


} // end of CipherUtil
