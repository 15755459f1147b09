package de.zaldevex.pen.base.jbob;

/** Interface for manipulating PENTA process windows. */
public interface PsipentaProcessWindow extends PsipentaWindow {

    /** Moves one element forward in the list of processes to execute. */
    void skip() throws JBOBException, JBOBCoreException;

    /** Executes the next process in the list of processes to execute. */
    void execute() throws JBOBException, JBOBCoreException;

    /** Gets the name of the Business Object method that this window represents. */
    String getMethodName() throws JBOBException, JBOBCoreException;

    /**
     * Exits this process window.
     * Because the connection to this PsipentaProcessWindow gets invalid after this
     * call, the instance does not need any further method calls.
     */
    void exit() throws JBOBException, JBOBCoreException;
}
