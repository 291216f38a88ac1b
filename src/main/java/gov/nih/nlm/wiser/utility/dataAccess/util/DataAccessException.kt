package gov.nih.nlm.wiser.utility.dataAccess.util

/**
 * A failure to read data from the database.
 */
class DataAccessException : Exception()
