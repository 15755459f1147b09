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
        super(message);
        this.ID = ID;
    }

    /**
     * erzeugt eine Exception nur mit ID; die Meldung wird aus der ID abgeleitet
     * 
     * @param ID die ID, die der Server mitschickt
     */
    public JBOBException(final int ID) {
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
        return null;
    }

    /**
     * Methode, um die Beschreibungs-ID herauszufinden
     * 
     * @return die Beschreibungs-ID des Fehlers
     */
    public int getDescriptionID() {
        return 0;
    }

    /**
     * Methode, um die Exception als String darzustellen
     * 
     * @return die Exception als String
     */
    @Override
    public String toString() {
        return super.toString() + " (ID = " + nameForID(ID) + ")";
    }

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
        return errorMessageTrace;
    }

    /**
     * printet die Psipenta-Error-Messages auf Sys.err
     */
    public final void printPsipentaErrorTrace() {
        if (errorMessageTrace != null) {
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
        switch (psipentaExceptionId) {
        case 8024377:
            return JBOBExceptionIDs.NotLoggedIn;

        case 7895091:
            return JBOBExceptionIDs.NoActiveWindow;

        case 7891760:
            return JBOBExceptionIDs.NotReady;

        case 7891767:
        case 7895139:
            return JBOBExceptionIDs.NotFound;

        case 7891764:
            return JBOBExceptionIDs.NoSelectionSet;

        case 7891763:
            return JBOBExceptionIDs.NoFilterSet;

        case 7892019:
            return JBOBExceptionIDs.NotCreatedByLookupReference;
        case 7892020:
            return JBOBExceptionIDs.SourceBoOfReferenceIsGone;

        case 7892018:
            return JBOBExceptionIDs.FieldsetContainsInitialValues;

        case 7892017:
            return JBOBExceptionIDs.FieldContainsInitialValue;

        case 7892016:
            return JBOBExceptionIDs.InvalidSourceWindow;

        case 7891578:
            return JBOBExceptionIDs.MissingLanguage;

        case 7895141:
            return JBOBExceptionIDs.NoMemory;

        case 7895093:
            return JBOBExceptionIDs.EndOfData;

        case 7895095:
            return JBOBExceptionIDs.InternalError;

        case 7895152:
            return JBOBExceptionIDs.NotNow;

        case 7895145:
            return JBOBExceptionIDs.ValueTooLow;

        case 7895144:
            return JBOBExceptionIDs.ValueTooHigh;

        case 7891768:
            return JBOBExceptionIDs.InvisibleField;

        case 7891761:
            return JBOBExceptionIDs.NotPlausible;

        case 7891762:
            return JBOBExceptionIDs.OutputField;

        case 7891766:
            return JBOBExceptionIDs.BoError;

        case 7891810:
            return JBOBExceptionIDs.NoAuthorization;

        case 7891765:
            return JBOBExceptionIDs.ContentUnsaved;

        case 7891812:
            return JBOBExceptionIDs.ReadBeforeSave;

        case 7891813:
            return JBOBExceptionIDs.ReadBeforeRemove;

        case 7891814:
            return JBOBExceptionIDs.ProcessWindowActive;

        case 7891827:
            return JBOBExceptionIDs.RecordNotRemoved;

        case 7895090:
            return JBOBExceptionIDs.ArgumentIsWrong;

        case 7895089:
            return JBOBExceptionIDs.ArgumentIsNull;

        case 7892021:
            return JBOBExceptionIDs.CannotTransferDataBack;

        case 7892022:
            return JBOBExceptionIDs.SelectionSetTooLarge;
        }

        return -1;
    }

    public static final JBOBException createDetailedException(final int ID, final String message, final int descriptionID, final String description) {
        return new JBOBDetailedException(ID, message, descriptionID, description);
    }

    private int ID;
    private String[] errorMessageTrace = null;

    private static final long serialVersionUID = 1L;

}
