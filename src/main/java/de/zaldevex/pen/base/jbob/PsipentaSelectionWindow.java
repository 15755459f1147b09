package de.zaldevex.pen.base.jbob;

/** Interface for manipulating PENTA selection windows (e.g. Overview). */
public interface PsipentaSelectionWindow extends PsipentaWindow {

    /**
     * Executes the operation specified by the given String.
     *
     * @param nameOfOperation The kind of operation that shall be executed.
     */
    void execute(String nameOfOperation) throws JBOBException, JBOBCoreException;

    /**
     * Moves the user to the given process window.
     *
     * @param processWindow The process window to move to.
     */
    void gotoProcessWindow(PsipentaProcessWindow processWindow) throws JBOBException, JBOBCoreException;
}
