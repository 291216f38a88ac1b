package gov.nih.nlm.wiser.utility.dataAccess.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This builder adds clauses to one selection and joins them with " AND ". Selection args are kept
 * in the same order as the "?" placeholders they fill.
 */
public class UtilityQueryBuilder extends SQLiteQueryBuilder {
    /**
     * The wild card to use in the WISER app.
     */
    public static final String WISER_WILD_CARD = "*";

    /**
     * The wild card used by the database in like clauses.
     */
    public static final String DATABASE_WILD_CARD = "%";

    /**
     * This list is null until the first bound argument is added, and query then passes null args.
     */
    private List<String> mSelectionArgList;
    private StringBuilder mSelection = new StringBuilder();
    private String[] mProjectionIn;
    private String mGroupBy;
    private String mHaving;
    private String mSortOrder;
    private String mLimit;

    /**
     * Construct a query.
     */
    public UtilityQueryBuilder() {
        super();
    }

    /**
     * Construct query with factor table and fields.
     *
     * @param pTables      The tables to query.
     * @param pProjectionIn The fields to return.
     */
    public UtilityQueryBuilder(String pTables, String[] pProjectionIn) {
        // This leaves the selection empty and the args null until parameters are added.
        this(pTables, pProjectionIn, null, null, null, null, null);
    }

    /**
     * Construct query with full set of parameters.
     *
     * @param pTables        The tables to query.
     * @param pProjectionIn   The fields to return.
     * @param pSelection     The selection.
     * @param pSelectionArgs The selection args.
     * @param pGroupBy       The group by.
     * @param pHaving        The having.
     * @param pSortOrder     The sort order.
     */
    public UtilityQueryBuilder(
            String pTables,
            String[] pProjectionIn,
            String pSelection,
            String[] pSelectionArgs,
            String pGroupBy,
            String pHaving,
            String pSortOrder) {

        setTables(pTables);

        mProjectionIn = pProjectionIn;

        if (pSelection != null) {
            mSelection = new StringBuilder(pSelection);
        }

        // The args are copied into a mutable list so that later add calls can append to it without
        // touching the caller's array.
        mSelectionArgList = pSelectionArgs != null
                ? new ArrayList<String>(Arrays.asList(pSelectionArgs))
                : null;
        mGroupBy = pGroupBy;
        mHaving = pHaving;
        mSortOrder = pSortOrder;
    }

    /**
     * Set the group by.
     *
     * @param pGroupBy The group by.
     */
    public void setGroupBy(String pGroupBy) {
        mGroupBy = pGroupBy;
    }

    /**
     * Set having.
     *
     * @param pHaving The having.
     */
    public void setHaving(String pHaving) {
        mHaving = pHaving;
    }

    /**
     * Set the projection to return.
     *
     * @param pProjectionIn The array of fields to return.
     */
    public void setProjectionIn(String[] pProjectionIn) {
        mProjectionIn = pProjectionIn;
    }

    /**
     * Set the selection. As this is set, you must set the args in order
     * as you would for a prepared statement.
     *
     * @param pSelection The selection string.
     */
    public void setSelection(String pSelection) {
        // This replaces every clause added so far but keeps the existing args. The args may need
        // resetting to stay aligned with the placeholders.
        mSelection = new StringBuilder(pSelection);
    }

    /**
     * Set the selection args.
     *
     * @param pSelectionArgs The select args array.
     */
    public void setSelectionArgs(String[] pSelectionArgs) {
        mSelectionArgList =
                pSelectionArgs != null ? new ArrayList<String>(Arrays.asList(pSelectionArgs)) : null;
    }

    /**
     * The the sort order.
     *
     * @param pSortOrder The sort order.
     */
    public void setSortOrder(String pSortOrder) {
        mSortOrder = pSortOrder;
    }

    /**
     * Set the limit.
     *
     * @param pLimit The limit.
     */
    public void setLimit(String pLimit) {
        mLimit = pLimit;
    }

    /**
     * Add equality parameter.
     *
     * @param pDbColumn The database column to check.
     * @param pTarget   The target value.
     */
    public void addParameter(String pDbColumn, String pTarget) {
        StringBuilder param = new StringBuilder(pDbColumn);
        // A null target becomes "is NULL" with no placeholder. addParameters drops the null, so
        // the args stay aligned.
        if (pTarget != null) {
            param.append(" = ?");
        } else {
            param.append(" is NULL");
        }

        addParameters(param.toString(), pTarget);
    }

