package org.brametro.sens.domain;

/**
 * An exception thrown in case the energy group boundaries in a sensitivity file are expressed with a wrong format.
 *
 */
public class EnergyGroupsFormatException extends Exception {

   public static final long serialVersionUID = 6000288198160566614L;

   public EnergyGroupsFormatException(String message) {
      super(message);
   }
   
   /**
    * Keeps the underlying parse or I/O failure as the cause for callers to inspect.
    */
   public EnergyGroupsFormatException(String message, Throwable cause) {
      super(message, cause);
   }

}
