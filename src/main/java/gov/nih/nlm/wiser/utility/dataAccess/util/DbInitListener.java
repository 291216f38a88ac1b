package gov.nih.nlm.wiser.utility.dataAccess.util;

/**
 * Told when {@link DatabaseHelper} has finished setting up the database.
 */
public interface DbInitListener {

    /**
     * @param initSuccessful true when the database was set up
     */
    void initComplete(boolean initSuccessful);
}
