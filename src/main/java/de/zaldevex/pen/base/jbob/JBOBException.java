/*
 * Carries a server-reported error as a checked exception holding an integer ID from
 * JBOBExceptionIDs. The ID comes either with its own message or turns into one through
 * messageForID, and toString adds a readable name from nameForID. Before an exception is built,
 * convertExceptionID translates a number from PsipentaCppExceptionIDs into one of these IDs.
 * createDetailedException returns the JBOBDetailedException subclass, which adds a description. An
 * optional array of server error lines can be attached after construction, then read back or
 * printed.
 */
package de.zaldevex.pen.base.jbob;

import de.zaldevex.pen.base.core.PsipentaException;

/**
 * exception class for application-specific errors<br />
 * with an associated error ID
 *
 */
public class JBOBException extends PsipentaException {
	
    /**
     * erzeugt eine Exception mit ID und Meldung
     * 
     * @param ID      die ID, die der Server mitschickt
     * @param message die mit der ID verbundene Fehlermeldung
     */
    public JBOBException(final int ID, final String message) {
        // The message is stored as given. The ID is not checked against JBOBExceptionIDs, so any
        // int is accepted, including -1 from convertExceptionID.
        super(message);
        this.ID = ID;
    }

    /**
     * erzeugt eine Exception nur mit ID; die Meldung wird aus der ID abgeleitet
     * 
     * @param ID die ID, die der Server mitschickt
     */
    public JBOBException(final int ID) {
        // messageForID is static, so it may run inside the super call. For example, ID 1004
        // (EndOfData) gives "End of data", but ID 1011 (NotFound) gives "Error with unknown ID:
        // 1011".
        super(messageForID(ID));
        this.ID = ID;
    }

    /**
     * Methode, um die ID des Fehlers herauszufinden
     * 
     * @return die ID des Fehlers
     */
    public final int getID() {
        return ID;
    }

    /**
     * Methode, um die Beschreibung des Fehlers herauszufinden
     * 
     * @return die Beschreibung des Fehlers, wenn es eine gibt
     */
    public String getDescription() {
        // The base class has no description. JBOBDetailedException overrides this method and
        // getDescriptionID, so callers can ask any JBOBException without a type check.
        return null;
    }

    /**
     * Methode, um die Beschreibungs-ID herauszufinden
     * 
     * @return die Beschreibungs-ID des Fehlers
     */
    public int getDescriptionID() {
        // 0 stands for no description ID in the base class.
        return 0;
    }

    /**
     * Methode, um die Exception als String darzustellen
     * 
     * @return die Exception als String
     */
    @Override
    public String toString() {
        // Throwable.toString supplies the class name and the message. For example, new
        // JBOBException(1004).toString() yields "de.zaldevex.pen.base.jbob.JBOBException: End of
        // data (ID = EndOfData)".
        return super.toString() + " (ID = " + nameForID(ID) + ")";
    }

    /**
     * Only six IDs have a text here. Every other ID, including listed ones such as NotFound, falls
     * to the default, which embeds the raw number.
     */
    private static String messageForID(final int ID) {
        switch(ID) {
        case JBOBExceptionIDs.BoError:
            return "The Business Object's implementation threw an exception";
        case JBOBExceptionIDs.NotLoggedIn:
            return "No user is logged in";
        case JBOBExceptionIDs.AlreadyLoggedIn:
            return "A user is already logged in";
        case JBOBExceptionIDs.NotSupported:
            return "This method is not supported";
        case JBOBExceptionIDs.AlreadyDestroyed:
            return "This BO or window object has already been destroyed";
        case JBOBExceptionIDs.EndOfData:
            return "End of data";
        default:
            return "Error with unknown ID: " + ID;
        }
    }

