package de.zaldevex.pen.base.jbob;

/**
 * a JBOBException that contains additional description
 *
 */
class JBOBDetailedException extends JBOBException
{
   /**
    * erzeugt eine Detailed-Exception mit ID und Meldung
    * 
    * @param ID            die ID, die der Server mitschickt
    * @param message       die mit der ID verbundene Fehlermeldung
    * @param descriptionID die ID der genaueren Beschreibung
    * @param description   die genauere Beschreibung
    */
   JBOBDetailedException(final int ID, final String message, final int descriptionID, final String description)
   {
      // The message is used as given; the ID-only constructor below takes it from JBOBException's
      // fixed ID table instead.
      super(ID, message);
      this.description = description;
      this.descriptionID = descriptionID;
   }

   /**
    * erzeugt eine Detailed-Exception nur mit ID
    * 
    * @param ID            die ID, die der Server mitschickt
    * @param descriptionID die ID der genaueren Beschreibung
    * @param description   die genauere Beschreibung
    */
   JBOBDetailedException(final int ID, final int descriptionID, final String description)
   {
      super(ID);
      this.description = description;
      this.descriptionID = descriptionID;
   }

   /**
    * Methode, um die Beschreibung herauszufinden
    * 
    * @return die Beschreibung, wenn es eine gibt
    */
   @Override
   public final String getDescription()
   {
      return description;
   }

   /**
    * Methode, um die Beschreibung-ID herauszufinden
    * 
    * @return die ID der Beschreibung
    */
   @Override
   public final int getDescriptionID()
   {
      return descriptionID;
   }

   /**
    * Methode, um die Exception als String darzustellen
    * 
    * @return die Exception als String
    */
   @Override
   public String toString()
   {
      // A null description prints as "(null)". Example: ID 1011, message "x" and description "y"
      // give a string ending in "x (ID = NotFound) (y)".
      return super.toString() + " (" + description + ")";
   }

   /**
    * Set only in the constructors. The class and its constructors are package-private, so outside
    * the package it is built through JBOBException.createDetailedException.
    */
   private String description;
   private int descriptionID;

   private static final long serialVersionUID = 1L;
}
