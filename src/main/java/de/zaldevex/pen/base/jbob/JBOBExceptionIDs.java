/*
 * Integer error IDs used by the JBOBException constructors, by its name and message lookups, and
 * as the targets of convertExceptionID. Values run from 1000 to 1045 with gaps at 1025–1027, 1029
 * and 1031–1033. No constant is negative, so the -1 that convertExceptionID returns never matches
 * one.
 */
package de.zaldevex.pen.base.jbob;

/**
 * Interface fields are implicitly public static final, so the modifiers on each line change
 * nothing. A class that implements this interface can use the names unqualified.
 */
public interface JBOBExceptionIDs
{
   public static final int ArgumentIsNull = 1000;
   public static final int ArgumentIsWrong = 1001;
   public static final int BoError = 1002;
   public static final int ContentUnsaved = 1003;
   public static final int EndOfData = 1004;
   public static final int InternalError = 1005;
   public static final int InvisibleField = 1006;
   public static final int NoAuthorization = 1007;
   public static final int NoFilterSet = 1008;
   public static final int NoMemory = 1009;
   public static final int NoSelectionSet = 1010;
   public static final int NotFound = 1011;
   public static final int NotNow = 1012;
   public static final int NotPlausible = 1013;
   public static final int NotReady = 1014;
   public static final int ProcessWindowActive = 1015;
   public static final int OutputField = 1016;
   public static final int ReadBeforeSave = 1017;
   public static final int ReadBeforeRemove = 1018;
   public static final int ValueTooHigh = 1019;
   public static final int ValueTooLow = 1020;
   public static final int MissingLanguage = 1021;
   public static final int InvalidSourceWindow = 1022;
   public static final int FieldContainsInitialValue = 1023;
   public static final int FieldsetContainsInitialValues = 1024;
   public static final int SelectionSetTooLarge = 1028;
   public static final int NotLoggedIn = 1030;
   public static final int NoActiveWindow = 1034;
   public static final int RecordNotRemoved = 1035;
   public static final int NotSupported = 1036;
   public static final int AlreadyLoggedIn = 1037;
   public static final int AlreadyDestroyed = 1038;
   public static final int LicenseAlreadyInUse = 1039;
   public static final int VBAMacroDeniedOperation = 1040;
   public static final int TooManyAutomationUsers = 1041;
   public static final int TooManyInterfaceUsers = 1042;
   /**
    * These three IDs appear in convertExceptionID but not in nameForID or messageForID, so
    * toString and the ID-only constructor show them as plain numbers.
    */
   public static final int NotCreatedByLookupReference = 1043;
   public static final int SourceBoOfReferenceIsGone = 1044;
   public static final int CannotTransferDataBack = 1045;
}
