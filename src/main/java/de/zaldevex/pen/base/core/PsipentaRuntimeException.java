package de.zaldevex.pen.base.core;

/**
 * Superklasse aller RuntimeExceptions in Psipenta
 * Eigene Exceptions sollten nicht von dieser Klasse direkt sondern von einer ihrer Subklassen erben.
 * 
 * @see PsipentaException
 */
public class PsipentaRuntimeException extends RuntimeException
{
   /**
    * Unchecked counterpart of PsipentaException, so it needs no throws clause. The UID stays 1
    * while the serialized form is unchanged.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Konstruktor ohne Text
    */
   public PsipentaRuntimeException()
   {
      super();
   }

   /**
    * Konstruktor mit Text
    */
   public PsipentaRuntimeException(String message)
   {
      super(message);
   }

   /**
    * Konstruktor mit Cause
    */
   public PsipentaRuntimeException(Throwable cause)
   {
      super(cause);
   }

   /**
    * Konstruktor mit Text und Cause
    */
   public PsipentaRuntimeException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
