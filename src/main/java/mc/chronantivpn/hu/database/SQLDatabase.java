/*
 * Holds one JDBC connection, which the constructor opens from the CacheConf database settings and
 * uses to create the blacklist table; a failed connect closes it again and leaves the field null.
 * Each of the four public blacklist operations wraps its SQL in a Query lambda and passes it to
 * query. query runs the lambda in a platform async task against the shared connection, puts in a
 * per-operation fallback value when SQLException is thrown, and hands the result to the consumer
 * through platformUtils.callback. checkDisconnect tells callers whether the database is in use,
 * and close releases it.
 */
package mc.chronantivpn.hu.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.function.Consumer;

import mc.chronantivpn.hu.blacklist.Blacklist;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;
import mc.chronantivpn.hu.utils.ShutdownUtils;

/**
 * The blacklist in a MySQL or MariaDB table, used while connected; without a Database.Hostname, or
 * when the connection fails, the userdata file is used instead. Queries run off the main thread
 * and hand their result to the consumer through the platform callback.
 */
public class SQLDatabase {
    /**
     * Supplies async tasks, callbacks and the error channel; the constructor refuses a null one.
     */
    private final PlatformUtils platformUtils;
    /**
     * Null when no hostname is set, after a failed connect and after close. The query lambdas read
     * this field when their task runs, not when the task is queued.
     */
    private Connection connection;

    public SQLDatabase(final PlatformUtils pt) {
        // The assignment happens inside the test. A null platform shuts the plugin down through
        // ShutdownUtils before the exception is thrown, so no instance exists with a null
        // platformUtils.
        if ((platformUtils = pt) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("SQLDatabase class failed to load!");
        }
        // With an empty hostname nothing is opened and the connection stays null, so
        // checkDisconnect gives true.
        if (CacheConf.DB_HOSTNAME.isEmpty()) {
            return;
        }
        try {
            connection = DriverManager.getConnection(new StringBuilder("jdbc:mysql://").append(CacheConf.DB_HOSTNAME).append(":").append(CacheConf.DB_PORT).append("/").append(CacheConf.DB_DATABASE).toString(), CacheConf.DB_USERNAME, CacheConf.DB_PASSWORD);
            try (final Statement statement = connection.createStatement()) {
                // username is the primary key, so each name has at most one row; addBlacklist's
                // REPLACE relies on this to overwrite a reason instead of adding a second row.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS blacklist (username VARCHAR(64) NOT NULL PRIMARY KEY, reason TEXT)");
            }
            ConsoleUtils.sendInfo("&3Info! &fConnected to the database: &b" + CacheConf.DB_HOSTNAME);
        } catch (final SQLException ex) {
            ConsoleUtils.sendError("&cError! &eFailed to connect to the database, the userdata file is used: &5" + ex.getMessage());
            // close also clears the field, so a connection that opened but failed at table
            // creation is not used by later queries.
            close();
        }
    }

    /**
     * True while there is no open connection.
     */
    public boolean checkDisconnect() {
        try {
            // isClosed can itself throw; that case is treated as disconnected below.
            return connection == null || connection.isClosed();
        } catch (final SQLException ex) {
            return true;
        }
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (final SQLException ex) {
            ConsoleUtils.sendError("&cError! &eFailed to close the database: &5" + ex.getMessage());
        }
        // The field is cleared even when closing threw.
        connection = null;
    }

    /**
     * Reads every row into a LinkedHashSet in the order the result set returns them; if the query
     * fails, the consumer gets an empty set.
     */
    public boolean getBlacklists(final Consumer<LinkedHashSet<Blacklist>> consumer, final boolean checkSynchronously) {
        return query(connection -> {
            final LinkedHashSet<Blacklist> blacklisted = new LinkedHashSet<>();
            try (final PreparedStatement statement = connection.prepareStatement("SELECT username, reason FROM blacklist"); final ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    blacklisted.add(new Blacklist(result.getString("username"), result.getString("reason")));
                }
            }
            return blacklisted;
        }, new LinkedHashSet<>(), consumer, checkSynchronously);
    }

    /**
     * True when the user is on the blacklist; null when the query fails.
     */
    public boolean checkBlacklist(final String username, final Consumer<Boolean> consumer, final boolean checkSynchronously) {
        return query(connection -> {
            try (final PreparedStatement statement = connection.prepareStatement("SELECT 1 FROM blacklist WHERE username = ?")) {
                statement.setString(1, username);
                try (final ResultSet result = statement.executeQuery()) {
                    // next() is true when a row matched; with username as primary key, at most one
                    // row can match.
                    return result.next();
                }
            }
        }, null, consumer, checkSynchronously);
    }

    public boolean addBlacklist(final String username, final String reason, final Consumer<Boolean> consumer, final boolean checkSynchronously) {
        return query(connection -> {
            // REPLACE inserts a new row or overwrites the existing row for the name. Either way
            // the update count is above zero, so both cases give true.
            try (final PreparedStatement statement = connection.prepareStatement("REPLACE INTO blacklist (username, reason) VALUES (?, ?)")) {
                statement.setString(1, username);
                statement.setString(2, reason);
                return statement.executeUpdate() > 0;
            }
        }, false, consumer, checkSynchronously);
    }

    /**
     * True when a row went.
     */
    public boolean removeBlacklist(final String username, final Consumer<Boolean> consumer, final boolean checkSynchronously) {
        return query(connection -> {
            try (final PreparedStatement statement = connection.prepareStatement("DELETE FROM blacklist WHERE username = ?")) {
                statement.setString(1, username);
                // A name that was not listed deletes zero rows and gives false.
                return statement.executeUpdate() > 0;
            }
        }, false, consumer, checkSynchronously);
    }

    /**
     * Runs the query off the main thread and gives back whatever runTaskAsynchronously returns.
     * Only SQLException is turned into the failed value. checkSynchronously is passed unchanged to
     * the platform callback.
     */
    private <Value> boolean query(final Query<Value> query, final Value failed, final Consumer<Value> consumer, final boolean checkSynchronously) {
        return platformUtils.runTaskAsynchronously(() -> {
            Value value;
            try {
                value = query.run(connection);
            } catch (final SQLException ex) {
                platformUtils.sendError("&cError! &eA database query failed!", ex);
                value = failed;
            }
            // Reached after success and after an SQLException alike, so in both cases the consumer
            // gets one value.
            platformUtils.callback(consumer, value, checkSynchronously);
        });
    }

    /**
     * Lets each operation's lambda throw SQLException, which the java.util.function types do not
     * allow.
     */
    private interface Query<Value> {
        Value run(Connection connection) throws SQLException;
    }
}
