/*
 * Exercises each job of the library end to end through PsipentaApplicationImpl, against the server
 * process that StandIn starts. Each test stores its application in the inherited field, so
 * StandIn's @After method shuts it down even after a failed assertion. Record keys and filter
 * cities come from StandIn.key, which never repeats within a run, because all connections share
 * the server's records and one test's filter must not match another test's records. Refusals are
 * checked with assertRefused, which fails unless the call throws a JBOBException with the expected
 * ID.
 */
package de.zaldevex.pen.base.jbob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static de.zaldevex.pen.base.jbob.StandIn.assertRefused;

import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * One test for each job of the library, through PsipentaApplicationImpl as a caller uses it.
 */
@SuppressWarnings("deprecation")
public class JobsTest extends StandIn {
    /**
     * Field order for StandIn.save: the first value goes into Number, the key field, and a save
     * with fewer values leaves the later fields unset after the clear.
     */
    private static final String[] ADDRESS = { "Number", "Name", "City", "Status" };

    @Test
    public void connectReachesTheDefaultDatapoolAndRefusesAnUnknownOne() throws Exception {
        // A null datapool is expected to reach the server's default datapool rather than fail.
        application = StandIn.connect(60, null);
        application.login("ADM", "secret", null);
        assertTrue(application.isLoggedIn());
        // The descriptor count is taken before the refused connect, so that an equal count
        // afterwards shows the refused socket was closed.
        long openFiles = openFiles();
        // An unknown datapool is expected to be refused by the constructor itself, with
        // InternalError.
        assertRefused(JBOBExceptionIDs.InternalError, () -> StandIn.connect(60, "NOPE"));
        assertEquals("the refused connection is closed", openFiles, openFiles());
    }

    private static long openFiles() {
        // The cast works only where the platform MXBean is the Unix one, so this test needs a Unix
        // JVM and fails with ClassCastException elsewhere.
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }

    @Test
    public void sessionLogsInOnceAndOutAndRefusesWrongPasswordsAndCallsBeforeLogin() throws Exception {
        application = StandIn.connect(60, "");
        // Before any login, a call on the application is refused with NotLoggedIn, and a wrong
        // password is refused with NoAuthorization and leaves the session logged out.
        assertRefused(JBOBExceptionIDs.NotLoggedIn, () -> application.createBO("Address"));
        assertRefused(JBOBExceptionIDs.NoAuthorization, () -> application.login("ADM", "wrong", "ENG"));
        assertFalse(application.isLoggedIn());

        String osUser = System.getProperty("user.name");
        // A null password means single sign-on as the OS user, so user.name is set to ADM for this
        // one call and restored in finally, so that later tests see the real value.
        System.setProperty("user.name", "ADM");
        try {
            application.login("ADM", null, "ENG"); // single sign-on as the OS user
        } finally {
            System.setProperty("user.name", osUser);
        }
        assertTrue(application.isLoggedIn());
        // A second login on a logged-in session is refused instead of replacing the user.
        assertRefused(JBOBExceptionIDs.AlreadyLoggedIn, () -> application.login("ADM", "secret", "ENG"));

        // After logout the same connection takes a new login, here as another user, while calls in
        // between are refused.
        application.logout();
        assertRefused(JBOBExceptionIDs.NotLoggedIn, () -> application.createBO("Address"));
        application.login("DEMO", "demo", "ENG");
        // shutdown ends both the login and the connection, so both checks below turn false.
        application.shutdown();
        assertFalse(application.isLoggedIn());
        assertFalse(application.isServerAlive());
    }

    @Test
    public void serverStateIsAliveWithVersionUntilTheIdleConnectionIsDropped() throws Exception {
        // A 1 second timeout, so the sleep below leaves the connection idle longer than the server
        // allows.
        application = StandIn.connect(1, "PEN323");
        // The version is readable before login, and the test expects the dotted V5.2.1 as the
        // integer 521.
        assertEquals("V5.2.1", application.getServerVersion()); // before login too
        assertEquals(521, application.getServerVersionAsInteger());
        application.login("ADM", "secret", "ENG");
        assertTrue(application.isServerAlive());
        // After 2.5 seconds idle, past the 1 second timeout, the server has closed the socket, so
        // the server is no longer alive and the login is gone.
        Thread.sleep(2500);
        assertFalse(application.isServerAlive());
        assertFalse(application.isLoggedIn());
    }

