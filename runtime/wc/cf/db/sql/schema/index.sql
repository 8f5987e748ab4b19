indexLogs.sql;
indexUsers.sql;
indexDomains.sql;
indexSummaryTotals.sql;
