/*
 * Gives the name of this class's package at runtime; the private constructor blocks instances.
 */
package net.sf.pelvitec.generator.service.match;

public final class GenMatchPackage {

   private GenMatchPackage() {
      // Insuring as a non-instanciable class
   }

   public static String getPackageName() {
      return GenMatchPackage.class.getPackage().getName();
   }
}
