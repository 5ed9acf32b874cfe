/*
 * Keeps per-player duel totals in memory and answers leaderboard lookups against the history and
 * ranking-score tables. load seeds the cache for online players under three match types and
 * schedules refreshStats. refreshStats picks the stale entries of online players and reloads them
 * through updateStatsNow, which runs HISTORY_QUERY. Leaderboard pages and counts come from cloned
 * query templates and are kept in cachedQueries, keyed by their stringified SQL, for one minute.
 * fetchLeaderboardData returns the last cached string at once and starts at most one background
 * fetch per key, tracked in fetchInProgress. ELO lookups go to fetchEloData instead.
 */
package com.norsavo.phoenixduels.managers;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.sql.AbstractQueryBuilder;
import com.norsavo.phoenixduels.limbo.sql.QueryBuilder;
import com.norsavo.phoenixduels.limbo.sql.QueryResult;
import com.norsavo.phoenixduels.limbo.sql.SelectQueryBuilder;
import com.norsavo.phoenixduels.listeners.StatsListener;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

@Deprecated
@Getter
public class StatsManager {
    /**
     * Sums one player's history rows for one match type: Status -1 counts as a loss, 1 as a win
     * and 0 as a draw. For KdRatio, NULLIF turns zero deaths into NULL, so the division yields
     * NULL and COALESCE makes it 0, and the 1.0 factor forces non-integer division. Example: 10
     * kills and 4 deaths give 2.5, while 10 kills and 0 deaths give 0.
     */
    private static SelectQueryBuilder HISTORY_QUERY = new QueryBuilder()
            .select("UniqueId",
                    "MAX(PlayerName) as PlayerName",
                    "SUM(CASE WHEN Status = -1 THEN 1 ELSE 0 END) AS TotalLosses",
                    "SUM(CASE WHEN Status = 1 THEN 1 ELSE 0 END) AS TotalWins",
                    "SUM(CASE WHEN Status = 0 THEN 1 ELSE 0 END) AS TotalDraws",
                    "SUM(Kills) AS TotalKills",
                    "SUM(Deaths) AS TotalDeaths",
                    "COALESCE((SUM(Kills) * 1.0 / NULLIF(SUM(Deaths), 0)), 0) AS KdRatio"
            ).from("%prefix%_history_records_table")
            .where("UniqueId = ? AND MatchType = ?")
            .groupBy("UniqueId");
    /**
     * Has the same totals as HISTORY_QUERY but for every player, grouped by UniqueId, with no
     * filter. Callers clone it and add the filter, order, offset and limit. Score is kills + wins
     * - losses - deaths, so 12 kills, 5 wins, 3 losses and 7 deaths give 7.
     */
    private static SelectQueryBuilder LEADERBOARD_FETCH_QUERY = new QueryBuilder()
            .select("UniqueId",
                    "MAX(PlayerName) as PlayerName",
                    "SUM(CASE WHEN Status = -1 THEN 1 ELSE 0 END) AS TotalLosses",
                    "SUM(CASE WHEN Status = 1 THEN 1 ELSE 0 END) AS TotalWins",
                    "SUM(CASE WHEN Status = 0 THEN 1 ELSE 0 END) AS TotalDraws",
                    "SUM(Kills) AS TotalKills",
                    "SUM(Deaths) AS TotalDeaths",
                    "(SUM(Kills) + SUM(CASE WHEN Status = 1 THEN 1 ELSE 0 END) - " +
                            "SUM(CASE WHEN Status = -1 THEN 1 ELSE 0 END) - SUM(Deaths)) AS Score"
            ).from("%prefix%_history_records_table")
            .groupBy("UniqueId");
    /**
     * Counts the distinct players that have history rows. getCachedOrCountNow adds the filters to
     * a clone of it.
     */
    private static SelectQueryBuilder LEADERBOARD_COUNT_QUERY = new QueryBuilder()
            .select("COUNT(DISTINCT UniqueId) AS UniqueIdCount")
            .from("%prefix%_history_records_table");
    private final PhoenixDuels plugin;
    /**
     * Holds one entry per player UUID and match type. Guava's HashBasedTable is not synchronized,
     * so the writes in load and the iteration in refreshStats both lock on this table.
     */
    private final Table<UUID, PlayerStats.MatchType, PlayerStats> cachedStats =
            HashBasedTable.create();
    /**
     * Holds three kinds of value under one map: Integer counts and List<PlayerStats> pages, both
     * keyed by stringified SQL, and leaderboard strings keyed by buildCacheKey. Each reader casts
     * the value back to the type it stored.
     */
    private final Map<String, CachedQuery> cachedQueries = new ConcurrentHashMap<>();
    /**
     * Holds the cache keys whose background fetch is still running. A false return from add stops
     * a second concurrent fetch for the same key.
     */
    private final Set<String> fetchInProgress = ConcurrentHashMap.newKeySet();
    /**
     * Sets how old, in milliseconds, a cached PlayerStats may get before refreshStats reloads it.
     * It stays 0 until load runs.
     */
    private long delayMillis;

