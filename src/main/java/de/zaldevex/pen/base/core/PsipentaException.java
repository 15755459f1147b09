package de.zaldevex.pen.base.core;

/**
 * Superklasse aller Exceptions in Psipenta
 * Eigene Exceptions sollten nicht von dieser Klasse direkt sondern von einer ihrer Subklassen erben.
 * 
 * @see PsipentaRuntimeException
 */
public class PsipentaException extends Exception
{
   /**
    * Kept at 1 so instances serialized earlier still deserialize; change it only when the
    * serialized form changes incompatibly.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Konstruktor ohne Text
    */
   public PsipentaException()
   {
      super();
   }

   /**
    * Konstruktor mit Text
    */
   public PsipentaException(String message)
   {
      super(message);
   }

   /**
    * Konstruktor mit Cause
    */
   public PsipentaException(Throwable cause)
   {
      super(cause);
   }

   /**
    * Konstruktor mit Text und Cause
    */
   public PsipentaException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
