CREATE INDEX summarytotals_logid ON summarytotals (logid)
