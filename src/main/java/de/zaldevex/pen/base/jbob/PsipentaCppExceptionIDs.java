/*
 * PsipentaCppExceptionIDs gathers the int result codes used by the remote side into one
 * package-private interface, whose fields are implicitly public, static and final. Callers compare
 * a value read from a reply packet against these constants by exact equality.
 * PsipentaDetailImpl.skip does this with END_OF_DATA and then throws the matching JBOBException
 * ID.
 */
package de.zaldevex.pen.base.jbob;

/**
 * Because matching is by exact int equality, each constant must hold the very number the remote
 * side sends. Changing a value stops the comparisons that use it from ever matching.
 */
interface PsipentaCppExceptionIDs
{
	static final int ARGUMENT_IS_NULL                       = 7895089;
	static final int ARGUMENT_IS_WRONG                      = 7895090;
	static final int BO_ERROR                               = 7891766;
	static final int CONTENT_UNSAVED                        = 7891765;
	/**
	 * PsipentaDetailImpl.skip compares its reply against this value and maps a match to
	 * JBOBExceptionIDs.EndOfData.
	 */
	static final int END_OF_DATA                            = 7895093;
        static final int INTERNAL_ERROR                         = 7895095;
	static final int INVISIBLE_FIELD                        = 7891768;
	static final int NO_AUTHORIZATION                       = 7891810;
	static final int NO_FILTER_SET                          = 7891763;
	static final int NO_SELECTION_SET                       = 7891764;
	static final int NO_MEMORY                              = 7895141;
	static final int NOT_FOUND                              = 7895139;
	static final int NOT_FOUND_IN                           = 7891767;
	static final int NOT_NOW                                = 7895152;
	static final int NOT_PLAUSIBLE                          = 7891761;
	static final int NOT_READY                              = 7891760;
	static final int OTHER_PROCESS_WINDOW_ACTIVE            = 7891814;
	static final int OUTPUT_FIELD                           = 7891762;
	static final int READ_BEFORE_SAVE                       = 7891812;
	static final int READ_BEFORE_REMOVE                     = 7891813;
	static final int VALUE_TOO_HIGH                         = 7895144;
	static final int VALUE_TOO_LOW                          = 7895145;
	static final int MISSING_LANGUAGE                       = 7891578;
	static final int INVALID_SOURCE_WINDOW                  = 7892016;

	static final int FIELD_CONTAINS_INITIAL_VALUE           = 7892017;
	static final int FIELDSET_CONTAINS_INITIAL_VALUES       = 7892018;
	static final int SELECTION_SET_TOO_LARGE                = 7892022;

	static final int NO_USER_IS_LOGGED_IN                   = 8024377;
	static final int OBJECT_IS_NULL                         = 7895091;

	static final int RECORD_NOT_REMOVED                     = 7891827;
	static final int NOT_CREATED_BY_LOOKUP_REFERENCE        = 7892019;
	static final int SOURCE_BO_OF_REFERENCE_IS_GONE         = 7892020;
	static final int SOURCE_WINDOW_OF_REF_IS_GONE           = 7892021;

}