    /**
     * Add equality parameter.
     *
     * @param pDbColumn The database column to check.
     * @param pTarget   The target value.
     */
    public void addParameter(String pDbColumn, int pTarget) {
        // The int is bound as text, for example 5 becomes "5".
        addParameter(pDbColumn, String.valueOf(pTarget));
    }

    /**
     * Add parameter requiring +/- range.
     *
     * @param pDbColumn The database column to check.
     * @param pTarget   The target value.
     * @param pRange    The range.
     */
    public void addParameter(String pDbColumn, double pTarget, double pRange) {
        // Both values are bound as text and cast back to float. For example, target 10.0 with
        // range 0.5 matches values strictly between 9.5 and 10.5.
        String paramStr = "abs(" + pDbColumn + " - cast(? as float))"
                + " < cast(? as float)";

        addParameters(paramStr, String.valueOf(pTarget), String.valueOf(pRange));
    }

    /**
     * Add equality parameter.
     *
     * @param pDbColumn The database column to check.
     * @param pTarget   The target value.
     */
    public void addParameter(String pDbColumn, double pTarget) {
        // The double is bound by its Java string form, for example 2 becomes "2.0". This can
        // differ from how the column stores the value.
        addParameter(pDbColumn, String.valueOf(pTarget));
    }

    /**
     * Add like parameter.
     *
     * @param pDbColumn The database column to check.
     * @param pTarget   The target value.
     */
    public void addLikeParameter(String pDbColumn, String pTarget) {
        if (mSelection.length() != 0) {
            mSelection.append(" AND ");
        }

        mSelection.append(pDbColumn);

        if (pTarget != null) {
            mSelection.append(" like ?");

            if (mSelectionArgList == null) {
                mSelectionArgList = new ArrayList<String>();
            }
            mSelectionArgList.add(pTarget);
        } else {
            // A null target checks for a null column and binds no argument, as addParameter does.
            mSelection.append(" is NULL");
        }
    }

    /**
     * Add not equal parameter.
     *
     * @param pDbColumn The database column to check.
     * @param pTarget   The target value.
     */
    public void addNotEqualParameter(String pDbColumn, String pTarget) {
        // This checks for an empty selection in the same way the length check does elsewhere.
        if (!StringUtils.isEmpty(mSelection)) {
            mSelection.append(" AND ");
        }

        mSelection.append(pDbColumn);

        if (pTarget != null) {
            mSelection.append(" != ?");

            if (mSelectionArgList == null) {
                mSelectionArgList = new ArrayList<String>();
            }
            mSelectionArgList.add(pTarget);
        } else {
            // A null target checks for a non-null column and binds no argument.
            mSelection.append(" is NOT NULL");
        }
    }

    /**
     * Do the query.
     *
     * @param pDatabase The database to query.
     * @return The cursor.
     */
    public Cursor query(SQLiteDatabase pDatabase) {
        // The inherited query formats this object's own state, including the limit that the
        // constructors never set.
        return query(
                pDatabase,
                mProjectionIn,
                mSelection.toString(),
                getSelectionArgs(),
                mGroupBy,
                mHaving,
                mSortOrder,
                mLimit);
    }

    /**
     * Converts selection list to array.
     *
     * @return Returns the selection arguments as an array.
     */
    private String[] getSelectionArgs() {
        return mSelectionArgList != null
                ? mSelectionArgList.toArray(new String[] {})
                : null;
    }

    /**
     * Adds a parameter to the query. It can be inside a Where clause.
     *
     * @param pClause  Where clause.
     * @param pParams Parameters.
     */
    private void addParameters(String pClause, String... pParams) {
        // The separator is added only after the first clause, so a single clause has no leading "
        // AND ".
        if (mSelection.length() != 0) {
            mSelection.append(" AND ");
        }

        if (mSelectionArgList == null) {
            mSelectionArgList = new ArrayList<String>();
        }

        mSelection.append(pClause);

        // Adds each parameter.
        List<String> params = new ArrayList<String>();
        for (String param : pParams) {
            // Null values are skipped so that clauses such as "is NULL", which have no
            // placeholder, do not add args.
            if (param != null) {
                params.add(param);
            }
        }
        mSelectionArgList.addAll(params);
    }
}