    @Test
    public void serverMessagesTellWhyTheLastCallFailed() throws Exception {
        application = StandIn.login();
        // After a refused call, getMessage and getMessageID report the reason for that call, here
        // the NOT_FOUND_IN code for an unknown BO name.
        assertRefused(JBOBExceptionIDs.NotFound, () -> application.createBO("Nothing"));
        assertEquals("Supplied Parameters are incorrect or ambiguous", application.getMessage());
        assertEquals(PsipentaCppExceptionIDs.NOT_FOUND_IN, application.getMessageID());
    }

    @Test
    public void textTypesAndEnumerationsComeInTheAskedLanguage() throws Exception {
        application = StandIn.login();
        // The third argument caps the length, and 0 leaves the text whole: 6 cuts Responsibility
        // group to Respon. A null or empty language falls back to the server's default language,
        // English here.
        assertEquals("Zustaendigkeitsgruppe", application.getTextType("RGROUP", "DEU", 0));
        assertEquals("Responsibility group", application.getTextType("RGROUP", null, 0));
        assertEquals("Respon", application.getTextType("RGROUP", "", 6));

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        // The two lists are filled in step, one key and one name per entry, and each name is cut
        // to at most 5 characters, giving Stuec and Kilog.
        application.getTextEnum("UNIT", "DEU", 5, keys, names);
        assertEquals(Arrays.asList("PC", "KG"), keys);
        assertEquals(Arrays.asList("Stuec", "Kilog"), names);
        // A language the text type has no entry for is refused with MissingLanguage rather than
        // falling back.
        assertRefused(JBOBExceptionIDs.MissingLanguage, () -> application.getTextType("RGROUP", "FRA", 0));
    }

    @Test
    public void verifyPasswordChecksUserAndPassword() throws Exception {
        application = StandIn.login();
        // A wrong password gives false rather than an exception.
        assertTrue(application.verifyPassword("DEMO", "demo"));
        assertFalse(application.verifyPassword("DEMO", "secret"));
    }

    @Test
    public void businessObjectsAreCreatedNamedAndDestroyed() throws Exception {
        application = StandIn.login();
        PsipentaBO address = application.createBO("Address");
        assertEquals("Address", address.getShortName());
        // The BO links back to the very application object that created it.
        assertSame(application, address.getApplication());

        PsipentaDetail detail = address.getDetail();
        // Setting a detail field leaves unsaved content, so destroyBO with force false is refused
        // with ContentUnsaved and only force true goes through.
        detail.setFieldContent("Name", "unsaved");
        assertRefused(JBOBExceptionIDs.ContentUnsaved, () -> application.destroyBO(address, false));
        application.destroyBO(address, true);
        // Once the BO is destroyed, calls on it and on its windows are refused with
        // AlreadyDestroyed.
        assertRefused(JBOBExceptionIDs.AlreadyDestroyed, () -> address.getShortName());
        assertRefused(JBOBExceptionIDs.AlreadyDestroyed, () -> detail.getFieldContent("Name", null, 0));
    }

