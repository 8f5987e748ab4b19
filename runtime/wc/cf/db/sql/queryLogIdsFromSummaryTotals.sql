SELECT DISTINCT logid FROM summarytotals
