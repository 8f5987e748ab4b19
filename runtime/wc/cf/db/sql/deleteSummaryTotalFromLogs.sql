DELETE FROM summarytotals WHERE logid IN {0}