    @Test
    public void windowsNavigateFromFilterToOverviewAndDetail() throws Exception {
        application = StandIn.login();
        PsipentaBO address = application.createBO("Address");
        // A fresh city value, so that the City filter below finds only the record saved in this
        // test.
        String city = StandIn.key("Navigation");
        StandIn.save(address, ADDRESS, StandIn.key("N"), "Miller", city);

        PsipentaFilter filter = address.getFilter();
        PsipentaOverview overview = address.getOverview();
        PsipentaDetail detail = address.getDetail();
        assertEquals(PsipentaWindowTypes.Filter, filter.getWindowType());
        assertEquals(PsipentaWindowTypes.Overview, overview.getWindowType());
        assertEquals(PsipentaWindowTypes.Detail, detail.getWindowType());
        assertSame(address, overview.getBO());

        // Navigation starts from the filter, and each goto below is expected to make its target
        // the active window.
        address.setActiveWindow(filter);
        assertSame(filter, address.getActiveWindow());
        filter.setFieldContent("City", city);
        filter.gotoOverview();
        assertSame(overview, address.getActiveWindow());
        // Row 1 selected in context 0 is the row that gotoDetail(0) opens, which is the Miller
        // record.
        overview.select(1, 0);
        overview.gotoDetail(0);
        assertSame(detail, address.getActiveWindow());
        assertEquals("Miller", detail.getFieldContent("Name", null, 0));

        detail.clear();
        address.setActiveWindow(filter);
        // Going from the filter straight to the detail skips the overview and shows the first
        // record that matches the filter.
        filter.gotoDetail(0);
        assertSame(detail, address.getActiveWindow());
        assertEquals(city, detail.getFieldContent("City", null, 0));
    }

    @Test
    public void fieldsAreWrittenAndReadWithFormatAndRow() throws Exception {
        application = StandIn.login();
        PsipentaBO order = application.createBO("Order");
        String city = StandIn.key("Fields");
        PsipentaDetail detail = order.getDetail();
        // Written with the prefixed name Order-Total, which getActiveField reports as given, and
        // read with the plain name Total; the %.2f format turns 12.5 into 12.50.
        detail.setFieldContent("Order-Total", "12.5");
        assertEquals("Order-Total", detail.getActiveField());
        assertEquals("12.50", detail.getFieldContent("Total", "%.2f", 0));
        detail.clear();
        // After clear, an unset field reads as null, not as an empty string.
        assertNull(detail.getFieldContent("Total", null, 0));

        // 9000 chars is more than one 8190-char transfer block holds, and the different last char
        // makes a value cut at a block edge fail the compare.
        char[] longValue = new char[9000];
        Arrays.fill(longValue, 'x');
        longValue[8999] = 'y';
        detail.setFieldContent("Customer", new String(longValue));
        assertEquals(new String(longValue), detail.getFieldContent("Customer", null, 0));

        PsipentaBO address = application.createBO("Address");
        StandIn.save(address, ADDRESS, StandIn.key("F"), "Miller", city);
        StandIn.save(address, ADDRESS, StandIn.key("F"), "Smith", city);
        address.setActiveWindow(address.getFilter());
        // The deprecated BO-level calls act on whichever window is active, here the filter, so the
        // BO writes and then reads the filter's City.
        address.setFieldContent("City", city); // the deprecated calls act on the active window
        assertEquals(city, address.getFieldContent("City", null, 0));
        address.getFilter().gotoOverview();
        // At the BO this is the overview's row count, 2, not the size of a selection.
        assertEquals(2, address.getArraySize(0));
        // Overview rows follow key order, and the keys come from an increasing zero-padded
        // counter, so row 2 is the second save, Smith.
        assertEquals("Smith", address.getFieldContent("Name", null, 2));
        // Rows 1 to 9 are asked for but only 2 exist, so the flat result holds 2 rows of 2 fields,
        // 4 values.
        assertArrayEquals(new String[] { "Miller", city, "Smith", city },
                address.getOverview().getFieldContents(new String[] { "Name", "City" }, null, 1, 9));
        // The range 2 to 2 with format %s returns only row 2's Name, unchanged.
        assertArrayEquals(new String[] { "Smith" }, address.getFieldContents(new String[] { "Name" }, "%s", 2, 2));
    }

