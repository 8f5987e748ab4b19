indexLogs.sql;
indexUsers.sql;
indexDomains.sql;
indexSummaryTotals.sql;
indexGroups.sql;
indexSummaryLinking.sql;