    public StatsManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    @SuppressWarnings("deprecation")
    public void load() {
        // Converts the configured seconds to milliseconds, so 30 becomes 30000.
        this.delayMillis = plugin.getConfiguration().getStatsUpdateInternal() * 1000L;
        plugin.getEventBus().registerListener(new StatsListener(this));
        // Gives each online player a fresh entry for RANKED, UNRANKED and CHALLENGE. put replaces
        // any entry already present for that player and type.
        for (Player player : Bukkit.getOnlinePlayers()) {
            synchronized (cachedStats) {
                cachedStats.put(player.getUniqueId(), PlayerStats.MatchType.RANKED, new PlayerStats(player.getUniqueId(),
                        player.getName(), Period.ALL, PlayerStats.MatchType.RANKED));
                cachedStats.put(player.getUniqueId(), PlayerStats.MatchType.UNRANKED, new PlayerStats(player.getUniqueId(),
                        player.getName(), Period.ALL, PlayerStats.MatchType.UNRANKED));
                cachedStats.put(player.getUniqueId(), PlayerStats.MatchType.CHALLENGE, new PlayerStats(player.getUniqueId(),
                        player.getName(), Period.ALL, PlayerStats.MatchType.CHALLENGE));
            }
        }
        // Floors the repeat interval at 20. A setting of 10 gives 66, while a setting of 2 gives
        // 13.2, which is raised to 20.
        int delayTimer = (int) Math.max(20, (plugin.getConfiguration().getStatsUpdateInternal() * 6.6));
        plugin.getScheduler().scheduleAsync(this::refreshStats, delayTimer, delayTimer);
    }

    /**
     * Collects stale entries while holding the lock, then runs the SQL on another async task so
     * the lock is not held during database calls. An entry is stale when now > updatedAt +
     * delayMillis. Entries of offline players are skipped but left in the cache.
     */
    private void refreshStats() {
        List<PlayerStats> needUpdate = new ArrayList<>();
        synchronized (cachedStats) {
            for (PlayerStats stats : cachedStats.values()) {
                if (System.currentTimeMillis() > stats.getUpdatedAt() + delayMillis) {
                    Player online = Bukkit.getPlayer(stats.getUniqueId());
                    if (online == null) {
                        continue;
                    }
                    needUpdate.add(stats);
                }
            }
        }
        if (needUpdate.size() > 0) {
            // Each entry is updated on its own, so an exception for one player is logged and the
            // loop moves on to the rest.
            Utilities.getAsyncService().execute(() -> {
                for (PlayerStats stats : needUpdate) {
                    try {
                        updateStatsNow(stats);
                    } catch (Exception ex) {
                        plugin.getLogger().error("Error refreshing player stats", ex);
                    }
                }
            });
        }
    }

    public void unload() {
    }

    /**
     * With a null type, builds a new Period.ALL object that adds up the totals of every cached
     * match type for the player. Missing types are skipped, so a player with nothing cached gets
     * all zeros. With a type, returns the live cached object, so later refreshes show through it.
     * If there is no such object, it returns a new blank one without caching it.
     */
    public PlayerStats getPlayerStats(UUID uniqueId, @Nullable PlayerStats.MatchType type) {
        if (type == null) {
            PlayerStats combined = new PlayerStats(uniqueId, getPlayerNameOrNull(uniqueId), Period.ALL, null);
            for (PlayerStats.MatchType mt : PlayerStats.MatchType.values()) {
                PlayerStats s = cachedStats.get(uniqueId, mt);
                if (s == null) continue;
                combined.setTotalLosses(combined.getTotalLosses() + s.getTotalLosses());
                combined.setTotalWins(combined.getTotalWins() + s.getTotalWins());
                combined.setTotalDraws(combined.getTotalDraws() + s.getTotalDraws());
                combined.setTotalKills(combined.getTotalKills() + s.getTotalKills());
                combined.setTotalDeaths(combined.getTotalDeaths() + s.getTotalDeaths());
            }
            return combined;
        }
        PlayerStats cached = cachedStats.get(uniqueId, type);
        return cached == null ? new PlayerStats(uniqueId, getPlayerNameOrNull(uniqueId), Period.ALL, type) : cached;
    }