    @Test
    public void overviewSelectionsAreKeptPerContext() throws Exception {
        application = StandIn.login();
        PsipentaBO address = application.createBO("Address");
        String city = StandIn.key("Selection");
        // Three matching rows, so rows 1 to 3 are valid and row 4 is out of range.
        for (int index = 0; index < 3; index++) {
            StandIn.save(address, ADDRESS, StandIn.key("S"), "Name", city);
        }
        address.getFilter().setFieldContent("City", city);
        address.getFilter().gotoOverview();
        PsipentaOverview overview = address.getOverview();
        // Selections are counted per context: row 1 goes to context 0 and rows 2 and 3 go to
        // context 1, so the sizes are 1 and 2.
        overview.select(1, 0);
        overview.selectMultiple(new int[] { 2, 3 }, 1);
        assertEquals(1, overview.getArraySize(0));
        assertEquals(2, overview.getArraySize(1));
        // Deselecting row 2 in context 1 leaves only row 3 there.
        overview.deselect(2, 1);
        assertEquals(1, overview.getArraySize(1));
        // Removing context 0's selection leaves it empty.
        overview.removeSelected(0);
        assertEquals(0, overview.getArraySize(0));
        // Row 4 is past the 3 rows and is refused with ArgumentIsWrong.
        assertRefused(JBOBExceptionIDs.ArgumentIsWrong, () -> overview.select(4, 0));
    }

    @Test
    public void detailRecordsAreReadSavedRemovedSkippedAndChanged() throws Exception {
        application = StandIn.login();
        PsipentaBO address = application.createBO("Address");
        PsipentaDetail detail = address.getDetail();
        String city = StandIn.key("Detail");
        String first = StandIn.key("D"), second = StandIn.key("D");
        StandIn.save(address, ADDRESS, first, "Miller", city);
        StandIn.save(address, ADDRESS, second, "Smith", city);

        detail.clear();
        // With the detail cleared there is neither a key nor a read record, so both save and
        // remove answer BoError.
        assertRefused(JBOBExceptionIDs.BoError, () -> detail.save());
        assertRefused(JBOBExceptionIDs.BoError, () -> detail.remove());
        detail.setFieldContent("Number", first);
        // read loads the record whose key is in Number and reports whether one was found.
        assertTrue(detail.read());
        assertEquals("Miller", detail.getFieldContent("Name", null, 0));

        address.getFilter().setFieldContent("City", city);
        // Going to the detail from a filter on this test's city makes its two records the set that
        // skip moves through, in key order: first, then second.
        address.getFilter().gotoDetail(0);
        detail.skip(PsipentaDetail.SkipToLast);
        assertEquals(second, detail.getFieldContent("Number", null, 0));
        detail.skip(PsipentaDetail.SkipToPrevious);
        assertEquals(first, detail.getFieldContent("Number", null, 0));
        detail.skip(PsipentaDetail.SkipToNext);
        assertEquals(second, detail.getFieldContent("Number", null, 0));
        // Skipping past the last record is refused with EndOfData rather than wrapping around.
        assertRefused(JBOBExceptionIDs.EndOfData, () -> detail.skip(PsipentaDetail.SkipToNext));
        detail.skip(PsipentaDetail.SkipToFirst);

        // Both calls run a named operation on the read record; the test expects Lock to set Status
        // to locked and Unlock to set it to an empty string.
        detail.detailExecute("Lock");
        assertEquals("locked", detail.getFieldContent("Status", null, 0));
        detail.execute("Unlock");
        assertEquals("", detail.getFieldContent("Status", null, 0));

        detail.remove();
        detail.setFieldContent("Number", first);
        // The removed key is no longer found, so read returns false.
        assertFalse(detail.read());

        PsipentaBO order = application.createBO("Order");
        String orderNo = StandIn.key("O");
        order.getDetail().setFieldContent("OrderNo", orderNo);
        // Saving a new Order is expected to return the detail of another BO, OrderPosition, which
        // already holds the order number and is that BO's active window.
        PsipentaDetail position = order.getDetail().save(); // a forced reference to the positions
        assertEquals("OrderPosition", position.getBO().getShortName());
        assertEquals(orderNo, position.getFieldContent("OrderNo", null, 0));
        assertSame(position, position.getBO().getActiveWindow());
    }

