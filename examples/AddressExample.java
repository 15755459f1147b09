/*
 * Runs one pass through the Address business object on the server named by host and port on the
 * command line: logs in, saves two records through the detail window, lists them through filter
 * and overview, opens the first overview row in the detail and removes it, and prints the error
 * given for a save with an empty key. The filter has to move to the overview before rows are read,
 * and a row has to be selected before the overview moves to the detail.
 */
import de.zaldevex.pen.base.jbob.JBOBException;
import de.zaldevex.pen.base.jbob.PsipentaApplicationImpl;
import de.zaldevex.pen.base.jbob.PsipentaBO;
import de.zaldevex.pen.base.jbob.PsipentaDetail;
import de.zaldevex.pen.base.jbob.PsipentaFilter;
import de.zaldevex.pen.base.jbob.PsipentaOverview;

import java.net.InetAddress;

/**
 * Example: saves two addresses, lists them, opens and removes one, and shows the refusal of an empty key.
 * Usage: java -cp target/classes examples/AddressExample.java HOST PORT
 */
public class AddressExample {
    public static void main(String[] args) throws Exception {
        // 60 is the timeout and null the datapool, the same two arguments that StandIn.connect
        // passes to this constructor.
        PsipentaApplicationImpl application = new PsipentaApplicationImpl(InetAddress.getByName(args[0]),
                Integer.parseInt(args[1]), 60, null);
        try {
            application.login("ADM", "secret", "ENG");
            System.out.println("Logged in to RemoteBOB server " + application.getServerVersion());
            PsipentaBO address = application.createBO("Address");

            // save two addresses through the detail window
            PsipentaDetail detail = address.getDetail();
            String[][] addresses = { { "1001", "Miller", "Hamburg" }, { "1002", "Smith", "Berlin" } };
            for (String[] values : addresses) {
                // Clearing first keeps the second record from starting out with the first one's
                // values.
                detail.clear();
                // The fields are set here under names with the Address- prefix, while the reads
                // below use the plain names Number, Name and City.
                detail.setFieldContent("Address-Number", values[0]);
                detail.setFieldContent("Address-Name", values[1]);
                detail.setFieldContent("Address-City", values[2]);
                detail.save();
                System.out.println("Saved address " + values[0]);
            }

            // list them through filter and overview
            PsipentaFilter filter = address.getFilter();
            filter.clear();
            filter.gotoOverview();
            PsipentaOverview overview = address.getOverview();
            String[] fields = { "Number", "Name", "City" };
            // Rows 1 to 100 with no format come back as one flat array with three values per row,
            // so two saved rows give six values.
            String[] rows = overview.getFieldContents(fields, null, 1, 100);
            // The loop steps by fields.length, so two rows use indices 0 to 2 and 3 to 5; a null
            // answer prints nothing.
            for (int index = 0; rows != null && index < rows.length; index += fields.length) {
                System.out.println("Overview row: " + rows[index] + " " + rows[index + 1] + " " + rows[index + 2]);
            }

            // open the first one in the detail and remove it
            overview.select(1, 0);
            overview.gotoDetail(0);
            String number = detail.getFieldContent("Number", null, 0);
            System.out.println("Detail: " + number + " "
                    + detail.getFieldContent("Name", null, 0) + " " + detail.getFieldContent("City", null, 0));
            detail.remove();
            System.out.println("Removed address " + number);

            // saving with an empty key is refused
            detail.clear();
            // Only Name is set, so the key field Number stays empty and the save is refused, which
            // RulesTest expects as BoError.
            detail.setFieldContent("Name", "Nobody");
            try {
                detail.save();
            } catch (JBOBException e) {
                System.out.println("Save refused: ID " + e.getID() + ", " + e.getDescription()
                        + " (message ID " + e.getDescriptionID() + ")");
            }
            // true destroys the BO even though its detail still holds the unsaved Name set above.
            application.destroyBO(address, true);
            application.logout();
        } finally {
            application.shutdown();
        }
    }
}
