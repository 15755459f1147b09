/*
 * Checks the rules under the jobs that JobsTest covers: how negative result codes and server
 * exceptions become JBOBException IDs with a description ID and text, null strings in both
 * directions, the limits of single sign-on and of window state, logout invalidating a session's
 * objects, the mapping and naming of exception IDs, and the form of remote pointers. All but the
 * last two tests log in through StandIn, and those two need no server.
 */
package de.zaldevex.pen.base.jbob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static de.zaldevex.pen.base.jbob.StandIn.assertRefused;

import org.junit.Test;

import de.zaldevex.pen.base.jbob.net.RBOBRemotePointer;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest extends StandIn {
    @Test
    public void resultCodesBecomeDetailedExceptionsWithTheServerMessage() throws Exception {
        application = StandIn.login();
        PsipentaBO address = application.createBO("Address");
        PsipentaDetail detail = address.getDetail();
        detail.setFieldContent("Name", "no key");
        try {
            detail.save(); // answered with the negative result BO_ERROR
            fail("a save with an empty key must be refused");
        } catch (JBOBException e) {
            assertEquals(JBOBExceptionIDs.BoError, e.getID());
            // The description ID and text come from the server's message for the failed call, and
            // they name the empty key field.
            assertEquals(PsipentaCppExceptionIDs.NOT_PLAUSIBLE, e.getDescriptionID());
            assertTrue(e.getDescription(), e.getDescription().contains("key field Number"));
        }

        String city = StandIn.key("Skip");
        // One record for this city, so the detail opens on it and there is nothing before it to
        // skip to.
        StandIn.save(address, new String[] { "Number", "City" }, StandIn.key("K"), city);
        address.getFilter().setFieldContent("City", city);
        address.getFilter().gotoDetail(0);
        try {
            detail.skip(PsipentaDetail.SkipToPrevious);
            fail("skipping before the first record must be refused");
        } catch (JBOBException e) {
            assertEquals(JBOBExceptionIDs.EndOfData, e.getID());
            assertEquals(PsipentaCppExceptionIDs.END_OF_DATA, e.getDescriptionID());
        }
    }

    @Test
    public void nullStringsGoBothWays() throws Exception {
        application = StandIn.login();
        PsipentaDetail detail = application.createBO("Address").getDetail();
        // A fresh detail has no active field, which reads back as null.
        assertNull(detail.getActiveField());
        detail.setFieldContent("City", "Hamburg");
        // Setting null replaces the earlier value, and it reads back as null rather than as an
        // empty string.
        detail.setFieldContent("City", null);
        assertNull(detail.getFieldContent("City", null, 0));
    }

    @Test
    public void singleSignOnIsOnlyForTheOperatingSystemUser() throws Exception {
        application = StandIn.connect(60, "PEN323");
        // DEMO is not the user of this process
        assertRefused(JBOBExceptionIDs.NoAuthorization, () -> application.login("DEMO", null, "ENG"));
    }

    @Test
    public void logoutInvalidatesTheSessionsObjects() throws Exception {
        application = StandIn.login();
        PsipentaBO address = application.createBO("Address");
        PsipentaFilter filter = address.getFilter();
        application.logout();
        // Logout invalidates the windows of the session's BOs, so the filter is refused with
        // AlreadyDestroyed.
        assertRefused(JBOBExceptionIDs.AlreadyDestroyed, () -> filter.gotoOverview());
    }

    @Test
    public void windowsRefuseCallsTheirStateDoesNotAllow() throws Exception {
        application = StandIn.login();
        PsipentaBO address = application.createBO("Address");
        address.getProcessWindow("Review");
        // A BO has at most one process window open at a time, so a second open while the first one
        // is still open is refused with NotNow.
        assertRefused(JBOBExceptionIDs.NotNow, () -> address.getProcessWindow("Review"));
        // gotoDetail on an overview with no selected row in that context is refused.
        assertRefused(JBOBExceptionIDs.NoSelectionSet, () -> address.getOverview().gotoDetail(0));
    }

    @Test
    public void exceptionIdsAreMappedAndNamed() {
        assertEquals(JBOBExceptionIDs.EndOfData, JBOBException.convertExceptionID(PsipentaCppExceptionIDs.END_OF_DATA));
        assertEquals(JBOBExceptionIDs.NotFound, JBOBException.convertExceptionID(PsipentaCppExceptionIDs.NOT_FOUND_IN));
        // A server code with no mapping, such as 4711, converts to -1.
        assertEquals(-1, JBOBException.convertExceptionID(4711));

        JBOBException destroyed = new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        assertEquals("This BO or window object has already been destroyed", destroyed.getMessage());
        // toString ends with the symbolic name of the ID, and a detailed exception adds its extra
        // text in parentheses after that.
        assertTrue(destroyed.toString(), destroyed.toString().endsWith("(ID = AlreadyDestroyed)"));
        JBOBException detailed = JBOBException.createDetailedException(JBOBExceptionIDs.BoError, "failed", 7, "why");
        assertTrue(detailed.toString(), detailed.toString().endsWith("(ID = BoError) (why)"));
    }

    @Test
    public void remotePointersAreThirtyTwoCharsAndZeroIsNull() throws Exception {
        RBOBRemotePointer zero = new RBOBRemotePointer("00000000000000000000000000000000");
        assertNull(zero.getPointer());
        assertEquals(new RBOBRemotePointer(null), zero);
        RBOBRemotePointer one = new RBOBRemotePointer("00000000000000000000000000000001");
        assertEquals(0, zero.compareTo(new RBOBRemotePointer(null)));
        // compareTo orders pointers by their value: 1 is above 0, and equal pointers compare as 0.
        assertEquals(1, one.compareTo(zero));
        assertEquals(-1, zero.compareTo(one));
        try {
            // A text of any length other than 32 chars is refused, and the message names the text
            // given.
            new RBOBRemotePointer("0123");
            fail("a pointer of the wrong length must be refused");
        } catch (JBOBCoreException e) {
            assertTrue(e.getMessage().contains("0123"));
        }
    }
}
