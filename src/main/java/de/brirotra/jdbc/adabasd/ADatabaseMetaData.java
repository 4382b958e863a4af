/*
 * Answers JDBC metadata questions for one AConnection by reading what is already at hand. The URL
 * and user name are rebuilt from fields of the connection given to the constructor, read-only
 * state is asked of that connection on each call, and driver version numbers come from static
 * fields of ADriver. Transaction answers are fixed in code: transactions are reported as
 * supported, READ_COMMITTED is the default level, and the five level constants named in the switch
 * are accepted. Every other method in this class throws SQLFeatureNotSupportedException, so a
 * generic tool that walks the metadata must catch that exception call by call. Besides the
 * connection reference the object holds no state, so its answers follow the connection's fields as
 * they stand when asked.
 */
package de.brirotra.jdbc.adabasd;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * What the connection and the driver know of the database: URL, user, versions and the
 * transaction support.
 */
public class ADatabaseMetaData implements DatabaseMetaData {
    /**
     * The connection these answers describe. getConnection hands back this same object, and
     * getURL, getUserName and isReadOnly read it at call time, so nothing is copied when the
     * object is built.
     */
    AConnection connection;

    /**
     * Only keeps the reference; no connection field is read here, so a null argument is accepted
     * and first fails in a method that dereferences it.
     */
    public ADatabaseMetaData(AConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns the very object passed to the constructor, typed as java.sql.Connection, so the
     * caller gets the same connection back and not a wrapper.
     */
    public Connection getConnection() throws SQLException {
        return connection;
    }

    public String getURL() throws SQLException {
        return "jdbc:adabasd://" + connection.hostname + ":" + connection.port + "/"
            + connection.databasename;
    }

    /**
     * Returns the connection's user name field as it stands at the time of the call.
     */
    public String getUserName() throws SQLException {
        return connection.username;
    }

    /**
     * Delegates to the connection's own isReadOnly, so this answer and the connection's answer
     * cannot differ.
     */
    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    /**
     * Read from a static field of ADriver, so every metadata object in the JVM reports the same
     * number as the driver class.
     */
    public int getDriverMajorVersion() {
        return ADriver.majorVersion;
    }

    /**
     * Minor part of the same version; getDriverVersion joins it with three further ADriver fields.
     */
    public int getDriverMinorVersion() {
        return ADriver.minorVersion;
    }

    public String getDriverVersion() throws SQLException {
        return ADriver.majorVersion + "." + ADriver.minorVersion + "."
            + ADriver.correctionLevel + "." + ADriver.patchLevel;
    }

    /**
     * A fixed answer: the connection is not consulted, so this stays READ_COMMITTED whatever level
     * has been set on it.
     */
    public int getDefaultTransactionIsolation() throws SQLException {
        return AConnection.TRANSACTION_READ_COMMITTED;
    }

    /**
     * A fixed true; nothing is asked of the connection or the server.
     */
    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    /**
     * Exactly the five constants listed as cases, reached through AConnection, give true, and any
     * other int falls to default and gives false. TRANSACTION_NONE is among the accepted five, so
     * a caller asking about it is told it is supported.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        switch( level ) {
        case AConnection.TRANSACTION_NONE:
        case AConnection.TRANSACTION_READ_UNCOMMITTED:
        case AConnection.TRANSACTION_READ_COMMITTED:
        case AConnection.TRANSACTION_REPEATABLE_READ:
        case AConnection.TRANSACTION_SERIALIZABLE:
            return true;
        default:
            return false;
        }
    }

    /**
     * From here to the end of the class each method throws SQLFeatureNotSupportedException, a
     * subclass of SQLException. Callers that already catch SQLException therefore also catch
     * these; none of them returns a default such as false, 0 or an empty result.
     */
    public boolean allProceduresAreCallable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean allTablesAreSelectable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The four questions on where NULLs sort all throw, so NULL ordering in ORDER BY cannot be
     * learned from this class.
     */
    public boolean nullsAreSortedHigh() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean nullsAreSortedLow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean nullsAreSortedAtStart() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean nullsAreSortedAtEnd() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Product name, product version and driver name throw, while getDriverVersion and the two int
     * driver getters above answer. A tool that prints a banner from all of them fails at the first
     * of these three.
     */
    public String getDatabaseProductName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getDatabaseProductVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getDriverName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Questions on local file storage throw as well, so tools that ask how data is stored get no
     * answer here.
     */
    public boolean usesLocalFiles() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean usesLocalFilePerTable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The identifier case questions throw, for quoted and unquoted names alike. Code that
     * normalises table or column names before using them cannot learn here whether the server
     * stores them upper, lower or mixed case.
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesUpperCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesLowerCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesMixedCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The identifier quote string is not reported, so code that builds quoted SQL from metadata
     * has to obtain its quote character elsewhere.
     */
    public String getIdentifierQuoteString() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Keyword and function lists throw, so callers receive no list at all, not even an empty
     * string.
     */
    public String getSQLKeywords() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getNumericFunctions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getStringFunctions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getSystemFunctions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getTimeDateFunctions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getSearchStringEscape() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getExtraNameCharacters() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The SQL feature flags from here through the outer join questions throw, ALTER TABLE,
     * aliasing, ORDER BY and GROUP BY forms and LIKE escapes included.
     */
    public boolean supportsAlterTableWithAddColumn() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsColumnAliasing() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean nullPlusNonNullIsNull() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsConvert() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Throws for every pair of type codes, exactly like the no-argument form above it.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsTableCorrelationNames() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsExpressionsInOrderBy() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsOrderByUnrelated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsGroupBy() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsGroupByUnrelated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsGroupByBeyondSelect() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsLikeEscapeClause() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsMultipleResultSets() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsMultipleTransactions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsNonNullableColumns() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The grammar and ANSI-92 conformance levels throw, so a tool that picks an SQL dialect from
     * them gets no level to go on.
     */
    public boolean supportsMinimumSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCoreSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsExtendedSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsANSI92FullSQL() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The three outer join questions throw as well, so no outer join form is reported either way.
     */
    public boolean supportsOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsFullOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsLimitedOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The names for schema, procedure and catalog, and the catalog separator and its position,
     * throw, so tools cannot build qualified names from metadata.
     */
    public String getSchemaTerm() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getProcedureTerm() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getCatalogTerm() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isCatalogAtStart() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getCatalogSeparator() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The questions on where schema and catalog names may appear, in DML, procedure calls, table,
     * index and privilege definitions, all throw.
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Positioned delete and update, SELECT FOR UPDATE and stored procedure support are not
     * reported; each question throws.
     */
    public boolean supportsPositionedDelete() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsPositionedUpdate() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSelectForUpdate() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsStoredProcedures() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Subquery and UNION support questions throw, for every subquery position and for both UNION
     * forms.
     */
    public boolean supportsSubqueriesInComparisons() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSubqueriesInExists() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSubqueriesInIns() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsCorrelatedSubqueries() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsUnion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsUnionAll() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Whether cursors and statements stay open across commit or rollback is not reported; all four
     * questions throw.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The size and count limits down to getMaxUserNameLength throw instead of returning a number,
     * so no limit, not even 0, is reported for literals, names, columns, rows, statements or
     * connections.
     */
    public int getMaxBinaryLiteralLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxCharLiteralLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnsInGroupBy() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnsInIndex() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnsInOrderBy() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnsInSelect() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxColumnsInTable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxConnections() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxCursorNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxIndexLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxSchemaNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxProcedureNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxCatalogNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxRowSize() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxStatementLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxStatements() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxTableNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxTablesInSelect() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxUserNameLength() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * How data definition statements act inside a transaction is not reported; all four questions
     * throw.
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The catalog queries from getProcedures to getIndexInfo throw rather than returning a
     * ResultSet, so nothing in this class builds an AResultSet for tables, columns, keys,
     * privileges or indexes.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String types[]) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getSchemas() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getCatalogs() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getTableTypes() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Row identifier, version column and key queries throw for every table, scope and nullable
     * flag passed in.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The type list is not available, so tools that map SQL types through getTypeInfo get the
     * exception.
     */
    public ResultSet getTypeInfo() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Result set capabilities throw for every type and concurrency passed in, TYPE_FORWARD_ONLY
     * included, although AResultSet moves only forward through next().
     */
    public boolean supportsResultSetType(int type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The visibility and detection questions for own and others' updates, deletes and inserts
     * throw for every result set type.
     */
    public boolean ownUpdatesAreVisible(int type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean ownDeletesAreVisible(int type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean ownInsertsAreVisible(int type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean othersUpdatesAreVisible(int type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean othersDeletesAreVisible(int type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean othersInsertsAreVisible(int type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean updatesAreDetected(int type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean deletesAreDetected(int type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean insertsAreDetected(int type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Batch support is not reported; the question throws rather than answering either way.
     */
    public boolean supportsBatchUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Savepoints, named parameters, multiple open results and generated keys are not reported;
     * each question throws.
     */
    public boolean supportsSavepoints() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsNamedParameters() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsMultipleOpenResults() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsGetGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Super types, super tables and attributes throw, like the other catalog queries above.
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Holdability questions throw, both for a given holdability and for the default one.
     */
    public boolean supportsResultSetHoldability(int holdability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Database and JDBC version numbers throw, unlike the driver version getters near the top of
     * the class.
     */
    public int getDatabaseMajorVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getDatabaseMinorVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getJDBCMajorVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getJDBCMinorVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The SQLSTATE convention in use is not reported, so callers cannot tell from here how to read
     * error codes.
     */
    public int getSQLStateType() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean locatorsUpdateCopy() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean supportsStatementPooling() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * RowId lifetime throws, in line with the RowId getters of AResultSet, which throw too.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Stored function call syntax, auto-commit failure handling, client info properties and
     * function catalogs all throw.
     */
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getClientInfoProperties() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Pseudo column lists and whether generated keys are always returned throw as well.
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean generatedKeyAlwaysReturned() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * unwrap and isWrapperFor throw even for DatabaseMetaData itself, so pools or frameworks that
     * probe with isWrapperFor before unwrapping get the exception, not false.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
