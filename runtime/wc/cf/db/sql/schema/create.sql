createLogs.sql;
createUsers.sql;
createDomains.sql;
createSummaryTotals.sql;
createControlList.sql;
createControlListLoaded.sql;
createCategories.sql;
createClassifications.sql;
