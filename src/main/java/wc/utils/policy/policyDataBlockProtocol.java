/*
 * Holds the block-protocols policy as parent policyData fields keyed by protocol name.
 * setBlockedProtocol adds one name, setBlockAllValues adds every protocol ProtocolManager knows at
 * that moment, and isProtocolBlocked answers by key lookup.
 */
package wc.utils.policy;

import unnamed.ProtocolManager;

import wc.utils.ap.apProtocolData;
import wc.utils.logging.logging;

public final class policyDataBlockProtocol
   extends policyData
{
   public policyDataBlockProtocol()
   {
      super(
         "Default",
         "BLOCK_PROTOCOL",
         "Block Protocols Policy"
      );
   }

   public void setBlockedProtocol(String pName)
   {
      if ( logging.getInstance().pmedReady() )
      {
         logging.getInstance().pmed(CURRENT_CLASS_NAME, "setBlockedProtocol", "Adding (" + pName + ") to blocked protocol.");
      }
      super.setField(pName + "=1");
   }

   public void setDefaultValues()
   {
      // Default and allow-all are identical: both only reset, leaving nothing blocked.
      super.fieldsReset();
   }

   public void setAllowAllValues()
   {
      super.fieldsReset();
   }

   public void setBlockAllValues()
   {
      super.fieldsReset();

      // The protocol list is taken from ProtocolManager at call time, so protocols that appear
      // later are covered only if this runs again.
      apProtocolData[] protocolsArray = ProtocolManager.getInstance().getProtocols().toArray(new apProtocolData[0]);
      for (int i = 0; i < protocolsArray.length; i++)
      {
         super.setField(protocolsArray[i].nameGet() + "=1");
      }
   }

   public boolean isProtocolBlocked(String pProtocol)
   {
      String methodName = "isProtocolBlocked";
      boolean b = false;

      if ( logging.getInstance().pmedReady() )
      {
         logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "Checking if (" + pProtocol + ") is a blocked protocol");
      }

      // A null name is never blocked.
      if (pProtocol == null)
         return b;

      if (!super.fieldsGet().isEmpty()) {
         // The name is looked up exactly as passed, with none of the trimming or lower-casing that
         // the content policy applies.
         b = super.fieldsGet().containsKey(pProtocol);
      } else {
         if ( logging.getInstance().pmedReady() )
         {
            logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "WARNING: No blocked protocols.");
         }
      }
      return b;
   }

   public boolean isEmpty()
   {
      return super.fieldsGet().isEmpty();
   }

   private static final String CURRENT_CLASS_NAME = "policyDataBlockProtocol";
}