    /**
     * Used only by toString. NotCreatedByLookupReference, SourceBoOfReferenceIsGone and
     * CannotTransferDataBack have no case, so ID 1045, for example, prints as "1045", as does any
     * number outside the table.
     */
    private static String nameForID(final int ID) {
        switch(ID) {
        case JBOBExceptionIDs.ArgumentIsNull:
            return "ArgumentIsNull";
        case JBOBExceptionIDs.ArgumentIsWrong:
            return "ArgumentIsWrong";
        case JBOBExceptionIDs.BoError:
            return "BoError";
        case JBOBExceptionIDs.ContentUnsaved:
            return "ContentUnsaved";
        case JBOBExceptionIDs.EndOfData:
            return "EndOfData";
        case JBOBExceptionIDs.InternalError:
            return "InternalError";
        case JBOBExceptionIDs.InvisibleField:
            return "InvisibleField";
        case JBOBExceptionIDs.NoAuthorization:
            return "NoAuthorization";
        case JBOBExceptionIDs.NoFilterSet:
            return "NoFilterSet";
        case JBOBExceptionIDs.NoMemory:
            return "NoMemory";
        case JBOBExceptionIDs.NoSelectionSet:
            return "NoSelectionSet";
        case JBOBExceptionIDs.NotFound:
            return "NotFound";
        case JBOBExceptionIDs.NotNow:
            return "NotNow";
        case JBOBExceptionIDs.NotPlausible:
            return "NotPlausible";
        case JBOBExceptionIDs.NotReady:
            return "NotReady";
        case JBOBExceptionIDs.ProcessWindowActive:
            return "ProcessWindowActive";
        case JBOBExceptionIDs.OutputField:
            return "OutputField";
        case JBOBExceptionIDs.ReadBeforeSave:
            return "ReadBeforeSave";
        case JBOBExceptionIDs.ReadBeforeRemove:
            return "ReadBeforeRemove";
        case JBOBExceptionIDs.ValueTooHigh:
            return "ValueTooHigh";
        case JBOBExceptionIDs.ValueTooLow:
            return "ValueTooLow";
        case JBOBExceptionIDs.MissingLanguage:
            return "MissingLanguage";
        case JBOBExceptionIDs.InvalidSourceWindow:
            return "InvalidSourceWindow";
        case JBOBExceptionIDs.FieldContainsInitialValue:
            return "FieldContainsInitialValue";
        case JBOBExceptionIDs.FieldsetContainsInitialValues:
            return "FieldsetContainsInitialValues";
        case JBOBExceptionIDs.SelectionSetTooLarge:
            return "SelectionSetTooLarge";
        case JBOBExceptionIDs.NotLoggedIn:
            return "NotLoggedIn";
        case JBOBExceptionIDs.NoActiveWindow:
            return "NoActiveWindow";
        case JBOBExceptionIDs.RecordNotRemoved:
            return "RecordNotRemoved";
        case JBOBExceptionIDs.NotSupported:
            return "NotSupported";
        case JBOBExceptionIDs.AlreadyLoggedIn:
            return "AlreadyLoggedIn";
        case JBOBExceptionIDs.AlreadyDestroyed:
            return "AlreadyDestroyed";
        case JBOBExceptionIDs.LicenseAlreadyInUse:
            return "LicenseAlreadyInUse";
        case JBOBExceptionIDs.VBAMacroDeniedOperation:
            return "VBAMacroDeniedOperation";
        case JBOBExceptionIDs.TooManyAutomationUsers:
            return "TooManyAutomationUsers";
        case JBOBExceptionIDs.TooManyInterfaceUsers:
            return "TooManyInterfaceUsers";
        default:
            return Integer.toString(ID);
        }
    }

    /**
     * @see #getPsipentaErrorTrace()
     * @param errorMessageTrace
     */
    public final void setPsipentaErrorTrace(final String[] errorMessageTrace) {
        // The array reference is kept as passed with no copy, so later changes by the caller show
        // through the getter. Passing null removes the trace.
        this.errorMessageTrace = errorMessageTrace;
    }

    /**
     * Liefert den Psipenta-Error-Stack.
     * 
     * Der Array enthält jede Zeile der Error-Nachricht als Array-Element
     * 
     * @return String-Array mit der Err-Message, oder null, falls die Messages
     *         nicht gesetzt [errorMessageTrace] null ist
     */
    public final String[] getPsipentaErrorTrace() {
        // Returns the stored array itself, so changes made by a caller affect later prints.
        return errorMessageTrace;
    }

    /**
     * printet die Psipenta-Error-Messages auf Sys.err
     */
    public final void printPsipentaErrorTrace() {
        // If no trace was set, nothing is printed.
        if (errorMessageTrace != null) {
            // Holding the System.err monitor keeps these lines together with respect to other code
            // that also synchronizes on System.err. A null element prints as "null".
            synchronized (System.err) {
                for (int i = 0; i < errorMessageTrace.length; i++) {
                    System.err.println(errorMessageTrace[i]);
                }
            }
        }
    }

