package de.zaldevex.pen.base.jbob;

/** Interface containing constants representing the types of PENTA windows. */
public interface PsipentaWindowTypes {
    /** Constant value indicating the window type "Filter". */
    int Filter = 'F';
    /** Constant value indicating the window type "Overview" (Selection Window). */
    int Overview = 'O';
    /** Constant value indicating the window type "Detail". */
    int Detail = 'D';
    /** Constant value indicating the window type "Process Window". */
    int ProcessWindow = 'P';
}