    @Test
    public void processWindowsRunTheirStepsOnTheDetailRecord() throws Exception {
        application = StandIn.login();
        PsipentaBO address = application.createBO("Address");
        String number = StandIn.key("P");
        StandIn.save(address, ADDRESS, number, "Miller", StandIn.key("Process"));

        PsipentaProcessWindow review = address.getProcessWindow("Review");
        assertEquals(PsipentaWindowTypes.ProcessWindow, review.getWindowType());
        // Opening a process window makes it the BO's active window at once, and gotoProcessWindow
        // from the detail makes it active again.
        assertSame(review, address.getActiveWindow());
        address.setActiveWindow(address.getDetail());
        address.getDetail().gotoProcessWindow(review);
        assertSame(review, address.getActiveWindow());

        assertEquals("Lock", review.getMethodName());
        // execute runs the current step on the detail record and moves on to the next, while skip
        // moves on without running it. After the last step the name is null and execute is
        // refused.
        review.execute();
        assertEquals("locked", address.getDetail().getFieldContent("Status", null, 0));
        assertEquals("Unlock", review.getMethodName());
        review.skip();
        assertNull(review.getMethodName());
        assertRefused(JBOBExceptionIDs.BoError, () -> review.execute());

        // exit returns the detail as the active window, and the exited window is refused from then
        // on.
        review.exit();
        assertSame(address.getDetail(), address.getActiveWindow());
        assertRefused(JBOBExceptionIDs.AlreadyDestroyed, () -> review.getMethodName());
    }

    @Test
    public void referenceBOsLookUpAndHandTheKeyBack() throws Exception {
        application = StandIn.login();
        PsipentaBO address = application.createBO("Address");
        String city = StandIn.key("Reference");
        String customer = StandIn.key("R");
        StandIn.save(address, ADDRESS, customer, "Miller", city);

        PsipentaBO order = application.createBO("Order");
        // A BO that was not made by createReferenceBO can't finish a lookup.
        assertRefused(JBOBExceptionIDs.NotCreatedByLookupReference, () -> order.finishLookupReference());
        // The Customer reference opens an Address BO; once a record is read there, finishing the
        // lookup writes its key back into the order's Customer field.
        PsipentaBO lookup = order.createReferenceBO("Customer");
        assertEquals("Address", lookup.getShortName());
        lookup.getDetail().setFieldContent("Number", customer);
        assertTrue(lookup.getDetail().read());
        lookup.finishLookupReference();
        assertEquals(customer, order.getDetail().getFieldContent("Customer", null, 0));

        String orderNo = StandIn.key("O");
        order.getDetail().setFieldContent("OrderNo", orderNo);
        // The order is saved so that the filter can find it and its row can be selected.
        order.getDetail().save();
        order.getFilter().setFieldContent("OrderNo", orderNo);
        order.getFilter().gotoOverview();
        order.getOverview().select(1, 0);
        // The collective reference opens the Address records referenced by the selected order
        // rows, so overview row 1 is the customer read above.
        PsipentaBO customers = order.getOverview().createCollectiveReferenceBO("Customer");
        assertEquals("Address", customers.getShortName());
        assertEquals("Miller", customers.getOverview().getFieldContent("Name", null, 1));
    }

    @Test
    public void serverErrorsArriveWithIdDescriptionAndTrace() throws Exception {
        application = StandIn.login();
        PsipentaBO address = application.createBO("Address");
        try {
            address.getDetail().getFieldContent("Address-Nothing", null, 0);
            fail("an unknown field must be refused");
        } catch (JBOBException e) {
            // An unknown field comes back as NotFound with the server's code, a description that
            // names the field, and a trace whose first line names the server function.
            assertEquals(JBOBExceptionIDs.NotFound, e.getID());
            assertEquals(PsipentaCppExceptionIDs.NOT_FOUND_IN, e.getDescriptionID());
            assertTrue(e.getDescription(), e.getDescription().contains("Address-Nothing"));
            assertNotNull(e.getPsipentaErrorTrace());
            assertTrue(e.getPsipentaErrorTrace()[0].startsWith("WIN2_GET_FIELD_CONTENT"));
        }
    }
}