    /**
     * bildet eine Psipenta-Fehlernummer auf eine ID aus {@link JBOBExceptionIDs} ab
     * 
     * @return die JBOB-ID, oder -1, falls die Fehlernummer unbekannt ist
     */
    public static int convertExceptionID(final int psipentaExceptionId) {
        // Several source numbers may share one target, as NOT_FOUND_IN and NOT_FOUND both do. The
        // returned ID is intended for the JBOBException constructors.
        switch (psipentaExceptionId) {
        case PsipentaCppExceptionIDs.NO_USER_IS_LOGGED_IN:
            return JBOBExceptionIDs.NotLoggedIn;

        case PsipentaCppExceptionIDs.OBJECT_IS_NULL:
            return JBOBExceptionIDs.NoActiveWindow;

        case PsipentaCppExceptionIDs.NOT_READY:
            return JBOBExceptionIDs.NotReady;

        case PsipentaCppExceptionIDs.NOT_FOUND_IN:
        case PsipentaCppExceptionIDs.NOT_FOUND:
            return JBOBExceptionIDs.NotFound;

        case PsipentaCppExceptionIDs.NO_SELECTION_SET:
            return JBOBExceptionIDs.NoSelectionSet;

        case PsipentaCppExceptionIDs.NO_FILTER_SET:
            return JBOBExceptionIDs.NoFilterSet;

        // Neither of these two targets has a case in nameForID, so toString shows their numbers.
        case PsipentaCppExceptionIDs.NOT_CREATED_BY_LOOKUP_REFERENCE:
            return JBOBExceptionIDs.NotCreatedByLookupReference;
        case PsipentaCppExceptionIDs.SOURCE_BO_OF_REFERENCE_IS_GONE:
            return JBOBExceptionIDs.SourceBoOfReferenceIsGone;

        case PsipentaCppExceptionIDs.FIELDSET_CONTAINS_INITIAL_VALUES:
            return JBOBExceptionIDs.FieldsetContainsInitialValues;

        case PsipentaCppExceptionIDs.FIELD_CONTAINS_INITIAL_VALUE:
            return JBOBExceptionIDs.FieldContainsInitialValue;

        case PsipentaCppExceptionIDs.INVALID_SOURCE_WINDOW:
            return JBOBExceptionIDs.InvalidSourceWindow;

        case PsipentaCppExceptionIDs.MISSING_LANGUAGE:
            return JBOBExceptionIDs.MissingLanguage;

        case PsipentaCppExceptionIDs.NO_MEMORY:
            return JBOBExceptionIDs.NoMemory;

        case PsipentaCppExceptionIDs.END_OF_DATA:
            return JBOBExceptionIDs.EndOfData;

        case PsipentaCppExceptionIDs.INTERNAL_ERROR:
            return JBOBExceptionIDs.InternalError;

        case PsipentaCppExceptionIDs.NOT_NOW:
            return JBOBExceptionIDs.NotNow;

        case PsipentaCppExceptionIDs.VALUE_TOO_LOW:
            return JBOBExceptionIDs.ValueTooLow;

        case PsipentaCppExceptionIDs.VALUE_TOO_HIGH:
            return JBOBExceptionIDs.ValueTooHigh;

        case PsipentaCppExceptionIDs.INVISIBLE_FIELD:
            return JBOBExceptionIDs.InvisibleField;

        case PsipentaCppExceptionIDs.NOT_PLAUSIBLE:
            return JBOBExceptionIDs.NotPlausible;

        case PsipentaCppExceptionIDs.OUTPUT_FIELD:
            return JBOBExceptionIDs.OutputField;

        case PsipentaCppExceptionIDs.BO_ERROR:
            return JBOBExceptionIDs.BoError;

        case PsipentaCppExceptionIDs.NO_AUTHORIZATION:
            return JBOBExceptionIDs.NoAuthorization;

        case PsipentaCppExceptionIDs.CONTENT_UNSAVED:
            return JBOBExceptionIDs.ContentUnsaved;

        case PsipentaCppExceptionIDs.READ_BEFORE_SAVE:
            return JBOBExceptionIDs.ReadBeforeSave;

        case PsipentaCppExceptionIDs.READ_BEFORE_REMOVE:
            return JBOBExceptionIDs.ReadBeforeRemove;

        case PsipentaCppExceptionIDs.OTHER_PROCESS_WINDOW_ACTIVE:
            return JBOBExceptionIDs.ProcessWindowActive;

        case PsipentaCppExceptionIDs.RECORD_NOT_REMOVED:
            return JBOBExceptionIDs.RecordNotRemoved;

        case PsipentaCppExceptionIDs.ARGUMENT_IS_WRONG:
            return JBOBExceptionIDs.ArgumentIsWrong;

        case PsipentaCppExceptionIDs.ARGUMENT_IS_NULL:
            return JBOBExceptionIDs.ArgumentIsNull;

        // This source number maps to CannotTransferDataBack (1045), not to a constant with a
        // matching name.
        case PsipentaCppExceptionIDs.SOURCE_WINDOW_OF_REF_IS_GONE:
            return JBOBExceptionIDs.CannotTransferDataBack;

        case PsipentaCppExceptionIDs.SELECTION_SET_TOO_LARGE:
            return JBOBExceptionIDs.SelectionSetTooLarge;
        }

        // Unmatched numbers give -1. Every constant in JBOBExceptionIDs is 1000 or higher, so -1
        // can always be told apart from a real ID. If -1 were passed to JBOBException(int), the
        // message would be "Error with unknown ID: -1".
        return -1;
    }

    /**
     * JBOBDetailedException is package-private, so this public factory is the route to one from
     * outside the package. Because the result is typed as JBOBException, the description is read
     * through the overridden getDescription and getDescriptionID.
     */
    public static final JBOBException createDetailedException(final int ID, final String message, final int descriptionID, final String description) {
        return new JBOBDetailedException(ID, message, descriptionID, description);
    }

    /**
     * Assigned only in the constructors, although it is not declared final.
     */
    private int ID;
    /**
     * Stays null until setPsipentaErrorTrace is called.
     */
    private String[] errorMessageTrace = null;

    private static final long serialVersionUID = 1L;

}