    /**
     * Returns null when Bukkit gives no player, and otherwise the player's name, which may itself
     * be null.
     */
    private String getPlayerNameOrNull(UUID uniqueId) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(uniqueId);
        if (player == null) {
            return null;
        }
        return player.getName();
    }

    /**
     * Treats an entry whose updatedAt is -1 as not loaded yet and returns null for it. A missing
     * entry also returns null.
     */
    public PlayerStats getPlayerStatsOrNull(UUID uniqueId, PlayerStats.MatchType type) {
        PlayerStats cached = cachedStats.get(uniqueId, type);
        if (cached != null) {
            if (cached.getUpdatedAt() == -1) {
                return null;
            }
        }
        return cached;
    }

    /**
     * Runs HISTORY_QUERY on the calling thread with the UUID string and the lower-cased type name,
     * so the MatchType column is matched in lower case. It mutates the passed object in place and
     * needs a non-null type. No rows means the player has no history, so every total is reset to
     * 0. updatedAt is set in both cases, so refreshStats waits a full delay before retrying. A
     * SQLException goes to the caller.
     */
    public boolean updateStatsNow(PlayerStats stats) throws SQLException {
        List<QueryResult> results = HISTORY_QUERY.execute(plugin.getDatabaseProvider(),
                stats.getUniqueId().toString(), stats.getType().name().toLowerCase());
        if (!results.isEmpty()) {
            QueryResult result = results.get(0);

            stats.setTotalLosses(result.getInt("TotalLosses"));
            stats.setTotalWins(result.getInt("TotalWins"));
            stats.setTotalDraws(result.getInt("TotalDraws"));
            stats.setTotalKills(result.getInt("TotalKills"));
            stats.setTotalDeaths(result.getInt("TotalDeaths"));
        } else {
            stats.setTotalLosses(0);
            stats.setTotalWins(0);
            stats.setTotalDraws(0);
            stats.setTotalKills(0);
            stats.setTotalDeaths(0);
        }
        stats.setUpdatedAt(System.currentTimeMillis());

        return false;
    }

    /**
     * Returns the number of distinct players for a match type, optional mode and period, caching
     * the count under the stringified SQL with its bound values. On a SQLException it logs,
     * returns 0 and caches nothing.
     */
    @SuppressWarnings("unchecked")
    public int getCachedOrCountNow(PlayerStats.MatchType type, Period period, String modeId) {
        // Clones the shared template, because the where call below modifies the builder.
        SelectQueryBuilder select = LEADERBOARD_COUNT_QUERY.clone();
        // Each condition appended here is paired with a value added to queryValues in the same
        // order, so the ? marks and the bound values line up.
        StringBuilder builder = new StringBuilder("MatchType = ?");
        List<Object> queryValues = new ArrayList<>();
        queryValues.add(type.name().toLowerCase());
        if (modeId != null) {
            builder.append(" AND ModeId = ?");
            queryValues.add(modeId);
        }
        // ALL has -1 days, so it adds no CreatedAt filter. DAILY, WEEKLY and MONTHLY keep only
        // rows newer than now minus that many days.
        if (period.getDays() > 0) {
            builder.append(" AND CreatedAt >= ?");
            queryValues.add(getPeriodStartMillis(period));
        }
        select.where(builder.toString());
        String stringifiedQuery = select.stringify(queryValues.toArray());
        CachedQuery cachedQuery = cachedQueries.get(stringifiedQuery);
        if (cachedQuery != null) {
            // Cached counts are reused for one minute
            if (System.currentTimeMillis() < cachedQuery.getFetchedAt() + 60000) {
                return (int) cachedQuery.getResult();
            }
        }

        int count = 0;
        try {
            // A grouped-free COUNT returns a single row. The empty check only guards the read, and
            // count stays 0 if there is no row.
            List<QueryResult> results = select.execute(plugin.getDatabaseProvider(), queryValues.toArray());
            if (!results.isEmpty()) {
                QueryResult result = results.get(0);
                count = result.getInt("UniqueIdCount");
            }
            cachedQueries.put(stringifiedQuery, new CachedQuery(count));
        } catch (SQLException e) {
            plugin.getLogger().error("Error returning cached or count", e);
        }
        return count;
    }

    /**
     * Returns one leaderboard page for a match type, period and optional mode, cached for one
     * minute under its stringified SQL. The same list instance is handed to every caller within
     * that minute. On a SQLException it returns null and caches nothing, so callers must handle
     * null.
     */
    @SuppressWarnings("unchecked")
    public List<PlayerStats> getCachedOrFetchNow(@NonNull PlayerStats.MatchType type, @NonNull Period period, @NonNull Sorting sorting, String modeId, int startIndex, int maxRecords) {
        SelectQueryBuilder select = LEADERBOARD_FETCH_QUERY.clone();
        StringBuilder builder = new StringBuilder("MatchType = ?");
        List<Object> queryValues = new ArrayList<>();
        queryValues.add(type.name().toLowerCase());
        if (modeId != null) {
            builder.append(" AND ModeId = ?");
            queryValues.add(modeId);
        }
        if (period.getDays() > 0) {
            builder.append(" AND CreatedAt >= ?");
            queryValues.add(getPeriodStartMillis(period));
        }
        // Sorts on the chosen column descending and breaks ties by UniqueId, so equal scores keep
        // a fixed order across pages.
        select.orderBy(sorting.getColumnName() + " DESC, UniqueId ASC");
        // offset and limit pick the page: a startIndex of 20 with a maxRecords of 10 returns
        // places 21 to 30.
        select.where(builder.toString()).offset(startIndex).limit(maxRecords);
        String stringifiedQuery = select.stringify(queryValues.toArray());
        CachedQuery cachedQuery = cachedQueries.get(stringifiedQuery);
        if (cachedQuery != null) {
            // Cached pages are reused for one minute
            if (System.currentTimeMillis() < cachedQuery.getFetchedAt() + 60000) {
                return (List<PlayerStats>) cachedQuery.getResult();
            }
        }

        try {
            List<PlayerStats> stats = new ArrayList<>();
            List<QueryResult> results = select.execute(plugin.getDatabaseProvider(), queryValues.toArray());
            if (!results.isEmpty()) {
                for (QueryResult result : results) {
                    // Logs and skips a row that fails to parse, such as one with an unparsable
                    // UniqueId, so a page can come back shorter than maxRecords.
                    try {
                        PlayerStats player = new PlayerStats(
                                UUID.fromString(result.getString("UniqueId")),
                                result.getString("PlayerName"), Period.ALL, type);
                        player.setTotalLosses(result.getInt("TotalLosses"));
                        player.setTotalWins(result.getInt("TotalWins"));
                        player.setTotalDraws(result.getInt("TotalDraws"));
                        player.setTotalKills(result.getInt("TotalKills"));
                        player.setTotalDeaths(result.getInt("TotalDeaths"));
                        player.setUpdatedAt(System.currentTimeMillis());
                        stats.add(player);
                    } catch (Exception e) {
                        plugin.getLogger().error("Error returning info", e);
                    }
                }
            }
            cachedQueries.put(stringifiedQuery, new CachedQuery(stats));
            return stats;
        } catch (SQLException e) {
            plugin.getLogger().error("Error returning info", e);
            return null;
        }
    }

    /**
     * Returns either the score or the player name at a 1-based rank, or for the requester when
     * rank is -1, and returns "N/A" when there is nothing to show.
     */
    private String fetchEloData(OfflinePlayer requester, @Nullable String modeId, int rank, String returnType) {
        List<Object> queryValues = new ArrayList<>();
        AbstractQueryBuilder queryBuilder;

        // Without a mode, averages the score over every mode that allows a ranked player mode,
        // counting the default rating for each mode the player has no row in. Example: with 3
        // modes, a default of 1000 and 1200 in one mode, the result is (1200 + 2*1000)/3 =
        // 1066.67, rounded to 2 places.
        if (modeId == null) {
            // Filter modes that allow any ranked player mode
            List<String> validModes = Duels.getModesManager().getModes().stream()
                    .filter(mode -> mode.getAllowedPlayerType().stream()
                            .anyMatch(pm -> pm == PlayerMode.RANKED_SOLO || pm == PlayerMode.RANKED_DUO || pm == PlayerMode.RANKED_TRIO || pm == PlayerMode.RANKED_QUAD))
                    .map(mode -> mode.getIdentifier().toLowerCase())
                    .collect(Collectors.toList());

            int defaultRating = Duels.getEloRanking().getDefaultRating();
            int modeCount = validModes.size();

            StringBuilder sql = new StringBuilder();
            // Each IN list gets one ? per valid mode, which is why validModes is added to
            // queryValues twice.
            sql.append("SELECT UniqueId, ")
                    .append("ROUND((SUM(CASE WHEN ArenaModeId IN (")
                    .append(validModes.stream().map(m -> "?").collect(Collectors.joining(", ")))
                    .append(") THEN Score ELSE 0 END) + ")
                    .append(defaultRating).append(" * (").append(modeCount).append(" - COUNT(DISTINCT CASE WHEN ArenaModeId IN (")
                    .append(validModes.stream().map(m -> "?").collect(Collectors.joining(", ")))
                    .append(") THEN ArenaModeId END))) / ").append(modeCount).append(", 2) AS Score ")
                    .append("FROM ").append(plugin.getDatabaseProvider().formatTableName("%prefix%_ranking_score_table")).append(" ");

            String whereCondition = "";
            // When rank is -1 and there is a requester, the query is narrowed to that player, and
            // the row read is the first one.
            if (rank == -1 && requester != null) {
                whereCondition = "WHERE UniqueId = ?";
                queryValues.add(requester.getUniqueId().toString());
            }

            if (!whereCondition.isEmpty()) {
                sql.append(whereCondition).append(" ");
            }

            sql.append("GROUP BY UniqueId ")
                    .append("ORDER BY Score DESC, UniqueId ASC");
            // LIMIT rank fetches the top rank rows, and the wanted row is the last one, at index
            // rank - 1.
            if (rank > 0) {
                sql.append(" LIMIT ").append(rank);
            }

            queryValues.addAll(0, validModes); // For CASE WHEN in SELECT
            queryValues.addAll(validModes);    // For COUNT DISTINCT
            queryBuilder = new QueryBuilder().raw(sql.toString());
        } else {

            // With a mode, reads the stored Score for that mode directly, with no averaging.
            SelectQueryBuilder selectBuilder = new QueryBuilder()
                    .select("UniqueId", "Score")
                    .from("%prefix%_ranking_score_table");

            String whereCondition = "";

            if (rank == -1 && requester != null) {
                whereCondition = "ArenaModeId = ? AND UniqueId = ?";
                queryValues.add(modeId);
                queryValues.add(requester.getUniqueId().toString());
            } else if (modeId != null) {
                whereCondition = "ArenaModeId = ?";
                queryValues.add(modeId);
            }

            if (!whereCondition.isEmpty()) {
                selectBuilder.where(whereCondition);
            }

            selectBuilder.orderBy("Score DESC, UniqueId ASC");

            if (rank > 0) {
                selectBuilder.limit(rank);
            }

            queryBuilder = selectBuilder;
        }

        try {
            List<QueryResult> results = queryBuilder.execute(plugin.getDatabaseProvider(), queryValues.toArray());

            // Returns "N/A" when the table has fewer players than the rank asked for, such as rank
            // 5 with 3 rows.
            if (results.isEmpty() || (rank > 0 && results.size() < rank)) {
                return "N/A";
            }

            QueryResult result = rank == -1 ? results.get(0) : results.get(rank - 1);

            // Handle returnType: value or name
            if ("value".equalsIgnoreCase(returnType)) {
                Object rawScore = result.getObject("Score");
                // Truncates the score to a whole number, so 1066.67 is shown as 1066. A
                // non-numeric value is shown as 0.
                long score = rawScore instanceof Number ? ((Number) rawScore).longValue() : 0L;
                return Long.toString(score);
            } else {
                // Takes the name from Bukkit's offline player rather than the table, and returns
                // "N/A" if it is unknown.
                OfflinePlayer player = Bukkit.getOfflinePlayer(UUID.fromString(result.getString("UniqueId")));
                if (player == null || player.getName() == null) {
                    return "N/A";
                }
                return player.getName();
            }
        } catch (SQLException e) {
            plugin.getLogger().error("Error fetching elo", e);
            return "N/A";
        }
    }


    /**
     * Never blocks on the database: the first call for a key returns "N/A" and starts a fetch, and
     * later calls get the cached string. Once the configured interval in seconds has passed, the
     * old value is still returned while a new fetch runs. A null fetch result is not cached, so
     * the next call tries again.
     */
    public String fetchLeaderboardData(OfflinePlayer requester, Period period, PlayerStats.MatchType matchType, @Nullable String modeId, Metric metric, int rank, String returnType) {
        String cacheKey = buildCacheKey(requester, period, matchType, modeId, metric, rank, returnType);

        // Return cached value immediately if available
        String data = "N/A";
        CachedQuery cachedQuery = cachedQueries.get(cacheKey);
        if (cachedQuery != null) {
            data = (String) cachedQuery.getResult();
        }

        // Check if we need to fetch new data (cache miss or expired)
        boolean needsFetch = cachedQuery == null ||
                System.currentTimeMillis() >= cachedQuery.getFetchedAt() +
                        (plugin.getConfiguration().getLeaderboardFetchInterval() * 1000L);

        // Only start a fetch if one isn't already in progress for this cacheKey
        if (needsFetch && fetchInProgress.add(cacheKey)) {
            // Initiate single async query execution
            Utilities.getAsyncService().execute(() -> {
                // The finally block frees the key even if the fetch throws, so later calls can
                // start a new fetch.
                try {
                    String result = fetchAndCacheLeaderboardData(requester, period, matchType, modeId, metric, rank, returnType, cacheKey);
                    if (result != null) {
                        cachedQueries.put(cacheKey, new CachedQuery(result));
                    }
                } finally {
                    fetchInProgress.remove(cacheKey);
                }
            });
        }

        return data; // Return cached value (or "N/A") immediately
    }

    /**
     * Computes one leaderboard string from the history aggregates for a metric, or hands ELO to
     * fetchEloData, which is only allowed for RANKED. It also stores the result in cachedQueries
     * under cacheKey itself.
     */
    private String fetchAndCacheLeaderboardData(OfflinePlayer requester, Period period, PlayerStats.MatchType matchType, @Nullable String modeId, Metric metric, int rank, String returnType, String cacheKey) {
        // Handle ELO metric separately
        if (metric == Metric.ELO) {
            if (matchType != PlayerStats.MatchType.RANKED) {
                return null; // N/A for non-RANKED
            }
            return fetchEloData(requester, modeId, rank, returnType);
        }

        // Build query
        SelectQueryBuilder queryBuilder = HISTORY_QUERY.clone();
        String whereCondition = "MatchType = ?";
        List<Object> queryValues = new ArrayList<>();
        queryValues.add(matchType.name().toLowerCase());

        if (modeId != null) {
            whereCondition += " AND ModeId = ?";
            queryValues.add(modeId);
        }

        if (period.getDays() > 0) {
            whereCondition += " AND CreatedAt >= ?";
            queryValues.add(getPeriodStartMillis(period));
        }

        // Add ORDER BY and pagination
        queryBuilder.orderBy(metric.getColumnName() + " DESC, UniqueId ASC");
        // rank -1 with a requester narrows the query to that player. A positive rank limits the
        // query to the top rank rows, whose last row is the one returned.
        if (rank == -1 && requester != null) {
            whereCondition += " AND UniqueId = ?";
            queryValues.add(requester.getUniqueId().toString());
        } else if (rank > 0) {
            queryBuilder.limit(rank);
        }

        queryBuilder.where(whereCondition);

        // Execute query
        try {
            List<QueryResult> results = queryBuilder.execute(plugin.getDatabaseProvider(), queryValues.toArray());
            if (results.isEmpty()) {
                return "N/A";
            }

            QueryResult result;
            if (rank == -1) {
                // Picks the requester's own row by comparing UniqueId strings, and returns "N/A"
                // if none matches.
                result = results.stream()
                        .filter(r -> r.getString("UniqueId").equals(requester.getUniqueId().toString()))
                        .findFirst()
                        .orElse(null);
            } else {
                // A rank beyond the rows returned has no holder, such as rank 5 with only 3
                // players.
                if (rank > results.size()) {
                    return "N/A"; // Rank too high
                }
                result = results.get(rank - 1);
            }

            if (result == null) {
                return "N/A";
            }

            String finalResult;
            if ("value".equalsIgnoreCase(returnType)) {
                // Reads the column named by the metric, which is one of HISTORY_QUERY's aliases,
                // and formats it with Constants.DECIMAL_FORMAT. A null or non-numeric value
                // becomes 0.
                Object rawValue = result.getObject(metric.getColumnName());
                double numericValue;

                // Safely handle BigDecimal, Double, or other numeric types
                if (rawValue instanceof Number) {
                    numericValue = ((Number) rawValue).doubleValue();
                } else if (rawValue == null) {
                    numericValue = 0.0; // Default if null
                } else {
                    numericValue = 0.0; // Fallback
                }

                finalResult = Constants.DECIMAL_FORMAT.format(numericValue);
            } else {
                // Use PlayerName from database if available
                String playerName = result.getString("PlayerName");
                // PlayerName is MAX(PlayerName) over the player's rows. Bukkit is only asked when
                // the table gives no name.
                if (playerName != null) {
                    finalResult = playerName;
                } else {
                    // Fallback to OfflinePlayer only if necessary
                    OfflinePlayer player = Bukkit.getOfflinePlayer(UUID.fromString(result.getString("UniqueId")));
                    if (player == null) return "N/A";
                    finalResult = player.getName();
                }
            }
            // Cache the result
            cachedQueries.put(cacheKey, new CachedQuery(finalResult));
            return finalResult;
        } catch (SQLException e) {
            plugin.getLogger().error("Error fetching and caching leaderboard data", e);
            return "N/A";
        }
    }

    /**
     * Uses the requester's UUID only for rank -1 lookups, so rank lookups share one "GLOBAL" entry
     * for all requesters. Example: "GLOBAL|WEEKLY|RANKED|ALL|TOTALKILLS|3|name". These keys share
     * cachedQueries with the SQL-string keys.
     */
    private String buildCacheKey(OfflinePlayer requester, Period period, PlayerStats.MatchType matchType, @Nullable String modeId, Metric metric, int rank, String returnType) {
        return (rank == -1 && requester != null ? requester.getUniqueId().toString() : "GLOBAL")
                + "|" + period.name()
                + "|" + matchType.name()
                + "|" + (modeId != null ? modeId : "ALL")
                + "|" + metric.name()
                + "|" + rank
                + "|" + returnType;
    }

    /**
     * For WEEKLY this is now - 7*24*60*60*1000 = now - 604800000 ms. The 24L keeps the product in
     * long arithmetic.
     */
    private long getPeriodStartMillis(Period period) {
        return System.currentTimeMillis() - (period.getDays() * 24L * 60 * 60 * 1000);
    }

    @Getter
    @AllArgsConstructor
    public enum Period {
        /**
         * A non-positive day count means no CreatedAt filter is applied.
         */
        ALL(-1),
        DAILY(1),
        WEEKLY(7),
        MONTHLY(30);

        private final int days;
    }

    /**
     * Records its creation time. Each reader decides expiry: one minute for pages and counts, and
     * the configured interval for leaderboard strings.
     */
    @Getter
    public static class CachedQuery {
        private final Object result;
        private final long fetchedAt;

        public CachedQuery(Object result) {
            this.result = result;
            this.fetchedAt = System.currentTimeMillis();
        }
    }

    // column name
    @Getter
    @AllArgsConstructor
    public enum Sorting {
        /**
         * Each name is put verbatim into ORDER BY, so it must match an alias in
         * LEADERBOARD_FETCH_QUERY.
         */
        SCORE("Score"),
        TOTAL_KILLS("TotalKills"),
        TOTAL_DEATHS("TotalDeaths"),
        TOTAL_WINS("TotalWins"),
        TOTAL_LOSSES("TotalLosses");

        private final String columnName;
    }

    @Getter
    @AllArgsConstructor
    public enum Metric {
        /**
         * Each name is used both in ORDER BY and to read the value back, so it must match an alias
         * in HISTORY_QUERY.
         */
        TOTALKILLS("TotalKills"),
        TOTALDEATHS("TotalDeaths"),
        TOTALWINS("TotalWins"),
        TOTALLOSSES("TotalLosses"),
        TOTALDRAWS("TotalDraws"),
        KDRATIO("KdRatio"),
        /**
         * "Elo" is not a HISTORY_QUERY alias, and this metric is routed to fetchEloData before any
         * history query is built.
         */
        ELO("Elo");

        private final String columnName;
    }
}
