createLogs.sql;
createUsers.sql;
createDomains.sql;
createSummaryTotals.sql;
